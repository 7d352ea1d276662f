/*
 * Part of the backend stand-in (see Backend): the paths of notices, home, settings, feedback and usage statistics.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeRoutes
{
	private static final String HOST = "http://service.example:8080";
	/** The data (home.json), changed in memory: kept feedback; tests may change notices and offers. */
	public static JSONObject data;
	private static final Map<String, Integer> functionUses = new HashMap<String, Integer>();
	private static final Map<String, Integer> favorableUses = new HashMap<String, Integer>();

	/** Uses of a function code counted by /services/sys/function.action since the backend started. */
	public static synchronized int functionUses(String code)
	{
		Integer n = functionUses.get(code);
		return n == null ? 0 : n;
	}

	/** Uses of an offer id (the count FavorableFunctionTask sends) since the backend started. */
	public static synchronized int favorableUses(String id)
	{
		Integer n = favorableUses.get(id);
		return n == null ? 0 : n;
	}

	static void register(Backend backend) throws Exception
	{
		data = Backend.data("home.json");
		data.put("feedback", new JSONArray());
		functionUses.clear();
		favorableUses.clear();

		backend.route("/services/notice.action", (Backend.UserRoute) r -> {
			// Guests see no personal offers (3) or vouchers (4); a user sees only those of the session's number.
			String phone = r.get("usertype").equals("0") ? null : r.session;
			JSONArray all = new JSONArray();
			JSONArray notices = data.getJSONArray("notices");
			for (int i = 0; i < notices.length(); i++)
			{
				JSONObject n = notices.getJSONObject(i);
				int type = n.getInt("type");
				if (type >= 3 && (phone == null || !phone.equals(n.optString("phone"))))
				{
					continue;
				}
				JSONObject notice = new JSONObject();
				notice.put("id", n.getString("id"));
				notice.put("index", all.length());
				notice.put("type", type);
				notice.put("title", n.getString("title"));
				notice.put("time", n.getString("time"));
				notice.put("content", n.getString("content"));
				if (type == 1)
				{
					notice.put("url", HOST + "/services/notice-page.action?id=" + n.getString("id"));
				}
				if (n.has("pic"))
				{
					notice.put("picUrl", HOST + "/services/home/pic/" + n.getString("pic"));
				}
				all.put(notice);
			}
			JSONObject reply = Backend.result(1);
			reply.put("pagenum", r.getInt("pagenum", 0));
			reply.put("pagesize", r.getInt("pagesize", 0));
			reply.put("datatotal", all.length());
			reply.put("notice", Backend.page(all, r.getInt("pagenum", 0), r.getInt("pagesize", 0)));
			return reply;
		});

		backend.route("/services/notice-page.action", r -> {
			JSONArray notices = data.getJSONArray("notices");
			for (int i = 0; i < notices.length(); i++)
			{
				JSONObject n = notices.getJSONObject(i);
				if (n.getString("id").equals(r.get("id")))
				{
					return "<html><body><h3>" + n.getString("title") + "</h3><p>" + n.getString("content") + "</p></body></html>";
				}
			}
			return "<html><body>公告不存在</body></html>";
		});

		for (String list : new String[] {"notices", "payFavorables"})
		{
			JSONArray records = data.getJSONArray(list);
			for (int i = 0; i < records.length(); i++)
			{
				final String pic = records.getJSONObject(i).optString("pic");
				if (!pic.isEmpty())
				{
					backend.route("/services/home/pic/" + pic, r -> Backend.file(pic));
				}
			}
		}

		backend.route("/services/phone-detail.action", (Backend.UserRoute) r -> {
			// The record of the session's number.
			JSONObject user = StartupRoutes.user(r.session);
			if (user == null)
			{
				return Backend.result(2);
			}
			return Backend.result(1).put("phone", user.getString("phone")).put("user_id", "U" + user.getString("phone"))
					.put("USER_TYPE", String.valueOf(user.getInt("usertype"))).put("CUST_NAME", user.getString("name"))
					.put("CUST_TYPE", "1").put("PRODUCT_ID", "").put("PRODUCT_NAME", user.getString("product"))
					.put("PRODUCT_EXPLAIN", user.getString("product")).put("BRAND_CODE", "").put("OPEN_DATE", "")
					.put("OPEN_DEPART", "").put("CREDIT_CLASS", "").put("CREDIT_VALUE", String.valueOf(user.getInt("credit")));
		});

		backend.route("/services/pay-favorable-detail.action", r -> {
			// The current top-up offer: the first whose dates hold today.
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
			JSONArray offers = data.getJSONArray("payFavorables");
			for (int i = 0; i < offers.length(); i++)
			{
				JSONObject offer = offers.getJSONObject(i);
				if (offer.getString("from").compareTo(today) <= 0 && offer.getString("to").compareTo(today) >= 0)
				{
					JSONObject reply = Backend.result(1);
					reply.put("id", offer.getString("id"));
					reply.put("favDetail", offer.getString("favDetail"));
					reply.put("favImage", offer.has("pic") ? HOST + "/services/home/pic/" + offer.getString("pic") : "");
					return reply;
				}
			}
			return Backend.result(2);
		});

		backend.route("/services/feedback/feedback-list.action", (Backend.UserRoute) r -> {
			String content = r.get("content");
			if (content.length() < 10)
			{
				return Backend.result(2);
			}
			JSONObject record = new JSONObject();
			record.put("phone", r.session == null ? "" : r.session);
			record.put("content", content);
			data.getJSONArray("feedback").put(record);
			return Backend.result(1);
		});

		backend.route("/services/sys/function.action", r -> {
			String code = r.get("functionCode");
			if (code.isEmpty())
			{
				return Backend.result(2);
			}
			synchronized (HomeRoutes.class)
			{
				functionUses.put(code, functionUses(code) + 1);
				if (!r.get("favorableId").isEmpty())
				{
					favorableUses.put(r.get("favorableId"), favorableUses(r.get("favorableId")) + r.getInt("count", 1));
				}
			}
			return Backend.result(1);
		});
	}
}
