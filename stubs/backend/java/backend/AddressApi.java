// Part of the backend stand-in (see Backend): the address/* paths.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressApi {

	public JSONObject get_address(Req req) throws JSONException {
		return Req.ok("").put("addresss", new JSONArray(req.member().addresses));
	}
}
