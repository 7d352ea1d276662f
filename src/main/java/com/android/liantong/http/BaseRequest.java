/*
 * Shared base for the app's HTTP requests. A subclass constructor sets requestUrl from the static
 * hostUrl, sets requestType, and calls init() to fill this instance's status-text table. request()
 * then stores the caller's parameters, and the subclass builds and posts its form string.
 * response() receives the transport outcome. For login types it promotes the session cookie, and
 * on SUCCESS it hands the content to the subclass's parserResult, which puts a RequestResult into
 * a Message and sends it to eventHandler. Exceptions thrown while parsing become an ERROR result,
 * sent the same way.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.data.MyApplication;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.XXTea;

import java.util.HashMap;

/**
 * Each concrete request supplies parserResult and normally overrides request() to send its own
 * fields. resultStatus, requestParam and eventHandler belong to the instance, so one object serves
 * one request at a time.
 */
public abstract class BaseRequest
{
	/*
	 * Command request
	 */
	public static String hostUrl = "http://uni-service.example:8080";
    /**
     * Subclass constructors read this when they build requestUrl, so reassigning it affects only
     * requests created afterwards, not ones that already exist.
     */
    public static final String URL1 = "http://uni-service.example:8080";
    public static final String URL2 = "http://203.0.113.10:8080";
    
    // 总共分6种状态，用于错误分类
    public static final int STATUS1 = 1;
    /**
     * Server result codes are compared against the parsed "result" field. STATUS1 is the success
     * code that every parser checks before it fills result.data.
     */
    public static final int STATUS2 = 2;
    public static final int STATUS3 = 3;
    public static final int STATUS4 = 4;
    public static final int STATUS5 = 5;
    /**
     * init() gives STATUS6 no text, so a reply carrying this code arrives with a null message.
     */
    public static final int STATUS6 = 6;
    /**
     * 获取手机原始数据
     */
    public static final int REQUEST_GET_PHONE_DATA = 0;
    /*
	 * Login request
	 */
    public static final int REQUEST_LOGIN_AUTO = 1;
    /**
     * SMS login is absent from the login check in response(), so a successful SMS login never
     * copies the cookie into MyApplication.
     */
    public static final int REQUEST_LOGIN_SMS = 2;
    public static final int REQUEST_LOGIN_MANUAL = 3;
    public static final int REQUEST_LOGOUT = 4;
    
    /*
	 * Path request
	 */
	/**
	 * Path tracking request
	 */
    public static final int REQUEST_TRACE = 5;
    
    /**
	 * Path inquires
	 */
    public static final int REQUEST_TRACE_LIST = 6;
    
    /*
	 * Notice request
	 */
	public static final int REQUEST_NOTICE = 7;
    
    /*
	 * Notice detail inquires
	 */
	public static final int REQUEST_NOTICE_DETAIL = 8;
    
    /*
	 * Bill request
	 */
	/**
	 * Bill inquires
	 */
    public static final int REQUEST_BILL_LIST = 9;
    /**
	 * Bill Details inquires
	 */
    public static final int REQUEST_BILL_DETAIL = 10;
    /**
	 * Bill status inquires
	 */
    public static final int REQUEST_BILL_PAPER_STATUS = 11;
    /**
	 * Bill order inquires
	 */
    public static final int REQUEST_BILL_PAPER_ORDER = 12;
    /**
	 * Billing month details inquires
	 */
    public static final int REQUEST_BILL_MONTH_DETAIL = 13;
    /**
	 * Smart Recommendation inquires
	 */
    public static final int REQUEST_BILL_RECOMMAND = 14;
    /**
     * 话费推荐详细信息
     */
    public static final int REQUEST_BILL_RECOMMAND_TRANSACTION = 46;
    /*
   	 * City welfare request
   	 */
    /**
	 * Citizens welfare
	 */
	public static final int REQUEST_PUBLIC_TYPE_LIST = 15;
	/**
	 * Citizens welfare list
	 */
	public static final int REQUEST_PUBLIC_LIST = 16;
	/**
	 * Welfare inquires of details
	 */
	public static final int REQUEST_PUBLIC_DETAIL = 17;
	/**
	 * My Welfare Club List
	 */
	public static final int REQUEST_PERSON_LIST = 18;
	/**
	 * My weal member card detail request
	 */
	public static final int REQUEST_PERSON_DETAIL = 19;
    /**
	 * exchange code inquires
	 */
	public static final int REQUEST_EXCHANGE_DETAIL = 20;
	
	/**
	 * Re-issued code request
	 */
	public static final int REQUEST_PERSON_RESEND = 21;
	
	/*
   	 * Business Favorable requests
   	 */
	
