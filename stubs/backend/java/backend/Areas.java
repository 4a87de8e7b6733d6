// Part of the backend stand-in (see Backend): the area tree of the seed backend/area.json (provinces, their cities,
// their zones), in the shape index/get_area answers, and the names of an address's chosen ids.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Areas {

	/** province[] of {id, areaname}; city {province id: [{id, areaname}]}; zone {city id: [{id, areaname}]} */
	static JSONObject tree() throws JSONException {
		JSONArray province = new JSONArray();
		JSONObject city = new JSONObject();
		JSONObject zone = new JSONObject();
		JSONArray provinces = State.seed("area").getJSONArray("provinces");
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject p = provinces.getJSONObject(i);
			province.put(area(p));
			JSONArray cities = new JSONArray();
			for (int j = 0; j < p.getJSONArray("cities").length(); j++) {
				JSONObject c = p.getJSONArray("cities").getJSONObject(j);
				cities.put(area(c));
				JSONArray zones = new JSONArray();
				for (int k = 0; k < c.getJSONArray("zones").length(); k++) {
					zones.put(area(c.getJSONArray("zones").getJSONObject(k)));
				}
				zone.put(c.getString("id"), zones);
			}
			city.put(p.getString("id"), cities);
		}
		return Req.ok("").put("province", province).put("city", city).put("zone", zone);
	}

	private static JSONObject area(JSONObject node) throws JSONException {
		return new JSONObject().put("id", node.getString("id")).put("areaname", node.getString("areaname"));
	}

	/** The names of a zone of a city of a province (pname, cname, zname); refused unless each lies in the one before. */
	static String[] names(String province, String city, String zone) throws JSONException {
		JSONObject p = child(State.seed("area"), "provinces", province);
		JSONObject c = p == null ? null : child(p, "cities", city);
		JSONObject z = c == null ? null : child(c, "zones", zone);
		if (z == null) {
			throw new Req.Refused("请选择正确的地区");
		}
		return new String[] { p.getString("areaname"), c.getString("areaname"), z.getString("areaname") };
	}

	private static JSONObject child(JSONObject parent, String list, String id) throws JSONException {
		JSONArray children = parent.getJSONArray(list);
		for (int i = 0; i < children.length(); i++) {
			if (children.getJSONObject(i).getString("id").equals(id)) {
				return children.getJSONObject(i);
			}
		}
		return null;
	}
}
