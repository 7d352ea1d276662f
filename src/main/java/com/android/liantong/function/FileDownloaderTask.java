/*
 * Downloads an installer from url into the liantong folder on external storage and shows progress
 * in one notification. onPreExecute builds the notification and posts it at 0%. doInBackground
 * streams the body to a temporary file and publishes whole-percent steps, which onProgressUpdate
 * draws on the bar. onPostExecute then either opens the package installer on the finished file or
 * shows a failure text. All updates share NOTIFICATION_ID, so each one replaces the previous
 * notification.
 */
package com.android.liantong.function;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.android.liantong.activity.R;
import com.android.liantong.utils.Paths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到sdcard/liantong/，通知栏显示进度，下载完成后打开安装界面。
 * 用Application的context，调用的界面关闭后仍继续下载。
 */
public class FileDownloaderTask extends AsyncTask<Void, Integer, File> {

	private static final int NOTIFICATION_ID = 10010;

	private Context context;
	private String url;
	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private RemoteViews views;

	public FileDownloaderTask(Context context, String url) {
		this.context = context.getApplicationContext();
		this.url = url;
	}

	@Override
	protected void onPreExecute() {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		views = new RemoteViews(context.getPackageName(), R.layout.notification_update);
		views.setImageViewResource(R.update_id.iv_logo, R.drawable.icon);
		builder = new Notification.Builder(context).setSmallIcon(R.drawable.icon)
				.setTicker("正在下载新版本").setContent(views).setOngoing(true);
		// Called directly so the notification appears before any bytes arrive.
		onProgressUpdate(0);
	}

	@Override
	protected File doInBackground(Void... params) {
		File dir = new File(Paths.cardDirectory() + "/liantong");
		dir.mkdirs();
		File originFile = new File(dir, "liantong.apk.tmp");
		File destFile = new File(dir, "liantong.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			// Any reply other than 200 ends the download with null, which onPostExecute shows as a
			// failure.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			int total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(originFile);
			byte[] buffer = new byte[1024];
			int len, downloaded = 0, percent = 0;
			try {
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					downloaded += len;
					// 进度变化时才刷新通知
					if (total > 0 && downloaded * 100L / total > percent) {
						// The 100L keeps downloaded*100 in long arithmetic. For example, 1,024 of
						// 2,048 bytes gives 50. When the length is unknown, total is -1 and no
						// progress is published.
						percent = (int) (downloaded * 100L / total);
						publishProgress(percent);
					}
				}
			} finally {
				is.close();
				fos.close();
			}
			// The body is written under the .tmp name and renamed only after the loop finishes, so
			// liantong.apk never holds a partial download. Any old liantong.apk is deleted before
			// the rename.
			destFile.delete();
			originFile.renameTo(destFile);
			return destFile;
		} catch (Exception e) {
			// On any error the partial temporary file is removed and null is returned.
			originFile.delete();
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		views.setProgressBar(R.update_id.pb_download, 100, values[0], false);
		views.setTextViewText(R.update_id.tv_progress, values[0] + "%");
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * 下载完成后打开安装界面；失败时通知栏提示
	 */
	@Override
	protected void onPostExecute(File file) {
		// Clearing ongoing lets the user dismiss the finished or failed notification.
		builder.setOngoing(false);
		if (file == null) {
			views.setTextViewText(R.update_id.tv_progress, "下载失败");
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
