/*
 * An AsyncTask that downloads one URL into a new file under the external storage "downloads"
 * directory and reports progress and outcome to registered ProgressObserver objects. onPreExecute
 * resets the counters, and doInBackground streams the body in 4 KiB chunks while publishing the
 * running byte count. onPostExecute then reports either notifyFailed or notifyFinished with the
 * caller's extra data and the saved path. Observers are called from the AsyncTask callbacks on the
 * UI thread, so they should be registered before execute.
 */
package com.prirelix.android.token.core_lib;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class DownloadFileFromURL extends AsyncTask<String, Long, String> {

	private final String TAG = "DownloadFileFromURL";

	public interface ProgressObserver {
		void notifyNeedUpdate(Boolean is_update);
		void notifyProgress(Long downloaded, Long total);
		void notifyCancelled();
		void notifyFailed();
		void notifyFinished(Object data, String file_path);
	}
	
	/**
	 * Holds the Content-Length total; URLConnection reports -1 when the server sends none, and
	 * that value is passed on unchanged as the total.
	 */
	private Long lenghtOfFile = 0L;
	private Long downloaded = 0L;
	/**
	 * An opaque value set by the caller and returned untouched with notifyFinished.
	 */
	private Object extraData = null;
	
	void setData(Object data){
		extraData = data;
	}
	
	Object get(Object data){
		return extraData;
	}
	
	private ArrayList<ProgressObserver> observers = new ArrayList<ProgressObserver>();
	public void addObserver(ProgressObserver observer){
		observers.add(observer);
	}

	public void notifyNeedUpdate(Boolean is_update){
		for (ProgressObserver obs : observers)
		{
			obs.notifyNeedUpdate(is_update);
		}
	}
	
	public void notifyProgress(Long downloaded, Long total){
		for (ProgressObserver obs : observers)
		{
			obs.notifyProgress(downloaded, total);
		}
	}
	
	public void notifyCancelled(){
		for (ProgressObserver obs : observers)
		{
			obs.notifyCancelled();
		}
	}

	public void notifyFinished(Object data, String file_path){
		for (ProgressObserver obs : observers)
		{
			obs.notifyFinished(data, file_path);
		}
	}
	
	public void notifyFailed(){
		for (ProgressObserver obs : observers)
		{
			obs.notifyFailed();
		}
	}
	
	public DownloadFileFromURL() {

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		notifyProgress(downloaded, lenghtOfFile);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		lenghtOfFile = 0L;
		downloaded = 0L;
		notifyProgress(downloaded, lenghtOfFile);
	}
	
    /**
     * Picks a save file that does not exist yet, or returns null after 100 tries.
     */
    File getSaveFile(URL url, URLConnection url_conn){
		String cd_header = url_conn.getHeaderField("Content-Disposition");
		String filename = null;
		if(utils.isNonEmptyStr(cd_header)) {
			// The lookbehind and lookahead keep only the quoted text after filename=, so
			// attachment; filename="app.apk" yields app.apk; an unquoted filename does not match
			// and falls through to the URL path.
			Pattern regex = Pattern.compile("(?<=filename=\").*?(?=\")");
			Matcher regexMatcher = regex.matcher(cd_header);
			if (regexMatcher.find()){
			    // keep only the last name component of the suggested file name
			    filename = new File(regexMatcher.group().replace('\\', '/')).getName();
			    if (filename.equals(".") || filename.equals(".."))
			        filename = null;
			}
		} 
		// Falls back to the last segment of the URL path, so /files/app.apk gives app.apk.
		if (!utils.isNonEmptyStr(filename)) {
            String path = url.getPath();
			int slashIndex = path.lastIndexOf('/');
			if (slashIndex == -1) {
				filename = path;
			} else {
                filename = path.substring(slashIndex + 1);
			}
		}
		// Splits at the last dot so the counter goes before the extension: a.tar.gz becomes
		// a.tar(1).gz, and archive becomes archive(1).
		int dotIndex = filename.lastIndexOf('.');
		// no extension: the whole name is the base part
		if (dotIndex == -1)
			dotIndex = filename.length();
		String fn1 = filename.substring(0, dotIndex);
		String fn2 = filename.substring(dotIndex);
		String dir = Environment.getExternalStorageDirectory()
                + File.separator + "downloads" + File.separator;
        File file;
		// Tries the plain name first, then name(1) through name(99); the first name not present on
		// disk wins.
		for(int i = 0; i < 100; i++){
			String fn = null;
			if (i == 0) { fn = filename; }
			else { fn = fn1 + "(" + Integer.valueOf(i).toString() + ")" + fn2; }
			file = new File(dir + fn);
			if(!file.exists()){
				return file;
			}
		}
		file = null;
		return null;
	}

	@Override
	protected String doInBackground(String... f_url) {
		int count;
    	String file_path = null;
		String file_url = f_url[0];
		InputStream input = null;
       	OutputStream output = null;
		try {
        	URL url = new URL(file_url);
            // Headers and length come from this connection, while the body is read from a second
            // stream opened by url.openStream.
            URLConnection connection = url.openConnection();
            connection.connect();
            lenghtOfFile = (long)connection.getContentLength();
            input = url.openStream();
            File file = getSaveFile(url, connection);
            if (file == null)
            	return null;
            File save_dir = file.getParentFile();
            if (!save_dir.exists() && save_dir != null)
            	save_dir.mkdirs();
            output = new FileOutputStream(file.getAbsolutePath());
       		byte data[] = new byte[4096];
            while ((count = input.read(data)) != -1) {
                // A cancelled task stops reading after the current chunk.
                if (isCancelled())
                	break;
                if(count != 0) {
                	downloaded += count;
                	// Progress is published before the chunk is written, and downloaded
                	// accumulates over the whole transfer: after three full 4096-byte reads it is
                	// 12288.
                	publishProgress(downloaded, lenghtOfFile);
                    output.write(data, 0, count);
                }
            }
   			file_path = file.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, "failed to download from url: " + file_url, e);
			file_path = null;
		} finally {
			// Errors while closing are swallowed and do not change the returned path.
			try {
	    		if (output != null) {
	    			output.flush();
	    			output.close();
	    		}
	    		if (input != null) {
	    			input.close();
				}
			} catch (IOException e) {
			}
		}
		return file_path;
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		notifyProgress(progress[0], progress[1]);
	}

	@Override
	protected void onPostExecute(String file_path) {
		// A null path also covers getSaveFile finding no free name.
		if (file_path == null)
			notifyFailed();
		else
			notifyFinished(extraData, file_path);
	}

}
