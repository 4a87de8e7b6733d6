// Part of the backend stand-in (see Backend): the article/* paths. Promotions come from the seed backend/article.json;
// a member's system messages are kept on the member, starting with the seed's welcome message when the member is
// created (where the real backend's system messages come from is not visible in the app). A message counts as read
// once it has been handed out.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleApi {

	public JSONObject get_huodong(Req req) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONArray seed = State.seed("article").getJSONArray("huodong");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject item = new JSONObject(seed.getJSONObject(i).toString());
			item.put("imgurl", Backend.file(item.getString("imgurl"))).put("linkurl", Backend.file(item.getString("linkurl")));
			all.add(item);
		}
		return Req.ok("").put("infos", new JSONArray(page(all, req)));
	}

	public JSONObject get_message(Req req) throws JSONException {
		List<JSONObject> shown = page(req.member().messages, req);
		JSONArray messages = new JSONArray();
		for (JSONObject message : shown) {
			messages.put(new JSONObject(message.toString()));
			message.put("readstatus", "1");
		}
		return Req.ok("").put("messages", messages);
	}

	/** The messages a new member starts with: the welcome message. */
	static List<JSONObject> welcome() {
		List<JSONObject> messages = new ArrayList<JSONObject>();
		JSONObject welcome = State.seed("article").optJSONObject("welcome");
		messages.add(State.json("id", State.nextId(), "title", welcome.optString("title"), "content",
				welcome.optString("content"), "adddate", State.now(), "readstatus", "0"));
		return messages;
	}

	/** Page "page" (from 1) of "pagesize" items. */
	private static List<JSONObject> page(List<JSONObject> all, Req req) {
		int size = Integer.parseInt(req.p("pagesize"));
		int from = (Integer.parseInt(req.p("page")) - 1) * size;
		if (from < 0 || size <= 0 || from >= all.size()) {
			return new ArrayList<JSONObject>();
		}
		return new ArrayList<JSONObject>(all.subList(from, Math.min(all.size(), from + size)));
	}
}
