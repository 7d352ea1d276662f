/*
 * Sends a request body to a URL and reports the outcome to a BaseRequest callback; it also offers
 * a blocking multipart image upload. postHttpPackage sets up the connection on the calling thread.
 * A new thread then writes the body for POST, reads the reply and calls callBack.response, with
 * SUCCESS and the text or FAILURE and a message. Requests carry MyApplication.requestCookie, and
 * cookies from the reply are handed to the callback.
 */
package com.android.liantong.http;

import android.util.Log;

import com.android.liantong.data.MyApplication;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 简单的HTTP通信逻辑封装
 * 
 */
public class HttpPostClient {

	private final static String POST = "POST";
	private final static String GET = "GET";
	private static Object lock = new Object();

	/**
	 * 联网开始
	 */
	public static void postHttpPackage(String urlPath, String bp,
			final BaseRequest callBack) {
		postHttpPackage(urlPath, bp, callBack, RequestMethod.POST);
	}

	public static void postHttpPackage(String urlPath, String bp,
			final BaseRequest callBack, RequestMethod requestMethod) {
		try {
			// 创建IP连接
			final URL uurl = new URL(urlPath);
			final HttpURLConnection httpConn = (HttpURLConnection) uurl
					.openConnection();
			final String requestString = bp.toString();
			// The enum's name is compared with the POST string; for GET, output is neither enabled
			// nor written.
			final String reqMethod = requestMethod.toString();
			// 是向httpConn写内容，还是从httpConn读内容
			if (reqMethod.equals(POST)) {
				httpConn.setDoOutput(true);
			}
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			// 发送方法
			httpConn.setRequestMethod(reqMethod);
			// Content-length uses the UTF-8 byte count, not the character count: a body of two
			// Chinese characters counts as 6.
			final byte[] requestStringBytes = requestString.getBytes("utf-8");
			// set the Content-Length Header Field
			httpConn.setRequestProperty("Content-length", "" + requestStringBytes.length);
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Charset", "UTF-8");
			httpConn.setRequestProperty("Cookie",
					MyApplication.requestCookie);
			// 写数据
			new Thread(new Runnable() {
				@Override
				public void run() {
					OutputStream outputStream; // 写对象
					try {
						// This runs on the new thread, so postHttpPackage returns before any reply
						// and callBack.response is called from this thread. Holding the static
						// lock makes exchanges from every caller run one at a time.
						synchronized (lock) {
							if (reqMethod.equals(POST)) {
								outputStream = httpConn.getOutputStream();
								outputStream.write(requestStringBytes);
								outputStream.flush(); // 清空流中的缓存
								outputStream.close();
							}
							// 返回服务器响应码
							int responseCode = httpConn.getResponseCode();
							// 返回服务器响应内容(OK)
							httpConn.getResponseMessage();
							if (HttpURLConnection.HTTP_OK == responseCode) {
								// 得到应答的流
								StringBuffer sb = new StringBuffer();
								String readLine;
								// 一次读取一行
								BufferedReader responseReader = new BufferedReader(
										new InputStreamReader(httpConn
												.getInputStream(), "utf-8"));
								while ((readLine = responseReader.readLine()) != null) {
									sb.append(readLine);
									sb.append("\n");
								}
								// 关闭流
								responseReader.close();
								// Joins all Set-Cookie headers as name=value pairs: "sid=1;
								// Path=/" and "u=2" give "sid=1;u=2;". The loop starts at index 1
								// because getHeaderFieldKey(0) is null for the status line and
								// would stop the loop at once.
								String cookieval = "";
								String key = "";
								for (int i = 1; (key = httpConn
										.getHeaderFieldKey(i)) != null; i++) {
									if (key.equalsIgnoreCase("set-cookie")) {
										String tmp = httpConn
												.getHeaderField(i);
										// 只保留分号前的 name=value 部分
										if (tmp.indexOf(";") >= 0) {
											tmp = tmp.substring(0, tmp.indexOf(";"));
										}
										cookieval += tmp + ";";
									}
								}
								// Stored on the callback before response is called, so response
								// can read the new cookies.
								callBack.localRequestCookie = cookieval;
								callBack.response(BaseRequest.SUCCESS,
										"请求成功", sb.toString());
								Log.i(
										"10010",
										"TID_"
												+ Thread.currentThread()
														.getId()
												+ ">>>>>>>>>>>>>>>>>>>>>>HTTP请求成功：\r\nREQ>>>"
												+ httpConn.getURL().toString()
												+ "?" + requestString
												+ "\r\nRES>>>" + sb.toString());
							} else {
								// Non-200 replies report FAILURE with a fixed message instead of
								// the server body.
								callBack.response(BaseRequest.FAILURE,
										"请求失败", "系统返回失败，请您再试。");
								Log.i(
										"10010",
										"TID_"
												+ Thread.currentThread()
														.getId()
												+ ">>>>>>>>>>>>>>>>>>>>>>HTTP请求失败：\r\nREQ>>>"
												+ httpConn.getURL().toString()
												+ "?" + requestString
												+ "\r\nRESCODE:" + responseCode);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						// Connection and read errors report FAILURE with a null body, so response
						// must accept null.
						callBack.response(BaseRequest.FAILURE,
								"请求失败，没有网络", null);
						Log.i(
								"10010",
								"TID_"
										+ Thread.currentThread()
												.getId()
										+ ">>>>>>>>>>>>>>>>>>>>>>HTTP请求失败：\r\nREQ>>>"
										+ httpConn.getURL().toString()
										+ "?" + requestString
										+ "\r\nIOException:"
										+ e.toString());
					} finally {
						// Runs on every path, including after a failure has been reported.
						httpConn.disconnect();
					}
				}
			}).start();
		} catch (Exception e) {
			// Errors during setup, such as a malformed URL, are only printed, and callBack is
			// never called for them.
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the file at listPath as multipart part file1, with userno and password URL-encoded
	 * into the query string. It blocks until the reply has been read, so it cannot run on
	 * Android's main thread.
	 */
	public static String uploadImgFile(String url, String userno,
			String password, String listPath) {
		// boundary就是request头和上传文件内容的分隔符
		String BOUNDARY = "---------7d4a6d158c9";
		OutputStream out = null;
		DataInputStream in = null;
		try {
			URL urls = new URL(url + "?userno=" + URLEncoder.encode(userno, "UTF-8")
					+ "&password=" + URLEncoder.encode(password, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
			conn.setDoOutput(true);// 允许输出
			conn.setDoInput(true);
			conn.setUseCaches(false);// 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn
					.setRequestProperty("user-agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			out = new DataOutputStream(conn.getOutputStream());
			byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();// 定义最后数据分隔线
			// 定义待上传的文件
			File file = new File(listPath);
			// 发送文件数据
			StringBuilder sb = new StringBuilder();
			sb.append("--");
			sb.append(BOUNDARY);
			sb.append("\r\n");
			sb
					.append("Content-Disposition: form-data;name=\"file1\";filename=\""
							+ file.getName() + "\"\r\n");
			sb.append("Content-Type:application/octet-stream\r\n\r\n");

			byte[] data = sb.toString().getBytes();
			out.write(data);
			in = new DataInputStream(new FileInputStream(file));
			int bytes = 0;
			byte[] bufferOut = new byte[1024];
			while ((bytes = in.read(bufferOut)) != -1) {
				out.write(bufferOut, 0, bytes);
			}
			out.write("\r\n".getBytes()); // 多个文件时，二个文件之间加入这个
			in.close();

			out.write(end_data);
			out.flush();
			out.close();

			// 定义BufferedReader输入流来读取URL的响应
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringBuffer result = new StringBuffer();
			String line = null;
			// Lines are joined with no separator, so a multi-line reply becomes one string.
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			reader.close();
			// A reply starting with 4 counts as success, and the text after the first | is
			// returned: "4|img/a.jpg" gives "img/a.jpg". Any other reply, and any exception, gives
			// null.
			if (result.toString().startsWith("4")) {
				String imgurl = result.toString().substring(
						result.toString().indexOf("|") + 1);
				return imgurl;
			} else
				return null;
		} catch (Exception e) {
			System.out.println("发送POST请求出现异常！" + e);
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	public enum RequestMethod {
		POST, GET;

		/**
		 * Unknown names, which make valueOf throw IllegalArgumentException, and null, which throws
		 * NullPointerException, both fall back to POST. Names are case-sensitive, so "get" also
		 * gives POST.
		 */
		public static RequestMethod fromString(String value) {
			try {
				return RequestMethod.valueOf(value);
			} catch (Exception e) {
				return POST; // 默认情况
			}
		}
	}
}
