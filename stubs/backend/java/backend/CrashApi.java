// Part of the backend stand-in (see Backend): the crash/* paths. The logs the app uploads are kept, in order.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashApi {

	/** every crash log received: logs, version, platform, addtime */
	public static final List<JSONObject> logs = new ArrayList<JSONObject>();

	public JSONObject add_crash(Req req) throws JSONException {
		logs.add(new JSONObject().put("logs", req.p("logs")).put("version", req.opt("version"))
				.put("platform", req.p("platform")).put("addtime", req.opt("addtime")));
		return Req.ok("");
	}
}
