/*
 * Requests the details of a payment order and decodes them. request sends amount, terminalOS,
 * moneyId, payphone and publicId with the common parameters, encrypted and posted with this object
 * as the callback. On the STATUS1 code, parserResult takes the orderDetail field, which holds XML,
 * and parse pulls a few tags and attributes from it into a CupMobile. The raw XML, an optional
 * promptMsg and the CupMobile (or null) go to eventHandler inside the RequestResult.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.android.liantong.model.CupMobile;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.PackageUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PayOrderDetailRequest extends BaseRequest {
	public PayOrderDetailRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		this.requestUrl = hostUrl + "/services/pay-order-detail.action";
		this.requestType = REQUEST_PAY_ORDER_DETAIL;
		init();
	}

	@Override
	public void request(HashMap<String, Object> params) {
		super.request(params);
		HashMap<String, String> p = new HashMap<String, String>();
		setCommonParams(p);
		p.put("amount", getHashMapValue("amount"));
		p.put("terminalOS", getHashMapValue("terminalOS"));
		p.put("moneyId", getHashMapValue("moneyId"));
		p.put("payphone", getHashMapValue("payphone"));
		p.put("publicId", getHashMapValue("publicId"));
		String contentStr = PackageUtil.mapParamToString(p);
		contentStr = EncryptParams(contentStr);
		HttpPostClient.postHttpPackage(requestUrl, contentStr, this);

	}
	
	@Override
	public void response(int rspCode, String rspHeader, String rspContent) {
		super.response(rspCode, rspHeader, rspContent);
	}
	@Override
	protected void parserResult(Message msg, RequestResult rslt, String rspContent) throws JSONException {
		JSONObject mainJsonObject = new JSONObject(rspContent);
		rslt.type = mainJsonObject.getInt("result");
		rslt.message = resultStatus.get(rslt.type);
		if (rslt.type == STATUS1) {
			// promptMsg may be absent and then becomes "". orderDetail is required, and its
			// absence throws JSONException.
			String promptMsg = JsonUtil.getValue(mainJsonObject, "promptMsg", "", JsonUtil.JsonType.STRING).toString();
			String orderDetail = mainJsonObject.getString("orderDetail");
			CupMobile cupMobile = null;
			
				// If parse throws, cupMobile stays null but the raw XML string is still passed on.
				// The handler can therefore receive a string together with a null object.
				try {
					InputStream inputStream = new ByteArrayInputStream(orderDetail.getBytes());
					cupMobile = parse(inputStream);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			rslt.data.put("orderDetail", orderDetail);
			rslt.data.put("promptMsg", promptMsg);
			rslt.data.put("cupMobile", cupMobile);
		}
		msg.obj = rslt;
		eventHandler.sendMessage(msg);
	}
	/**
	 * Walks the pull-parser events once, filling fields from matching start tags. Tag names match
	 * without regard to case, attributes are read with no namespace, and unmatched tags are
	 * ignored. Any exception inside the try is printed and swallowed. The caller then gets a
	 * CupMobile holding only the fields set before the failure.
	 */
	public CupMobile parse(InputStream  is) throws Exception{
        XmlPullParser parser = Xml.newPullParser();  //由android.util.Xml创建一个XmlPullParser实例  
        CupMobile cupMobile =new CupMobile();  
        try {
        	 parser.setInput(is , "UTF-8");               //设置输入流 并指明编码方式  
		int eventType = parser.getEventType();  
         while(eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                        
                        break;
                case XmlPullParser.START_TAG:
                	String tag = parser.getName();

                    System.out.println("");
                        if(tag.equalsIgnoreCase("cupMobile")){
                                cupMobile.version = parser.getAttributeValue(null,"version");
                        }else if(tag.equalsIgnoreCase("transaction")){
                        	cupMobile.transactionType = parser.getAttributeValue(null,"type");
                        	}else if(tag.equalsIgnoreCase("submitTime")){
                        	// nextText returns the element's text and leaves the parser on its end
                        	// tag, which the following next() steps past.
                        	cupMobile.submitTime = parser.nextText();
                        }else if(tag.equalsIgnoreCase("order")){
                        	cupMobile.orderId = parser.getAttributeValue(null,"id");
                        	}else if(tag.equalsIgnoreCase("transAmount")){
                        	// For example, <transAmount>1500</transAmount> stores 1500L. Text that
                        	// is not a whole number throws NumberFormatException, which ends the
                        	// walk and leaves later fields unset.
                        	cupMobile.transAmount = Long.parseLong(parser.nextText());
                        }else if(tag.equalsIgnoreCase("senderSignature")){
                        	cupMobile.senderSignature = parser.nextText();
                        }
                        break;
                case XmlPullParser.END_TAG:
                        break;
                }
                // The parser advances only at the end of the loop, so each event, including the
                // start of the document, is handled before moving on.
                eventType = parser.next();  
        }
        is.close();
        } catch (Exception e) {
                e.printStackTrace();
        }
        
        return cupMobile;
        
	}
}
