// Part of the backend stand-in (see Backend): the address/* paths.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressApi {

	public JSONObject get_address(Req req) throws JSONException {
		return Req.ok("").put("addresss", new JSONArray(req.member().addresses));
	}

	/** A new address. */
	public JSONObject add_address(Req req) throws JSONException {
		Member member = req.member();
		JSONObject address = new JSONObject().put("id", State.nextId());
		fill(address, req);
		member.addresses.add(address);
		return Req.ok("添加成功");
	}

	public JSONObject edit_address(Req req) throws JSONException {
		fill(find(req), req);
		return Req.ok("修改成功");
	}

	public JSONObject delete_address(Req req) throws JSONException {
		req.member().addresses.remove(find(req));
		return Req.ok("删除成功");
	}

	private static JSONObject find(Req req) throws JSONException {
		Member member = req.member();
		String id = req.p("id");
		for (JSONObject address : member.addresses) {
			if (address.getString("id").equals(id)) {
				return address;
			}
		}
		throw new Req.Refused("地址不存在");
	}

	/** The typed fields, and the names of the chosen province, city and zone. */
	private static void fill(JSONObject address, Req req) throws JSONException {
		String realname = req.p("realname");
		String mobile = req.p("mobile");
		if (!mobile.matches("1\\d{10}")) {
			throw new Req.Refused("手机号码格式不正确");
		}
		String zipcode = req.p("zipcode");
		String detail = req.p("address");
		String[] names = Areas.names(req.opt("province"), req.opt("city"), req.opt("zone"));
		address.put("realname", realname).put("mobile", mobile).put("zipcode", zipcode).put("address", detail);
		address.put("province", req.opt("province")).put("city", req.opt("city")).put("zone", req.opt("zone"));
		address.put("pname", names[0]).put("cname", names[1]).put("zname", names[2]);
	}
}
