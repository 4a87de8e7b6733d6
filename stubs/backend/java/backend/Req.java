// Part of the backend stand-in (see Backend): one request's form fields, and the answers' common shapes.
package backend;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Req {

	/** Thrown by a handler to answer {"status":"false","msg":message}. */
	public static class Refused extends RuntimeException {
		public Refused(String msg) {
			super(msg);
		}
	}

	public final String path;
	public final Map<String, String> params;

	Req(String path, Map<String, String> params) {
		this.path = path;
		this.params = params;
	}

	/** A field the app always sends; an empty or missing one is refused. */
	public String p(String name) {
		String value = params.get(name);
		if (value == null || value.trim().isEmpty()) {
			throw new Refused("参数" + name + "不能为空");
		}
		return value.trim();
	}

	public String opt(String name) {
		String value = params.get(name);
		return value == null ? "" : value.trim();
	}

	/** The member named by the uid field. */
	public Member member() {
		Member member = State.members.get(opt("uid"));
		if (member == null) {
			throw new Refused("请先登录");
		}
		return member;
	}

	public static JSONObject ok(String msg) {
		try {
			return new JSONObject().put("status", "true").put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject fail(String msg) {
		try {
			return new JSONObject().put("status", "false").put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