	/**
	 * Payment Order List
	 */
	public static final int REQUEST_PAY_ORDER_LIST = 47;
	/**
	 * paymentDetail
	 */
	public static final int REQUEST_PAY_ORDER_DETAIL = 45;
	/**
	 * 返利分润列表
	 */
	public static final int REQUEST_PAY_REBATE_LIST = 44;
	
	/**
	 * 充值账号列表
	 */
	public static final int REQUEST_PAY_PHONE_LIST = 48;
	
	/**
	 * 详细优惠列表
	 */
	public static final int REQUEST_PAY_FAVORABLE_DETAIL = 50;
	
	/**
	 * 第三方订单详细
	 */
	public static final int REQUEST_FAVORABLE_ORDER_STATUS = 22;
		
	/**
	 * 支付第三方订单
	 */
	public static final int REQUEST_FAVORABLE_ORDER = 23;
	
	/**
	 * 商城列表
	 */
	public static final int REQUEST_BUSINESS_LIST = 24;
	
	/**
	 * 优惠信息
	 */
	public static final int REQUEST_BUSINESS_FAVORABLE_LIST = 25;
	
	/**
	 * 课件类型列表
	 */
	public static final int REQUEST_COURSE_WARE_TYPE_LIST = 26;
	/**
	 * 课件列表
	 */
	public static final int REQUEST_COURSE_WARE_LIST = 27;
	/**
	 * 课件详细
	 */
	public static final int REQUEST_COURSE_WARE_DETAIL = 28;
	
	/**
	 * 营业网点列表
	 */
	public static final int REQUEST_OFFICE_LIST = 29;
	
	/**
	 * 无线营业厅列表
	 */
	public static final int REQUEST_WIFI_LIST = 30;
	/**
	 * 实体商店列表
	 */
	public static final int REQUEST_STORE_LIST = 31;
	/**
	 * 商城列表
	 */
	public static final int REQUEST_MALL_LIST = 32;
    /**工作日列表请求*/
    public static final int REQUEST_HOLIDAY_LIST = 33;
    /**消息列表*/
    public static final int REQUEST_MESSAGE_LIST = 34;
    /**消息收藏记录*/
    public static final int REQUEST_MESSAGE_COLLECT = 35;
    /**快捷办理短信列表*/
    public static final int REQUEST_QUICK_MESSAGE_LIST = 36;
    /**意见反馈消息列表*/
    public static final int REQUEST_FEEDBACK_LIST = 37;
    /**自动登录请求*/
    public static final int REQUEST_LOGIN_SIM = 38;
    /**号码详情*/
    public static final int REQUEST_PHONE_DETAIL = 40;
    
    /** 图文消息 */
    public static final int REQUEST_PICTURE_LOADING = 41;
    
    /** 升级 */
    public static final int REQUEST_UPDATE = 42;
    
    /** 记住密码 */
    public static final int REQUEST_LOGIN_REMEMBER = 43;
	/*
	 * Request result
	 */
	public static final int 
	SUCCESS = 100, 
	FAILURE = 101,
	ERROR = 102;
	
	/**
	 * Message result for request
	 */
	public HashMap<Integer,String> resultStatus = new HashMap<Integer,String>();

    /**
     * Upload cookie save
     */
    public String localRequestCookie;
	/**
	 * Program callback
	 */
	public Handler eventHandler;
	
	 /**
     * Request url
     */
    protected String requestUrl = "";
    
	/**
	 * Request type
	 */
	protected int requestType;
	
	/**
	 * Request parameters
	 */
	public HashMap<String,Object> requestParam;
	
	/**
	 * setCommonParams uses this to read the stored user fields through ConfigurationHelper.
	 */
	public Context context;
	
	/**
	 * A null handler is replaced by new Handler(), which binds to the constructing thread's Looper
	 * and throws on a thread without one. A caller on such a thread must pass its own handler.
	 */
	public BaseRequest(Context context,Handler eventHandler)
	{
		if(eventHandler==null) this.eventHandler =new Handler();
		else this.eventHandler = eventHandler;
		this.context = context;
	}
	
	/**
	 * Rebuilds resultStatus from scratch. Subclasses call it at the end of their constructor;
	 * without it every lookup returns null. FAILURE (101) and ERROR (102) share the map with
	 * server codes 1 to 5 without clashing.
	 */
	public void init()
	{
		resultStatus.clear();
		resultStatus.put(STATUS1, "成功");
		resultStatus.put(STATUS2, "系统请求失败，请您重试。2");
		resultStatus.put(STATUS3, "系统请求失败，请您重试。3");
		resultStatus.put(STATUS4, "系统请求失败，请您重试。4");
		resultStatus.put(STATUS5, "系统请求失败，请您重试。5");
		resultStatus.put(FAILURE, "您的网络出错啦！");
		resultStatus.put(ERROR, "系统返回数据出错，请您重试。!");

	}
	
