/*
 * Part of the backend stand-in (see Backend): the paths of bills, greetings and quick SMS.
 * Data: bill.json (each number's usage, bills and recent use; packages, holidays, greetings, quick-handling
 * commands) and startup.json's users (name, product, credit, balance, points, e-bill subscription).
 */
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillRoutes
{
	private static final String EMAIL = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

	/** Package changes asked for through bill-recommand-transaction: "phone:package". */
	private static List<String> transactions;

	public static List<String> transactions()
	{
		return transactions;
	}

	static void register(Backend backend) throws Exception
	{
		transactions = new ArrayList<String>();
		JSONObject data = Backend.data("bill.json");
		JSONObject accounts = data.getJSONObject("accounts");
		JSONObject users = new JSONObject();
		JSONArray userList = Backend.data("startup.json").getJSONArray("users");
		for (int i = 0; i < userList.length(); i++)
		{
			users.put(userList.getJSONObject(i).getString("phone"), userList.getJSONObject(i));
		}

		backend.route("/services/bill/bill-list.action", (Backend.UserRoute) r -> {
			JSONObject account = accounts.optJSONObject(phone(r));
			if (account == null || account.optBoolean("prepaid"))
			{
				return Backend.result(2);
			}
			JSONArray bills = new JSONArray();
			JSONArray months = account.getJSONArray("bills");
			for (int i = Math.max(0, months.length() - 3); i < months.length(); i++)
			{
				JSONObject month = months.getJSONObject(i);
				long cash = Math.round(total(month) * 100);
				bills.put(new JSONObject().put("month", month.getString("month")).put("phone", phone(r))
						.put("cash", String.valueOf(cash)).put("pay", String.valueOf(cash - month.getLong("rebate"))));
			}
			JSONObject user = users.getJSONObject(phone(r));
			return Backend.result(1).put("phone", phone(r)).put("status", user.getInt("ebill") == 1 ? 1 : 2)
					.put("email", user.getString("email")).put("promptMsg", data.getString("paperPrompt")).put("bill", bills);
		});

		backend.route("/services/bill/bill-detail.action", (Backend.UserRoute) r -> {
			JSONObject month = month(accounts.optJSONObject(phone(r)), r.get("month"));
			if (month == null)
			{
				return Backend.result(2);
			}
			JSONArray details = new JSONArray();
			JSONArray items = month.getJSONArray("items");
			for (int i = 0; i < items.length(); i++)
			{
				details.put(new JSONObject(items.getJSONObject(i).toString()).put("phone", phone(r)).put("month", r.get("month")));
			}
			return Backend.result(1).put("phone", phone(r)).put("month", r.get("month")).put("billDetail", details);
		});

		backend.route("/services/bill/bill-month-detail.action", (Backend.UserRoute) r -> {
			JSONObject account = accounts.optJSONObject(phone(r));
			if (account == null)
			{
				return Backend.result(2);
			}
			if (account.optBoolean("prepaid"))
			{
				return Backend.result(5);
			}
			JSONObject reply = new JSONObject(account.getJSONObject("usage").toString());
			JSONObject user = users.getJSONObject(phone(r));
			return reply.put("result", 1).put("phone", phone(r)).put("month", account.getString("month"))
					.put("customname", user.getString("name")).put("product", user.getString("product"))
					.put("credit", String.valueOf(user.getInt("credit"))).put("balance", String.valueOf(user.getInt("balance")))
					.put("integralScore", String.valueOf(user.getInt("points"))).put("promptMsg", account.getString("promptMsg"));
		});

		backend.route("/services/bill/bill-paper-order.action", (Backend.UserRoute) r -> {
			JSONObject account = accounts.optJSONObject(phone(r));
			if (account == null || account.optBoolean("prepaid"))
			{
				return Backend.result(2);
			}
			JSONObject user = users.getJSONObject(phone(r));
			String email = r.get("email").trim();
			if (!email.matches(EMAIL) || (user.getInt("ebill") == 1 && email.equalsIgnoreCase(user.getString("email"))))
			{
				return Backend.result(1).put("status", 2);
			}
			user.put("ebill", 1).put("email", email);
			return Backend.result(1).put("status", 1);
		});

		backend.route("/services/bill/bill-recommand.action", (Backend.UserRoute) r -> {
			JSONObject account = accounts.optJSONObject(phone(r));
			if (account == null || account.optBoolean("prepaid"))
			{
				return Backend.result(2);
			}
			JSONObject recent = account.getJSONObject("recent");
			JSONObject best = recommend(data.getJSONArray("packages"), recent);
			String current = users.getJSONObject(phone(r)).optString("product", "无");
			String content;
			if (best == null)
			{
				content = "您近期的用量超出了所有套餐，建议您在现有套餐上加订流量包或通话包。";
			}
			else if (best.getString("name").equals(current))
			{
				content = "您当前的套餐最适合您近期的使用情况，建议您继续使用。";
			}
			else
			{
				content = "根据您近期的使用情况，推荐您使用" + best.getString("name") + "，每月" + best.getInt("fee") + "元，含通话"
						+ best.getInt("call") + "分钟、短信" + best.getInt("sms") + "条、流量" + best.getInt("flow") + "MB。";
			}
			boolean change = best != null && !best.getString("name").equals(current);
			return Backend.result(1).put("phone", phone(r)).put("currentContent", current).put("content", content)
					.put("thisCall", recent.getInt("thisCall") + "分钟").put("longCall", recent.getInt("longCall") + "分钟")
					.put("smsCall", recent.getInt("smsCall") + "条").put("changeFlow", recent.getInt("changeFlow") + "MB")
					.put("dealUrl", "").put("flagTran", change ? "1" : "0");
		});

		backend.route("/services/bill/bill-recommand-transaction.action", (Backend.UserRoute) r -> {
			JSONObject account = accounts.optJSONObject(phone(r));
			JSONObject best = account == null || account.optBoolean("prepaid") ? null
					: recommend(data.getJSONArray("packages"), account.getJSONObject("recent"));
			if (best == null || best.getString("name").equals(users.getJSONObject(phone(r)).optString("product")))
			{
				return Backend.result(2);
			}
			transactions.add(phone(r) + ":" + best.getString("name"));
			return Backend.result(1);
		});

		backend.route("/services/holiday/holiday-list.action", r -> Backend.result(1).put("phone", r.get("phone"))
				.put("holiday", data.getJSONArray("holidays")));

		backend.route("/services/holiday/message-list.action", r -> {
			String holidayName = "";
			JSONArray holidays = data.getJSONArray("holidays");
			for (int i = 0; i < holidays.length(); i++)
			{
				if (holidays.getJSONObject(i).getString("id").equals(r.get("holidayId")))
				{
					holidayName = holidays.getJSONObject(i).getString("name");
				}
			}
			JSONArray found = new JSONArray();
			JSONArray greetings = data.getJSONArray("greetings");
			for (int i = 0; i < greetings.length(); i++)
			{
				JSONObject greeting = greetings.getJSONObject(i);
				if (greeting.getString("holidayId").equals(r.get("holidayId")))
				{
					found.put(new JSONObject(greeting.toString()).put("holidayName", holidayName).put("collected", 0));
				}
			}
			return paged(r, found).put("holidayMessage", Backend.page(found, r.getInt("pagenum", 1), r.getInt("pagesize", 20)));
		});

		backend.route("/services/quick/message-list.action", r -> {
			JSONArray found = new JSONArray();
			JSONArray commands = data.getJSONArray("quickMessages");
			for (int i = 0; i < commands.length(); i++)
			{
				JSONObject command = commands.getJSONObject(i);
				if (command.getString("title").contains(r.get("keyword")) || command.getString("content").contains(r.get("keyword")))
				{
					found.put(new JSONObject(command.toString()).put("index", found.length() + 1));
				}
			}
			return paged(r, found).put("quickMessage", Backend.page(found, r.getInt("pagenum", 1), r.getInt("pagesize", 20)));
		});
	}

	/** The number the request is about: the session's (a staff session holds the customer's), else the one sent. */
	private static String phone(Backend.Request r)
	{
		return r.session != null ? r.session : r.get("phone");
	}

	private static JSONObject paged(Backend.Request r, JSONArray found) throws JSONException
	{
		return Backend.result(1).put("phone", r.get("phone")).put("pagenum", r.getInt("pagenum", 1))
				.put("pagesize", r.getInt("pagesize", 20)).put("datatotal", found.length());
	}

	private static JSONObject month(JSONObject account, String name) throws JSONException
	{
		JSONArray months = account == null ? new JSONArray() : account.optJSONArray("bills");
		for (int i = 0; months != null && i < months.length(); i++)
		{
			if (months.getJSONObject(i).getString("month").equals(name))
			{
				return months.getJSONObject(i);
			}
		}
		return null;
	}

	/** The month's charges in yuan. */
	private static double total(JSONObject month) throws JSONException
	{
		double total = 0;
		JSONArray items = month.getJSONArray("items");
		for (int i = 0; i < items.length(); i++)
		{
			total += items.getJSONObject(i).getDouble("value");
		}
		return total;
	}

	/** The cheapest package that covers the recent use (calls, SMS, data), or null. */
	private static JSONObject recommend(JSONArray packages, JSONObject recent) throws JSONException
	{
		JSONObject best = null;
		for (int i = 0; i < packages.length(); i++)
		{
			JSONObject p = packages.getJSONObject(i);
			if (p.getInt("call") >= recent.getInt("thisCall") + recent.getInt("longCall") && p.getInt("sms") >= recent.getInt("smsCall")
					&& p.getInt("flow") >= recent.getInt("changeFlow") && (best == null || p.getInt("fee") < best.getInt("fee")))
			{
				best = p;
			}
		}
		return best;
	}
}
