/*
 * Decides whether an image needs downloading, where the file is named by the MD5 of its URL inside
 * the cache directory. A file already on disk is reported at once; otherwise a background task
 * fetches it and calls response later. A static set holds prefix-plus-hash ids between request and
 * response, so callers can use isContainUrl to avoid starting a duplicate download.
 */
package com.android.liantong.image.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.liantong.data.MyApplication;
import com.android.liantong.utils.MD5;
import com.android.liantong.utils.Paths;

import java.io.File;
import java.util.HashSet;

public class BaseImageDownloader {
	protected String url;
	protected Context context;
	protected File originFile;
	protected File destFile;
	/**
	 * Shared by every downloader instance and subclass: request adds an id and response removes
	 * it.
	 */
	public static HashSet<String> picMarks = new HashSet<String>();

	/**
	 * Builds the id exactly as the constructor does, so it matches only when both the prefix and
	 * the URL are the same.
	 */
	public static boolean isContainUrl(String url_prefix, String url) {
		String md5Url = MD5.md5(url);
		String id = url_prefix + md5Url;
		return picMarks.contains(id);
	}
	protected String picMarkId;
	public BaseImageDownloader(Context context, String url_prefix, String url)
	{
		this.url = url;
		this.context = context;
		String md5Url = MD5.md5(url);
		picMarkId = url_prefix + md5Url;
		File originFile_dir = new File(Paths.CacheDirectoryOption());
		originFile_dir.mkdirs();
		originFile = new File(Paths.CacheDirectoryOption(), md5Url);
		destFile = new File(Paths.CacheDirectoryOption(), md5Url);
	}

	/**
	 * When the URL is null or empty, or the storage status is UNMOUNTED, nothing is marked and
	 * response is never called.
	 */
	public void request() {
		if (!TextUtils.isEmpty(url)
				&& !MyApplication.sdStatus.equals(MyApplication.SDStatus.UNMOUNTED)) {
			picMarks.add(picMarkId);
			if (destFile.exists()) {// 如果图片存在文件夹
				// For a cached file, response runs synchronously, before request returns.
				response(Uri.fromFile(destFile));
			} else {
				BitmapDownloaderTask task = new BitmapDownloaderTask(url,
						originFile, destFile, this);
				task.execute();
			}
		}
	}

	/**
	 * Subclass overrides call this first, so the mark is cleared on success and on a null URI
	 * alike.
	 */
	public void response(Uri imageUri) {
		picMarks.remove(picMarkId);
	}
}
