/*
 * Stand-in for the carrier's backend server, which can't be had here (see README and shared SERVER.md).
 * A small working replacement on a loopback port: each path computes its answer from the request's
 * parameters and the data files beside this class (loaded at start, changed in memory).
 * The app keeps its own URLs; the JVM's proxy setting (http.proxyHost/http.proxyPort) brings every
 * host the app names to this server.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend
{
	/** One request as the routes see it. */
	public static class Request
	{
		public String path;
		public Map<String, String> params = new HashMap<String, String>();
		/** The session the cookie names, and its phone number (null when it names no live session). */
		public String sessionId;
		public String session;
		/** Set by a log-in route: the phone number a new session is opened for. */
		public String newSession;

		public String get(String key)
		{
			String value = params.get(key);
			return value == null ? "" : value;
		}

		public int getInt(String key, int fallback)
		{
			try
			{
				return Integer.parseInt(get(key).trim());
			}
			catch (NumberFormatException e)
			{
				return fallback;
			}
		}
	}

	/** A path's answer: a JSONObject (sent as JSON), a String (HTML page) or byte[] (a file). */
	public interface Route
	{
		Object answer(Request request) throws Exception;
	}

	/** A route that needs a live session for users (usertype 1 or 2); guests need none. */
	public interface UserRoute extends Route
	{
	}

	private static final String DIR = "stubs/server/";

	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private int sessionCount;

	public Backend() throws IOException
	{
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		try
		{
			StartupRoutes.register(this);
			HomeRoutes.register(this);
			BillRoutes.register(this);
			FavorableRoutes.register(this);
			LocationRoutes.register(this);
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
	}

	/** Starts a backend and points this JVM's HTTP proxy at it. */
	public static Backend start() throws IOException
	{
		Backend backend = new Backend();
		backend.http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		System.setProperty("http.nonProxyHosts", "");
		return backend;
	}

	public int port()
	{
		return http.getAddress().getPort();
	}

	public void stop()
	{
		http.stop(0);
	}

	public void route(String path, Route route)
	{
		routes.put(path, route);
	}

	/** Ends every session, as when the server forgets them (the app then logs in again). */
	public void endAllSessions()
	{
		sessions.clear();
	}

	/** Reads a data file beside this class (stubs/server/NAME). */
	public static JSONObject data(String name) throws IOException, JSONException
	{
		return new JSONObject(new String(Files.readAllBytes(new File(DIR + name).toPath()), StandardCharsets.UTF_8));
	}

	/** Reads a file served as bytes (pictures, the APK) from stubs/server/files/. */
	public static byte[] file(String name) throws IOException
	{
		return Files.readAllBytes(new File(DIR + "files/" + name).toPath());
	}

	/** The reply {"result": code}. */
	public static JSONObject result(int code) throws JSONException
	{
		JSONObject reply = new JSONObject();
		reply.put("result", code);
		return reply;
	}

	/** The records of page pagenum (counted from 1; 0 or less means all) of pagesize records. */
	public static JSONArray page(JSONArray all, int pagenum, int pagesize) throws JSONException
	{
		if (pagenum <= 0 || pagesize <= 0)
		{
			return all;
		}
		JSONArray part = new JSONArray();
		for (int i = (pagenum - 1) * pagesize; i < all.length() && i < pagenum * pagesize; i++)
		{
			part.put(all.get(i));
		}
		return part;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			Request request = new Request();
			request.path = exchange.getRequestURI().getPath();
			parse(exchange.getRequestURI().getRawQuery(), request.params);
			parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), request.params);
			request.sessionId = cookie(exchange.getRequestHeaders().getFirst("Cookie"));
			request.session = sessions.get(request.sessionId);
			Route route = routes.get(request.path);
			Object answer;
			if (route == null)
			{
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			if (route instanceof UserRoute && request.get("usertype").matches("[12]") && request.session == null)
			{
				answer = result(6);
			}
			else
			{
				answer = route.answer(request);
			}
			if (request.newSession != null)
			{
				String id = "S" + (++sessionCount) + "x" + Long.toHexString(System.nanoTime());
				sessions.put(id, request.newSession);
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
			}
			if (answer instanceof byte[])
			{
				send(exchange, 200, "application/octet-stream", (byte[]) answer);
			}
			else if (answer instanceof String)
			{
				send(exchange, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			}
			else
			{
				send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Ends the session the request came with (log-out). */
	public void endSession(Request request)
	{
		sessions.remove(request.sessionId);
	}

	private static String cookie(String header)
	{
		if (header == null)
		{
			return "";
		}
		for (String part : header.split(";"))
		{
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals("JSESSIONID"))
			{
				return kv[1];
			}
		}
		return "";
	}

	private static void parse(String form, Map<String, String> into) throws IOException
	{
		if (form == null || form.isEmpty())
		{
			return;
		}
		for (String pair : form.split("&"))
		{
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
