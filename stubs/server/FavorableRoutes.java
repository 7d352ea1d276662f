/*
 * Part of the backend stand-in (see Backend): the paths of offers and payments.
 * Offers by type (paged), personal offers and exchange vouchers of the caller's number, offer details
 * with whether that number joined, joins (recorded in memory; a second join or a closed offer: 2),
 * the places an offer applies to (offices and stores of location.json), top-up prefixes and amounts,
 * and top-up orders priced from the amount's rebate, handed over as cupMobile XML.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

class FavorableRoutes
{
	private static final String HOST = "http://service.example:8080";

	static void register(Backend backend) throws Exception
	{
		JSONObject data = Backend.data("favorable.json");
		JSONObject places = Backend.data("location.json");
		JSONArray types = data.getJSONArray("types");
		JSONArray pub = data.getJSONArray("public");
		JSONArray person = data.getJSONArray("person");
		JSONArray exchange = data.getJSONArray("exchange");
		JSONArray offices = places.getJSONArray("offices");
		JSONArray stores = places.getJSONArray("stores");
		JSONArray rebates = data.getJSONArray("rebates");
		JSONArray prefixes = data.getJSONArray("prefixes");
		// 参与记录 "号码|优惠id"、充值订单数：只在内存里
		Set<String> joins = Collections.synchronizedSet(new HashSet<String>());
		AtomicInteger orders = new AtomicInteger();
		for (int i = 0; i < data.getJSONArray("joins").length(); i++)
		{
			JSONObject join = data.getJSONArray("joins").getJSONObject(i);
			joins.add(join.getString("phone") + "|" + join.getString("id"));
		}

		backend.route("/services/favorable/public-type-list.action", (Backend.UserRoute) r -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < types.length(); i++)
			{
				list.put(new JSONObject().put("id", types.getJSONObject(i).getString("id")).put("name", types.getJSONObject(i).getString("name")));
			}
			return Backend.result(1).put("phone", r.get("phone")).put("favorableType", list);
		});

		backend.route("/services/favorable/public-list.action", (Backend.UserRoute) r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < pub.length(); i++)
			{
				if (pub.getJSONObject(i).getString("typeId").equals(r.get("favorableTypeId")))
				{
					found.add(pub.getJSONObject(i));
				}
			}
			return list(found, joins, caller(r), r.getInt("pagenum", 0), r.getInt("pagesize", 0));
		});

		backend.route("/services/favorable/person-list.action", (Backend.UserRoute) r -> {
			String phone = caller(r);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONArray all : new JSONArray[] { person, exchange })
			{
				for (int i = 0; i < all.length(); i++)
				{
					if (all.getJSONObject(i).getString("phone").equals(phone))
					{
						found.add(all.getJSONObject(i));
					}
				}
			}
			return list(found, joins, phone, r.getInt("pagenum", 0), r.getInt("pagesize", 0));
		});

		// 公众优惠详情：不带公共参数，phone 为参与查询的号码
		backend.route("/services/favorable/public-detail.action", r -> {
			JSONObject offer = find(pub, r.get("id"));
			if (offer == null)
			{
				return Backend.result(2);
			}
			JSONObject o = detail(offer, joins, r.get("phone"), offices, stores);
			o.put("favorableTypeId", offer.getString("typeId"));
			o.put("favorableTypeName", find(types, offer.getString("typeId")).getString("name"));
			return Backend.result(1).put("favorable", o);
		});

		backend.route("/services/favorable/person-detail.action", (Backend.UserRoute) r -> {
			JSONObject offer = find(person, r.get("id"));
			if (offer == null || !offer.getString("phone").equals(caller(r)))
			{
				return Backend.result(2);
			}
			return Backend.result(1).put("favorable", detail(offer, joins, caller(r), offices, stores).put("phone", caller(r)));
		});

		backend.route("/services/favorable/exchange-detail.action", (Backend.UserRoute) r -> {
			JSONObject v = find(exchange, r.get("id"));
			if (v == null || !v.getString("phone").equals(caller(r)))
			{
				return Backend.result(2);
			}
			JSONObject o = new JSONObject().put("id", v.getString("id")).put("phone", caller(r)).put("type", "4")
					.put("title", v.getString("title")).put("START_DATE", v.getString("START_DATE"))
					.put("INVALID_DATE", v.getString("INVALID_DATE")).put("EXCHANGE_DATE", v.optString("EXCHANGE_DATE"))
					.put("STANDARD_NAME", v.getString("STANDARD_NAME")).put("EXCHANGE_NAME", v.getString("EXCHANGE_NAME"))
					.put("order", exchanged(v) ? "1" : "0").put("url", "");
			places(o, v, offices, stores);
			return Backend.result(1).put("favorable", o);
		});

		// 重发兑换码：只给号码本人未兑换的兑换券发
		backend.route("/services/favorable/person-resend.action", (Backend.UserRoute) r -> {
			JSONObject v = find(exchange, r.get("id"));
			if (v == null || !v.getString("phone").equals(caller(r)) || exchanged(v))
			{
				return Backend.result(2);
			}
			return Backend.result(1);
		});

		backend.route("/services/favorable/favorable-order.action", (Backend.UserRoute) r -> {
			String phone = r.get("phone");
			JSONObject offer = "3".equals(r.get("type")) ? find(person, r.get("id")) : find(pub, r.get("id"));
			boolean allowed = offer != null && phone.matches("1\\d{10}") && !offer.optBoolean("closed")
					&& (!offer.has("phone") || offer.getString("phone").equals(phone));
			if (!allowed || !joins.add(phone + "|" + offer.getString("id")))
			{
				return Backend.result(2);
			}
			return Backend.result(1);
		});

		// 有优惠的营业厅和商家，离 coord_x/coord_y 近的在前
		backend.route("/services/favorable/business-list.action", (Backend.UserRoute) r -> {
			double x = parse(r.get("coord_x"));
			double y = parse(r.get("coord_y"));
			JSONObject reply = Backend.result(1).put("phone", r.get("phone"));
			for (String kind : new String[] { "office", "store" })
			{
				JSONArray all = kind.equals("office") ? offices : stores;
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (int i = 0; i < all.length(); i++)
				{
					if (!at(kind, all.getJSONObject(i).getString("id"), pub, person, exchange).isEmpty())
					{
						found.add(place(all.getJSONObject(i), kind));
					}
				}
				Collections.sort(found, Comparator.comparingDouble(p -> Math.hypot(
						parse(p.optString("coordinate_x")) - x, parse(p.optString("coordinate_y")) - y)));
				reply.put(kind, new JSONArray(found));
			}
			return reply;
		});

		// 某营业厅(officeId)或商家(storeId)的优惠：公众优惠，以及本号码的专属优惠和兑换券
		backend.route("/services/favorable/business-favorable-list.action", (Backend.UserRoute) r -> {
			String kind = r.params.containsKey("storeId") ? "store" : "office";
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject offer : at(kind, r.get(kind + "Id"), pub, person, exchange))
			{
				if (!offer.has("phone") || offer.getString("phone").equals(caller(r)))
				{
					found.add(offer);
				}
			}
			return list(found, joins, caller(r), 0, 0);
		});

		backend.route("/services/favorable/pic", r -> Backend.file(r.get("name")));

		backend.route("/services/favorable/page.action", r -> {
			JSONObject offer = find(pub, r.get("id"));
			return offer == null ? "<html><body>未找到该优惠</body></html>"
					: "<html><head><meta charset=\"utf-8\"><title>" + offer.getString("title") + "</title></head><body><h3>"
							+ offer.getString("title") + "</h3><p>" + offer.getString("content") + "</p></body></html>";
		});

		backend.route("/services/pay-phone-list.action", (Backend.UserRoute) r -> {
			JSONArray phones = new JSONArray();
			for (int i = 0; i < prefixes.length(); i++)
			{
				phones.put(new JSONObject().put("id", String.valueOf(i + 1)).put("prefix", prefixes.getString(i)));
			}
			return Backend.result(1).put("phones", phones);
		});

		backend.route("/services/pay-rebate-list.action", (Backend.UserRoute) r -> Backend.result(1).put("payRebate", rebates));

		// 生成充值订单：按 moneyId 的面额和折扣计价（分），不信客户端给的 amount
		backend.route("/services/pay-order-detail.action", (Backend.UserRoute) r -> {
			JSONObject money = find(rebates, r.get("moneyId"));
			boolean carrier = false;
			for (int i = 0; i < prefixes.length(); i++)
			{
				carrier |= r.get("payphone").startsWith(prefixes.getString(i));
			}
			if (money == null || !carrier || r.get("payphone").length() != 11)
			{
				return Backend.result(2);
			}
			long transAmount = Math.round(money.getLong("amount") * money.getDouble("rebate"));
			String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
			String orderId = time.substring(0, 8) + String.format(Locale.US, "%06d", orders.incrementAndGet());
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cupMobile version=\"1.01\" application=\"LunchPay.Req\">"
					+ "<transaction type=\"Purchase.MARsp\"><submitTime>" + time + "</submitTime><order id=\"" + orderId + "\"/>"
					+ "<transAmount currency=\"156\">" + transAmount + "</transAmount><senderSignature>"
					+ Integer.toHexString((orderId + transAmount).hashCode()) + "</senderSignature></transaction></cupMobile>";
			return Backend.result(1).put("orderDetail", xml).put("promptMsg", data.optString("payPrompt"));
		});
	}

	/** The number the request speaks for: its session's, else the phone it sends (guests). */
	private static String caller(Backend.Request r)
	{
		return r.session != null ? r.session : r.get("phone");
	}

	/** A list reply of offers, paged: id, index, type, title, time, ordered/order, content, picUrl. */
	private static JSONObject list(List<JSONObject> found, Set<String> joins, String phone, int pagenum, int pagesize) throws Exception
	{
		JSONArray all = new JSONArray();
		for (JSONObject offer : found)
		{
			int type = type(offer);
			boolean done = type == 4 ? exchanged(offer) : joins.contains(phone + "|" + offer.getString("id"));
			all.put(new JSONObject().put("id", offer.getString("id")).put("index", all.length()).put("type", type)
					.put("title", offer.getString("title")).put("time", offer.getString("time"))
					.put("ordered", done ? 1 : 0).put("order", offer.optBoolean("closed") ? 0 : 1)
					.put("content", offer.getString("content")).put("picUrl", pic(offer)));
		}
		return Backend.result(1).put("phone", phone).put("pagenum", pagenum).put("pagesize", pagesize)
				.put("datatotal", all.length()).put("favorable", Backend.page(all, pagenum, pagesize));
	}

	/** An offer's detail as the detail requests read it; ordered tells whether phone joined it. */
	private static JSONObject detail(JSONObject offer, Set<String> joins, String phone, JSONArray offices, JSONArray stores) throws Exception
	{
		JSONObject o = new JSONObject().put("id", offer.getString("id")).put("type", String.valueOf(type(offer)))
				.put("title", offer.getString("title")).put("time", offer.getString("time"))
				.put("content", offer.getString("content")).put("detail", offer.optString("detail", offer.getString("content")))
				.put("desc", "").put("note", offer.optString("note"))
				.put("ordered", joins.contains(phone + "|" + offer.getString("id")) ? "1" : "0")
				.put("order", offer.optBoolean("closed") ? "0" : "1").put("url", offer.optString("url")).put("picUrl", pic(offer))
				.put("activityType", offer.optString("activityType", "1")).put("dialogMsg", offer.optString("dialogMsg"))
				.put("dialogMsg_error", offer.optString("dialogMsg_error"))
				.put("smsList", offer.optJSONArray("smsList") == null ? new JSONArray() : offer.getJSONArray("smsList"))
				.put("billList", offer.optJSONArray("billList") == null ? new JSONArray() : offer.getJSONArray("billList"));
		places(o, offer, offices, stores);
		return o;
	}

	/** The offices and stores (full records) an offer applies to. */
	private static void places(JSONObject o, JSONObject offer, JSONArray offices, JSONArray stores) throws Exception
	{
		for (String kind : new String[] { "office", "store" })
		{
			JSONArray ids = offer.optJSONArray(kind + "s");
			JSONArray list = new JSONArray();
			for (int i = 0; ids != null && i < ids.length(); i++)
			{
				list.put(place(find(kind.equals("office") ? offices : stores, ids.getString(i)), kind));
			}
			o.put(kind, list);
		}
	}

	private static JSONObject place(JSONObject p, String kind) throws Exception
	{
		String owner = kind.equals("office") ? "companyName" : "businessName";
		return new JSONObject().put("id", p.getString("id")).put("name", p.getString("name")).put(owner, p.getString(owner))
				.put("address", p.getString("address")).put("tel", p.getString("tel"))
				.put("coordinate_x", p.getString("coordinate_x")).put("coordinate_y", p.getString("coordinate_y"));
	}

	/** The offers of every list that apply at that office or store. */
	private static List<JSONObject> at(String kind, String id, JSONArray... lists) throws Exception
	{
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONArray all : lists)
		{
			for (int i = 0; i < all.length(); i++)
			{
				JSONArray ids = all.getJSONObject(i).optJSONArray(kind + "s");
				if (ids != null && ids.toString().contains("\"" + id + "\""))
				{
					found.add(all.getJSONObject(i));
				}
			}
		}
		return found;
	}

	/** 2 public offer, 3 personal offer (has an owner), 4 exchange voucher. */
	private static int type(JSONObject offer)
	{
		return offer.has("START_DATE") ? 4 : offer.has("phone") ? 3 : 2;
	}

	private static boolean exchanged(JSONObject voucher)
	{
		return !voucher.optString("EXCHANGE_DATE").isEmpty();
	}

	private static String pic(JSONObject offer)
	{
		return offer.has("pic") ? HOST + "/services/favorable/pic?name=" + offer.optString("pic") : "";
	}

	private static JSONObject find(JSONArray all, String id) throws Exception
	{
		for (int i = 0; i < all.length(); i++)
		{
			if (all.getJSONObject(i).getString("id").equals(id))
			{
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private static double parse(String value)
	{
		try
		{
			return Double.parseDouble(value);
		}
		catch (NumberFormatException e)
		{
			return Double.MAX_VALUE;
		}
	}
}
