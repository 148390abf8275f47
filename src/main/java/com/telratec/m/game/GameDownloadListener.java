/*
 * Callback contract through which the download manager reports per-URL progress, speed and state
 * changes.
 */
package com.telratec.m.game;

public interface GameDownloadListener {
    void onUpdateProgress(String url, int progress, int downloadSize);

    void onUpdateSpeed(String url, int downloadSpeed);

    void onPause(String url);

    void onWaiting(String url);
    
    void onResume(String url);
}
