/*
 * Runs the HTTP fetch for one downloader off the main thread and passes the resulting file URI, or
 * null, back to it. getImageURI streams the response body into originFile, renames that file to
 * destFile and returns a file URI for it. onPostExecute and onCancelled send every outcome to
 * response, which releases the downloader's in-flight mark.
 */
package com.android.liantong.image.core;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class BitmapDownloaderTask extends AsyncTask<Void, Void, Uri>
{
    String url;
    File originFile;
    File destFile;
    BaseImageDownloader baseImageDownloader;

    public BitmapDownloaderTask(String url,File originFile,File destFile,BaseImageDownloader baseImageDownloader)
    {
        this.url = url;
        this.originFile = originFile;
        this.destFile = destFile;
        this.baseImageDownloader = baseImageDownloader;
    }
    @Override
    protected Uri doInBackground(Void... params) 
    {
        return getImageURI();
    }
    
    /**
     * Returns a file URI for destFile. It returns null when the server answers with any status
     * other than 200, or when an exception is thrown.
     */
    public Uri getImageURI()
    {
    	Uri imageUri = null;
    	HttpURLConnection conn = null;
    	InputStream is = null;
    	FileOutputStream fos = null;
    	try 
    	{
			// The file is checked again here because it can appear after request() checked it, for
			// example when another download of the same URL finishes first.
			if (destFile.exists()) 
			{
				Log.i("10010", "TID_"+Thread.currentThread().getId()+">>>>>>>>>>>>>>>>>>>>>>从缓存读取图片：\r\n"+url);
				imageUri = Uri.fromFile(destFile);
				return imageUri;
			}
			else
			{
				URL imgUrl = new URL(url);
				conn = (HttpURLConnection) imgUrl.openConnection();
				// A connect attempt that takes longer than 5000 ms throws, which leads to the
				// Exception branch below.
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					System.out.println("下载图片");
					is = conn.getInputStream();
					fos = new FileOutputStream(originFile);
					// Copies the body in chunks of at most 1024 bytes until read returns -1 at the
					// end of the stream.
					byte[] buffer = new byte[1024];
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					System.out.println("下载图片完成");
					is.close();
					fos.close();
					//下载完成，重命名
					originFile.renameTo(destFile);
					imageUri = Uri.fromFile(destFile);
					Log.i("10010", "TID_"+Thread.currentThread().getId()+">>>>>>>>>>>>>>>>>>>>>>下载图片成功：\r\n"+url);
				}
			}
		} 
    	catch (Exception e) 
    	{
			// Deletes a partly written file so that a later attempt starts from nothing; imageUri
			// stays null.
			originFile.delete();
			e.printStackTrace();
		}
    	catch(Throwable t)
    	{
    		
    	}
    	finally
    	{
    		try
    		{
    			if (is != null) is.close();
    			if (fos != null) fos.close();
    		}
    		catch (Exception e)
    		{
    		}
    		// The connection is released on every path, including the early return from the cache.
    		if (conn != null) conn.disconnect();
    	}
    	return imageUri;
    }

		@Override
		protected void onPostExecute(Uri imageUri) 
		{
			// After cancellation the URI is dropped, so response still clears the mark but no view
			// is updated.
			if (isCancelled()) 
			{
				imageUri = null;
			}
			baseImageDownloader.response(imageUri);
		}

		@Override
		protected void onCancelled()
		{
			// Reports null so the in-flight mark is removed even when the task is cancelled.
			baseImageDownloader.response(null);
		}
}
