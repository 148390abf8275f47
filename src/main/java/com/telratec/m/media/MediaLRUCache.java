/*
 * LRU cache of files keyed by file name and sized in kilobytes, backed by one directory. At
 * construction it loads the files already in that directory, and removing or evicting an entry
 * deletes that entry's file from disk.
 */
package com.telratec.m.media;

import android.util.LruCache;

import java.io.File;

public class MediaLRUCache extends LruCache<String, File> {

    private String cachePaht;

    public MediaLRUCache(String path, int maxSize) {
        super(maxSize);
        this.cachePaht = path;
        init();
    }

    /**
     *初始化之前的本地缓存
     */
    private void init() {
        File file = new File(cachePaht);
        // Only plain files at the top level are loaded; subdirectories are skipped.
        if(file.isDirectory()&&file.listFiles().length>0){
            for(File f:file.listFiles()){
                if(!f.isDirectory()){
                    put(f.getName(),f);
                }
            }
        }
    }

    /**
     * @return 大小，按KB
     */
    @Override
    protected int sizeOf(String key, File value) {
        // A 1500-byte file counts as 2 (1500 / 1024 = 1, plus 1); a missing file counts as 0.
        return value.exists() ? (int) (value.length() / 1024) + 1 : 0;
    }


    @Override
    protected void entryRemoved(boolean evicted, String key, File oldValue, File newValue) {
        // LruCache calls this on eviction, on remove and when put replaces a key.
        if (oldValue.exists())
            oldValue.delete();
    }

    @Override
    protected File create(String key) {

        // If no file with this name exists, the base create is used, which returns null in
        // LruCache, so get returns null.
        File file = new File(cachePaht + "/" + key);
        if (!file.exists()) {
            file = super.create(key);
        }

        return file;
    }
}
