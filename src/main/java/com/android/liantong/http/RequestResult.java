/*
 * Plain carrier that parsers put into Message.obj; data starts as an empty map and each request
 * adds its parsed values under its own keys.
 */
package com.android.liantong.http;

import java.util.HashMap;

/**
 * 请求结果：状态、提示信息、解析出的数据，以及发出它的请求（超时重新登录后重发用）
 */
public class RequestResult {
	public int type;
	public String message;
	public HashMap<String, Object> data = new HashMap<String, Object>();
	public BaseRequest request;
}
