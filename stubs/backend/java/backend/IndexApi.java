// Part of the backend stand-in (see Backend): the index/* paths.
package backend;

import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexApi {

	public JSONObject get_start_img(Req req) throws JSONException {
		return Req.ok("").put("imgurl", Backend.file(State.seed("index").getString("start_img")));
	}

	/** The configuration of the seed, with the apk's and the share page's addresses on this server. */
	public JSONObject get_configs(Req req) throws JSONException {
		JSONObject configs = new JSONObject(State.seed("index").getJSONObject("configs").toString());
		JSONObject version = configs.getJSONObject("android_version");
		version.put("apkurl", Backend.file(version.getString("apkurl")));
		configs.getJSONObject("ice_appshare").put("linkurl", Backend.file(configs.getJSONObject("ice_appshare").getString("linkurl")));
		return configs;
	}

	/** The price the stand-in holds, in yuan per gram. */
	public JSONObject get_price(Req req) throws JSONException {
		return Req.ok("").put("latestpri", State.price.setScale(2, RoundingMode.HALF_UP).toPlainString());
	}

	public JSONObject index(Req req) throws JSONException {
		JSONArray slides = new JSONArray();
		JSONArray seed = State.seed("index").getJSONArray("slides");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject slide = seed.getJSONObject(i);
			slides.put(new JSONObject().put("imgurl", Backend.file(slide.getString("imgurl")))
					.put("linkurl", Backend.file(slide.getString("linkurl"))));
		}
		return Req.ok("").put("slides", slides);
	}

	/** The area tree of the seed (addresses: province, city and zone wheels). */
	public JSONObject get_area(Req req) throws JSONException {
		return Areas.tree();
	}
}
