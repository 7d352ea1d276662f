/*
 * Part of the backend stand-in (see Backend): the paths of location, handbook and pages.
 * Places nearest first to the caller's coord_x (longitude) / coord_y (latitude); course-ware types
 * in two levels; course-ware lists paged; the web pages are plain HTML of one record.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class LocationRoutes
{
	private static final String HOST = "http://service.example:8080";

	static void register(Backend backend) throws Exception
	{
		JSONObject data = Backend.data("location.json");
		places(backend, "office", data.getJSONArray("offices"), null);
		places(backend, "wifi", data.getJSONArray("wifis"), data.getString("wifiCoursewareId"));
		places(backend, "store", data.getJSONArray("stores"), null);
		places(backend, "mall", data.getJSONArray("malls"), null);
		page(backend, "/services/position/gps-page.action", data.getJSONArray("offices"));
		page(backend, "/services/position/wifi-page.action", data.getJSONArray("wifis"));
		page(backend, "/services/position/merchant-page.action", data.getJSONArray("stores"));
		page(backend, "/services/position/member-page.action", data.getJSONArray("malls"));

		JSONArray types = data.getJSONArray("coursewareTypes");
		JSONArray coursewares = data.getJSONArray("coursewares");
		for (int i = 0; i < types.length(); i++)
		{
			String img = types.getJSONObject(i).getString("img");
			backend.route("/services/college/pic/" + img, r -> Backend.file(img));
		}
		backend.route("/services/college/pic/courseware_pic.png", r -> Backend.file("courseware_pic.png"));

		backend.route("/services/college/courseware-type-list.action", (Backend.UserRoute) r -> {
			String parent = r.params.get("parentCourseTypeId");
			JSONArray list = new JSONArray();
			for (int i = 0; i < types.length(); i++)
			{
				JSONObject t = types.getJSONObject(i);
				if (parent == null ? !t.has("parent") : parent.equals(t.optString("parent")))
				{
					JSONObject o = new JSONObject();
					o.put("index", list.length());
					o.put("id", t.getString("id"));
					o.put("name", t.getString("name"));
					o.put("orderBy", t.getInt("orderBy"));
					o.put("imgUrl", t.getString("img").isEmpty() ? "" : HOST + "/services/college/pic/" + t.getString("img"));
					o.put("levelGrade", t.getString("levelGrade"));
					o.put("flagCourse", t.getString("flagCourse"));
					list.put(o);
				}
			}
			JSONObject reply = Backend.result(1);
			reply.put("phone", r.get("phone"));
			reply.put("coursewareType", list);
			return reply;
		});

		backend.route("/services/college/courseware-list.action", (Backend.UserRoute) r -> {
			String typeId = r.get("coursewareTypeId");
			String keyword = r.get("keyword");
			JSONArray all = new JSONArray();
			for (int i = 0; i < coursewares.length(); i++)
			{
				JSONObject c = coursewares.getJSONObject(i);
				JSONObject type = find(types, c.getString("typeId"));
				// 父类id包括其子类的课件
				boolean inType = typeId.equals(type.getString("id")) || typeId.equals(type.optString("parent"));
				if (inType && c.getString("title").contains(keyword))
				{
					JSONObject o = new JSONObject();
					o.put("id", c.getString("id"));
					o.put("index", all.length());
					o.put("coursewareTypeId", type.getString("id"));
					o.put("coursewareTypeName", type.getString("name"));
					o.put("title", c.getString("title"));
					o.put("time", c.getString("time"));
					o.put("detailUrl", HOST + "/services/college/courseware-page.action?id=" + c.getString("id"));
					o.put("type", c.getString("type"));
					all.put(o);
				}
			}
			int pagenum = r.getInt("pagenum", 0);
			int pagesize = r.getInt("pagesize", 0);
			JSONObject reply = Backend.result(1);
			reply.put("phone", r.get("phone"));
			reply.put("pagenum", pagenum);
			reply.put("pagesize", pagesize);
			reply.put("datatotal", all.length());
			reply.put("courseware", Backend.page(all, pagenum, pagesize));
			return reply;
		});

		backend.route("/services/college/courseware-detail.action", (Backend.UserRoute) r -> {
			JSONObject c = find(coursewares, r.get("coursewaredId"));
			if (c == null)
			{
				return Backend.result(2);
			}
			JSONObject o = new JSONObject();
			o.put("id", c.getString("id"));
			o.put("index", 0);
			o.put("coursewareId", Long.parseLong(c.getString("id")));
			o.put("coursewareTypeName", find(types, c.getString("typeId")).getString("name"));
			o.put("title", c.getString("title"));
			o.put("time", c.getString("time"));
			o.put("content", c.optString("content"));
			o.put("videoUrl", c.has("video") ? HOST + c.getString("video") : "");
			JSONArray pics = new JSONArray();
			JSONArray own = c.optJSONArray("pics");
			for (int i = 0; own != null && i < own.length(); i++)
			{
				JSONObject p = own.getJSONObject(i);
				pics.put(new JSONObject().put("picUrl", HOST + "/services/college/pic/" + p.getString("file"))
						.put("width", p.getInt("width")).put("height", p.getInt("height")));
			}
			o.put("picUrls", pics);
			JSONObject reply = Backend.result(1);
			reply.put("phone", r.get("phone"));
			reply.put("courseware", o);
			return reply;
		});

		backend.route("/services/college/courseware-page.action", r -> {
			JSONObject c = find(coursewares, r.get("id"));
			return c == null ? html("未找到该课件", "") : html(c.getString("title"), "<p>" + c.optString("content") + "</p>");
		});
	}

	/** A place list path: the places of that kind whose names hold the keyword, nearest first. */
	private static void places(Backend backend, String kind, JSONArray all, String coursewaredId)
	{
		backend.route("/services/position/" + kind + "-list.action", (Backend.UserRoute) r -> {
			double x = parse(r.get("coord_x"));
			double y = parse(r.get("coord_y"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < all.length(); i++)
			{
				if (all.getJSONObject(i).getString("name").contains(r.get("keyword")))
				{
					found.add(all.getJSONObject(i));
				}
			}
			Collections.sort(found, Comparator.comparingDouble(p -> Math.hypot(
					parse(p.optString("coordinate_x")) - x, parse(p.optString("coordinate_y")) - y)));
			int pagenum = r.getInt("pagenum", 0);
			int pagesize = r.getInt("pagesize", 0);
			JSONObject reply = Backend.result(1);
			reply.put("phone", r.get("phone"));
			reply.put("pagenum", pagenum);
			reply.put("pagesize", pagesize);
			reply.put("datatotal", found.size());
			reply.put(kind, Backend.page(new JSONArray(found), pagenum, pagesize));
			if (coursewaredId != null)
			{
				reply.put("coursewaredId", coursewaredId);
			}
			return reply;
		});
	}

	/** A place's page (?id=): its name, address, telephone and note. */
	private static void page(Backend backend, String path, JSONArray all)
	{
		backend.route(path, r -> {
			JSONObject p = find(all, r.get("id"));
			if (p == null)
			{
				return html("未找到该地点", "");
			}
			return html(p.getString("name"), "<p>地址：" + p.getString("address") + "</p><p>电话：" + p.getString("tel")
					+ "</p><p>" + p.optString("note") + "</p>");
		});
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

	/** Coordinates as numbers; an empty or unset one counts as far away. */
	private static double parse(String value)
	{
		try
		{
			return Double.parseDouble(value);
		}
		catch (NumberFormatException e)
		{
			return 1e9;
		}
	}

	private static String html(String title, String body)
	{
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ body + "</body></html>";
	}
}