	/**
	 * While this is false, EncryptParams returns its input unchanged.
	 */
	private static boolean encrypt = false;
	/**
	 * With encrypt on, the whole form string is XXTea-encrypted as UTF-8 and sent as the single
	 * field "bunch=...". If encryption throws, the trace is printed and the plain string is
	 * returned, so the request still goes out.
	 */
	public static String EncryptParams(String params){
	    String bunch = params;
	    try {
	        if(encrypt){
	            String pbunch = XXTea.encrypt(params,"utf-8","ENCRYPTION_KEY_PLACEHOLDER");
	            bunch = "bunch=" + pbunch;
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
	    return bunch;
	}
	
	/**
	 * Adds the stored username, usertype as decimal text, and phone. A request-specific value put
	 * under one of these keys afterwards replaces it.
	 */
	public void setCommonParams(HashMap<String,String> params)
    {
        params.put("username", ConfigurationHelper.getUsername(context));
        params.put("usertype", String.valueOf(ConfigurationHelper.getUsertype(context)));
        params.put("phone", ConfigurationHelper.getPhone(context));
    }
	
	/**
	 * Returns null for any code that has no text, e.g. STATUS6 or an unknown server code.
	 */
	public String getResultStatus(int key)
	{
		return resultStatus.get(key);
	}
	
	/**
     * Handle request
     */
    public void request(HashMap<String,Object> object)
    {
    	requestParam = object;
    	
    	// Normalises null to an empty map so getHashMapValue and setParam need no null check.
    	// Subclasses must call this before reading parameters.
    	if(requestParam==null) requestParam = new HashMap<String,Object>();
    }
    
    /**
     * Response Request
     */
    public void response(int code,String rootCode, String content)
    {
    	// Message and result are created up front so every branch and catch sends the same
    	// objects. result.request lets the receiver reach this request, e.g. its requestParam.
    	Message message = generate();
 		RequestResult result = new RequestResult();
 		result.request = this;
		// Only SUCCESS and FAILURE are handled. Any other code, ERROR included, sends nothing to
		// eventHandler.
		switch(code)
		{
			case SUCCESS:
				try
				{
					// This runs before parsing, so the cookie is promoted even when the server's
					// own result code is not STATUS1. A null or blank cookie leaves the previous
					// MyApplication value in place.
					if(requestType == REQUEST_LOGIN_AUTO
						||requestType == REQUEST_LOGIN_MANUAL
						||requestType == REQUEST_LOGIN_SIM
						||requestType == REQUEST_LOGIN_REMEMBER)
					{
						if(localRequestCookie!=null
							&&!localRequestCookie.trim().isEmpty())
						{
							MyApplication.requestCookie = localRequestCookie;
						}
					}
					
					// On the normal path the subclass sends the message itself; nothing is sent
					// here.
					parserResult(message,result,content);
				}
				catch(Exception e)
				{
					// Any exception from parsing, such as a missing JSON key or a non-numeric
					// string, is reported as ERROR with its generic text. Subclasses send only as
					// their last step, so a throw means this is the only message delivered.
					e.printStackTrace();
					result.type = ERROR;
					result.message = resultStatus.get(result.type);
					message.obj = result;
					eventHandler.sendMessage(message);
					break;
				}
				
				break;
			
			case FAILURE:
				try
				{
					// Transport failure: no content is parsed, and the receiver gets FAILURE with
					// the network-error text.
					result.type = FAILURE;
					result.message = resultStatus.get(result.type);
					message.obj = result;
					eventHandler.sendMessage(message);
				}
				catch(Exception e)
				{
				    e.printStackTrace();
					result.type = ERROR;
					result.message = resultStatus.get(result.type);
					message.obj = result;
					eventHandler.sendMessage(message);
					break;
				}
				
				break;
		}
    }

    /**
     * Parses the response content and sends the result to the handler
     */
    protected abstract void parserResult(Message message,RequestResult result,String content) throws Exception;
    
    /**
     * A missing key and a null value both yield "", so the result is never null. requestParam must
     * already be set by request(), otherwise this throws NullPointerException.
     */
    public String getHashMapValue(String key)
    {
    	return requestParam.get(key)==null?"":requestParam.get(key).toString();
    }
    
    /**
     * Copies the value only when the key exists and leaves params without it otherwise. A key
     * present with a null value throws on toString().
     */
    public void setParam(HashMap<String, String> params, String key)
    {
        if(requestParam.containsKey(key))
        {
            params.put(key, requestParam.get(key).toString());   
        }
    }
    
    /**
     * Creates a fresh Message per response with what set to requestType, so a shared Handler can
     * dispatch on it, e.g. 10 for a bill-detail reply.
     */
    public Message generate()
    {
    	Message message = new Message();
    	message.what = requestType;
    	return message;
    }
}
