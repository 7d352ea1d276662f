/*
 * Shows the login layout, closes on the back key, and defines handlers and a download task for
 * fetching a file. eventHandler takes a manual-login reply and, on success, saves the user type,
 * subscriber ID and login time before finishing. A session timeout re-sends the request through
 * loginAgain. FileDownloaderTask fetches a URL on a background thread into a temporary file and
 * reports the size and each chunk to a given handler. It then renames the file to its final name,
 * or reuses the final file if it already exists.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;

import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.PhoneDeviceInfo;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateActivity extends BaseActivity {

    Button btn_login;
    Button btn_get_sms;
    Button btn_get_sms_after;
    Button btn_tourist_login;
    Context context;
    private LoadingProgressDialog progressDialog;

    public static Intent intentFor(Context context) {
        return new IntentBuilder(context, UpdateActivity.class).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses layout_login, which provides the four buttons looked up in initView.
        setContentView(R.layout.layout_login);

        initView();
        initData();
    }

    public void initView() {
        context = this;

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_get_sms = (Button) findViewById(R.id.btn_get_sms);
        btn_get_sms_after = (Button) findViewById(R.id.btn_get_sms_after);
        btn_tourist_login = (Button) findViewById(R.id.btn_tourist_login);

        this.progressDialog = new LoadingProgressDialog(this.context);
        this.progressDialog.setCancelable(true);
    }

    public void initData() {
    }

    // 主线程ui消息处理
    private Handler eventHandler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case BaseRequest.REQUEST_LOGIN_MANUAL: {// 登陆结果返回
                    RequestResult myRequestResult = (RequestResult) msg.obj;
                    progressDialog.cancel();
                    if (myRequestResult.type == BaseRequest.STATUS1) {
                        // The user type arrives as an object in the result map and is parsed from
                        // its string form; for example, "2" becomes 2.
                        int usertype = Integer.valueOf(myRequestResult.data.get("usertype")
                                .toString());
                        ConfigurationHelper.setUsertype(UpdateActivity.this, usertype);
                        // Records the subscriber ID and the current time in milliseconds with the
                        // login, the same fields SettingActivity resets on logout.
                        ConfigurationHelper.setLoginIMSI(context,
                                PhoneDeviceInfo.getSubscriberId(context));
                        ConfigurationHelper.setManualLoginTime(context, System.currentTimeMillis());
                        finish();
                    } else if (!isSessionTimeout(myRequestResult.type)) {
                        UIUtil.showMessageText(context, myRequestResult.message);
                    }
                    else {
                        loginAgain(myRequestResult.request);
                    }
                }
                    break;
            }
        }

    };

    /**
     * Every message reaches the default case and is ignored.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Pairs a total byte count with the number of bytes downloaded so far.
     */
    class DownloadInfo {
        int total, downloaded;

        public DownloadInfo(int total, int downloaded) {
            this.total = total;
            this.downloaded = downloaded;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the screen and returns true, so the key is consumed and not passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Message codes sent to refreshHandler: START carries the content length and DATA the size of
     * each chunk written.
     */
    public static final int DOWNLOAD_START = 0;
    public static final int DOWNLOAD_DATA = 1;
    public static final int DOWNLOAD_END = 2;

    /**
     * originFile is the temporary target written during the download and destFile the final file
     * it is renamed to. Whether destFile exists is the cache check.
     */
    public class FileDownloaderTask extends AsyncTask<Void, Void, Uri> {
        Handler refreshHandler;
        File originFile, destFile;
        String url;

        public FileDownloaderTask(String url, File originFile, File destFile, Handler refreshHandler) {
            super();
            this.url = url;
            this.originFile = originFile;
            this.destFile = destFile;
            this.refreshHandler = refreshHandler;
        }

        @Override
        protected Uri doInBackground(Void... params) {
            // Runs off the main thread, so the network and file work in getURI does not block the
            // UI; refreshHandler is the only way progress gets back.
            return getURI();
        }

        public Uri getURI() {
            Uri uri = null;
            try {
                try {
                    // An existing destFile is returned without any network request.
                    if (destFile.exists()) {
                        Log.i("10010", "TID_" + Thread.currentThread().getId()
                                + ">>>>>>>>>>>>>>>>>>>>>>从缓存读取文件：\r\n" + url);
                        uri = Uri.fromFile(destFile);
                    } else {
                        // 获得连接
                        URL postUrl = new URL(url);
                        // Only a connect timeout of 5000 ms is set before the GET.
                        HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();
                        // 设置超时时间
                        conn.setConnectTimeout(5000);
                        // 设置请求方式
                        conn.setRequestMethod("GET");
                        // 设置允许输入
                        conn.setDoInput(true);
                        // 获得响应状态码
                        int state = conn.getResponseCode();
                        // Any status other than 200 leaves uri null and sends no messages.
                        if (state == HttpURLConnection.HTTP_OK) {
                            System.out.println("下载文件");
                            InputStream is = conn.getInputStream();
                            FileOutputStream fos = new FileOutputStream(originFile);
                            // 对比文件大小显示进度
                            System.out.println("conn.getContentLength()" + conn.getContentLength());

                            Message msg = new Message();
                            msg.what = DOWNLOAD_START;
                            // getContentLength returns -1 when the server gives no length, so a
                            // receiver comparing the DATA counts with this total must allow for
                            // that.
                            msg.obj = conn.getContentLength();
                            refreshHandler.sendMessage(msg);

                            byte[] buffer = new byte[1024];
                            int len = 0;

                            try {
                                // Each read writes up to 1024 bytes and sends its exact count. For
                                // example, a 2500-byte body might arrive as 1024, 1024 and 452,
                                // which add up to the total sent with DOWNLOAD_START.
                                while ((len = is.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                    Message msg1 = new Message();
                                    msg1.what = DOWNLOAD_DATA;
                                    msg1.obj = len;
                                    refreshHandler.sendMessage(msg1);
                                }
                                System.out.println("下载文件完成");
                            } finally {
                                // Closing in finally releases both streams on failure too; the
                                // rename below runs only after the loop has ended normally.
                                is.close();
                                fos.close();
                            }
                            // Renaming only after the whole body is written means destFile, which
                            // the cache check relies on, appears only once the download is
                            // complete.
                            originFile.renameTo(destFile);
                            uri = Uri.fromFile(destFile);
                            Log.i("10010", "TID_" + Thread.currentThread().getId()
                                    + ">>>>>>>>>>>>>>>>>>>>>>下载文件成功：\r\n" + url);
                        }
                    }
                } catch (Exception e) {
                    // Any failure deletes the temporary file and leaves uri null; the outer catch
                    // also ends errors that are not Exceptions with a null result.
                    originFile.delete();
                    e.printStackTrace();
                }
            } catch (Throwable tr) {
            }
            return uri;
        }

        @Override
        protected void onPostExecute(Uri result) {
            // The returned Uri is not acted on here; progress reaches the caller only through
            // refreshHandler messages.
            if (isCancelled()) {
                return;
            }
        }
    }
}
