/*
 * Downloads a background picture into the background directory instead of the cache directory,
 * hands the file to a slide cell layout, and saves the picture's file name in configuration. It
 * reuses the base request and response cycle; only the target paths and the work on success
 * differ.
 */
package com.android.liantong.image.core;

import android.content.Context;
import android.net.Uri;

import com.android.liantong.slide.SlideCellLayout;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.MD5;
import com.android.liantong.utils.Paths;

import java.io.File;
import java.lang.ref.WeakReference;

public class BackgroundDownloader extends BaseImageDownloader {
	// 弱引用SlideCellLayout,防止内存泄露
	private WeakReference<SlideCellLayout> mSlideCellLayout;

	public BackgroundDownloader(Context context, String cacheKey,
			String url, SlideCellLayout slideCellLayout) {
		// The base constructor has already set cache-directory paths and created that directory.
		// The lines below replace those paths and rebuild picMarkId the same way, as prefix plus
		// the MD5 of the URL.
		super(context, cacheKey, url);
		mSlideCellLayout = new WeakReference<SlideCellLayout>(slideCellLayout);
		String md5Url = MD5.md5(url);
		picMarkId = cacheKey + md5Url;
		File originFile_dir = new File(Paths.BackgroundDirectoryOption());
		originFile_dir.mkdirs();
		originFile = new File(Paths.BackgroundDirectoryOption(), md5Url);
		// request() checks destFile, so a background already saved here is reported at once
		// without a network call.
		destFile = new File(Paths.BackgroundDirectoryOption(), md5Url);
	}

	@Override
	public void request() {
		super.request();
	}

	@Override
	public void response(Uri imageUri) {
		super.response(imageUri);
		if (imageUri != null && mSlideCellLayout.get() != null) {
			SlideCellLayout layout = mSlideCellLayout.get();
			layout.setBackImageView(imageUri);
			// The value stored is the MD5 file name, not a full path, so a reader must resolve it
			// against the background directory.
			String backgroundPath = MD5.md5(url);
			ConfigurationHelper.setBackgroundPicture(context, backgroundPath);
		}
	}
}
