// Stand-in for the app's backend server (not served anywhere): a small HTTP server on 127.0.0.1 that answers the
// paths the app posts to (Contest.URL + "group/name?") from its in-memory State. "group/name?" is answered by the
// public method name(Req) of the group's class (index -> IndexApi, gold_sbm -> GoldSbmApi, ...); each answer is
// computed from the request and the state. Tokens are not checked (the app's secrets are placeholders).
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Backend {

	private static HttpServer server;
	private static String base;
	// 每个分组的处理对象，例如 "gold_sbm" -> GoldSbmApi
	private static final Map<String, Object> groups = new HashMap<String, Object>();
	/** The requests answered so far, in order (a test reads its posts here). */
	public static final List<Req> posts = Collections.synchronizedList(new ArrayList<Req>());

	/** Starts the server once per JVM on a free port of 127.0.0.1 and returns the API base URL (ends with "/1_2/"). */
	public static synchronized String start() throws IOException {
		if (server == null) {
			State.reset();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		}
		return api();
	}

	public static String api() {
		return base + "1_2/";
	}

	/** Address of a file the server hands out (images, pages, the apk). */
	public static String file(String name) {
		return base + "files/" + name;
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("/files/")) {
				String name = path.substring("/files/".length());
				body = Files.get(name);
				type = Files.type(name);
			} else {
				Req req = new Req(path, form(exchange));
				body = answer(req).getBytes("UTF-8");
			}
		} catch (NotFound e) {
			status = 404;
			body = ("no such path: " + path).getBytes("UTF-8");
			type = "text/plain; charset=utf-8";
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes("UTF-8");
			type = "text/plain; charset=utf-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String answer(Req req) throws Exception {
		String[] parts = req.path.replaceFirst("^/1_2/", "").split("/");
		Object group = parts.length == 2 ? group(parts[0]) : null;
		Method method;
		try {
			method = group.getClass().getMethod(parts[1], Req.class);
		} catch (NoSuchMethodException e) {
			throw new NotFound();
		}
		System.out.println("backend: " + req.path + " " + req.params);
		posts.add(req);
		synchronized (State.class) {
			try {
				return String.valueOf(method.invoke(group, req));
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Req.Refused) {
					return Req.fail(e.getCause().getMessage()).toString();
				}
				throw e;
			}
		}
	}

	private static synchronized Object group(String name) throws Exception {
		if (!groups.containsKey(name)) {
			StringBuilder cls = new StringBuilder("backend.");
			for (String word : name.split("_")) {
				cls.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
			}
			try {
				groups.put(name, Class.forName(cls.append("Api").toString()).getDeclaredConstructor().newInstance());
			} catch (ClassNotFoundException e) {
				groups.put(name, null);
			}
		}
		if (groups.get(name) == null) {
			throw new NotFound();
		}
		return groups.get(name);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		InputStream in = exchange.getRequestBody();
		String body = new String(in.readAllBytes(), "UTF-8");
		String query = exchange.getRequestURI().getRawQuery();
		for (String text : new String[] { query, body }) {
			if (text == null || text.isEmpty()) {
				continue;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	static class NotFound extends Exception {
	}
}
