/*
 * Part of the backend stand-in (see Backend): the paths of start-up and account, with the carrier's
 * device identification and SMS gateway they rest on. Data: startup.json (users, the subscriber the
 * device's network names, the current app version, the loading picture).
 */
package server;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartupRoutes
{
	/** The data, changed in memory (tests may change the version or the device's subscriber). */
	public static JSONObject data;
	/** The SMS gateway: the last code sent to each number. */
	public static final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	/** Device tokens handed out by dev_id, and the number each stands for. */
	private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private static final Random random = new Random();

	static void register(Backend backend) throws Exception
	{
		data = Backend.data("startup.json");
		smsCodes.clear();
		backend.route("/services/dev_id", StartupRoutes::devId);
		backend.route("/services/login-auto.action", r -> {
			String phone = tokens.get(r.get("enc_dev_info"));
			JSONObject user = user(phone);
			if (user == null)
			{
				return Backend.result(2);
			}
			r.newSession = phone;
			return Backend.result(1).put("username", phone).put("status", 1)
					.put("usertype", user.getInt("usertype")).put("timestamp", System.currentTimeMillis());
		});
		backend.route("/services/login-sms.action", r -> {
			if (user(r.get("username")) == null)
			{
				return Backend.result(2);
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(r.get("username"), code);
			System.out.println("[SMS] " + r.get("username") + ": 验证码 " + code);
			return Backend.result(1);
		});
		backend.route("/services/login-manual.action", r -> {
			JSONObject user = user(r.get("username"));
			if (user == null || r.get("smscode").isEmpty() || !r.get("smscode").equals(smsCodes.get(r.get("username"))))
			{
				return Backend.result(2);
			}
			r.newSession = r.get("username");
			return Backend.result(1).put("usertype", user.getInt("usertype"));
		});
		backend.route("/services/login-remember.action", r -> {
			JSONObject user = user(r.get("username"));
			if (user == null || user.getInt("usertype") != r.getInt("usertype", 0))
			{
				return Backend.result(2);
			}
			r.newSession = r.get("phone").isEmpty() ? r.get("username") : r.get("phone");
			return Backend.result(1);
		});
		backend.route("/services/login-sim.action", r -> {
			JSONObject staff = user(r.get("username"));
			JSONObject customer = user(r.get("phone"));
			if (staff == null || staff.getInt("usertype") != 2 || customer == null || customer.getInt("usertype") != 1)
			{
				return Backend.result(2);
			}
			r.newSession = r.get("phone");
			return Backend.result(1);
		});
		backend.route("/services/loginout.action", r -> {
			if (r.session == null)
			{
				return Backend.result(6);
			}
			backend.endSession(r);
			return Backend.result(1);
		});
		backend.route("/services/sys/update.action", StartupRoutes::update);
		backend.route("/services/sys/picture-loading.action", r -> {
			JSONObject picture = data.getJSONObject("picture");
			return Backend.result(1).put("android_pic", url(picture.getString("android")))
					.put("ios_pic", url(picture.getString("ios")));
		});
		for (String name : new String[] { data.getJSONObject("version").getString("apk"),
				data.getJSONObject("picture").getString("android") })
		{
			backend.route("/download/" + name, r -> Backend.file(name));
		}
	}

	/** The carrier's device identification: a token for the subscriber the device's network names. */
	public static Object devId(Backend.Request r) throws Exception
	{
		String phone = data.getJSONObject("device").getString("subscriber");
		JSONObject reply = new JSONObject().put("msg", "").put("timestamp", System.currentTimeMillis() / 1000);
		if (r.get("app_id").isEmpty() || user(phone) == null)
		{
			return reply.put("result", "false");
		}
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(phone.hashCode());
		tokens.put(token, phone);
		return reply.put("result", "true").put("app_id", r.get("app_id")).put("enc_dev_info", token);
	}

	/** The current version of the app, and where its APK is served. */
	public static Object update(Backend.Request r) throws Exception
	{
		JSONObject version = data.getJSONObject("version");
		return Backend.result(1).put("android_version", version.getString("name"))
				.put("android_versionCode", version.getString("code"))
				.put("android_download", url(version.getString("apk"))).put("android_Force", version.getString("force"));
	}

	/** The user record of that phone number, or null. */
	public static JSONObject user(String phone) throws Exception
	{
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
		{
			if (users.getJSONObject(i).getString("phone").equals(phone))
			{
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private static String url(String name)
	{
		return name.isEmpty() ? "" : "http://service.example:8080/download/" + name;
	}
}
