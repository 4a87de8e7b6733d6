// Part of the backend stand-in (see Backend): the seller/* paths: shops near a position or by name, a shop's goods,
// and the gold deposit bookings members make at a shop. Shops and goods come from the seed backend/shops.json.
package backend;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerApi {

	/** deposit bookings, oldest first: sid, uid, realname, mobile, weight, restime, info, resdate */
	public static final List<JSONObject> reserves = new ArrayList<JSONObject>();

	/** type 1: the shops within the seed's radius of lat/lng, nearest first; type 2: the shops whose name or address
	 *  holds the typed words. */
	public JSONObject get_seller(Req req) throws JSONException {
		JSONArray shops = State.seed("shops").getJSONArray("shops");
		final List<JSONObject> found = new ArrayList<JSONObject>();
		if (req.p("type").equals("1")) {
			double lat = Double.parseDouble(req.p("lat"));
			double lng = Double.parseDouble(req.p("lng"));
			double radius = State.seed("shops").getDouble("radius_km") * 1000;
			for (int i = 0; i < shops.length(); i++) {
				JSONObject shop = info(shops.getJSONObject(i));
				double metres = metres(lat, lng, shop.getDouble("lat"), shop.getDouble("lng"));
				if (metres <= radius) {
					shop.put("metres", metres).put("distance", metres < 1000 ? Math.round(metres) + "m"
							: BigDecimal.valueOf(metres / 1000).setScale(1, BigDecimal.ROUND_HALF_UP) + "km");
					found.add(shop);
				}
			}
			Collections.sort(found, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(a.optDouble("metres"), b.optDouble("metres"));
				}
			});
			if (found.isEmpty()) {
				return Req.fail("附近没有商家");
			}
		} else {
			String name = req.p("name");
			for (int i = 0; i < shops.length(); i++) {
				JSONObject shop = shops.getJSONObject(i);
				if (shop.getString("company").contains(name) || shop.getString("address").contains(name)) {
					found.add(info(shop));
				}
			}
			if (found.isEmpty()) {
				return Req.fail("没有找到相关商家");
			}
		}
		JSONArray infos = new JSONArray();
		for (JSONObject shop : found) {
			shop.remove("metres");
			infos.put(shop);
		}
		return Req.ok("").put("infos", infos);
	}

	/** One page of a shop's goods. */
	public JSONObject get_shops(Req req) throws JSONException {
		String sid = shop(req.p("sid")).getString("sid");
		List<JSONObject> goods = new ArrayList<JSONObject>();
		JSONArray all = State.seed("shops").getJSONArray("goods");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("sid").equals(sid)) {
				JSONObject item = new JSONObject(all.getJSONObject(i).toString());
				goods.add(item.put("thumb", Backend.file(item.getString("thumb"))));
			}
		}
		return Req.ok("").put("infos", page(goods, req));
	}

	/** Books a gold deposit at a shop that takes deposits (works holds 1). */
	public JSONObject add_reserve(Req req) throws JSONException {
		Member member = req.member();
		JSONObject shop = shop(req.p("sid"));
		if (!shop.getString("works").contains("1")) {
			return Req.fail("该商家暂不支持存金预约");
		}
		String mobile = req.p("mobile");
		if (!mobile.matches("1\\d{10}")) {
			return Req.fail("联系人电话格式不正确");
		}
		try {
			if (State.mg(req.p("weight")) <= 0) {
				return Req.fail("黄金克重不正确");
			}
		} catch (NumberFormatException e) {
			return Req.fail("黄金克重不正确");
		}
		String restime = req.p("restime");
		try {
			if (new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(restime).before(new Date())) {
				return Req.fail("预约时间已过，请重新选择");
			}
		} catch (ParseException e) {
			return Req.fail("预约时间不正确");
		}
		reserves.add(State.json("sid", shop.getString("sid"), "uid", member.uid, "realname", req.p("realname"),
				"mobile", mobile, "weight", req.p("weight"), "restime", restime, "info", req.p("info"),
				"resdate", restime, "adddate", State.now()));
		return Req.ok("预约成功");
	}

	/** The member's bookings at a shop, newest first, one page. */
	public JSONObject get_reserve(Req req) throws JSONException {
		Member member = req.member();
		String sid = shop(req.p("sid")).getString("sid");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject reserve : reserves) {
			if (reserve.getString("uid").equals(member.uid) && reserve.getString("sid").equals(sid)) {
				mine.add(0, reserve);
			}
		}
		return Req.ok("").put("infos", page(mine, req));
	}

	/** The seed's shop of this id; refused when there is none. */
	static JSONObject shop(String sid) throws JSONException {
		JSONArray shops = State.seed("shops").getJSONArray("shops");
		for (int i = 0; i < shops.length(); i++) {
			if (shops.getJSONObject(i).getString("sid").equals(sid)) {
				return shops.getJSONObject(i);
			}
		}
		throw new Req.Refused("商家不存在");
	}

	/** A shop as the lists send it: pictures on this server, and today's gold price (fen per gram) as current. */
	private static JSONObject info(JSONObject seed) throws JSONException {
		JSONObject shop = new JSONObject(seed.toString());
		shop.put("thumb", Backend.file(shop.getString("thumb"))).put("banner", Backend.file(shop.getString("banner")));
		return shop.put("current", String.valueOf(State.fen(State.price.toPlainString())));
	}

	/** The page (1-based) of pagesize items that the request asks for. */
	static JSONArray page(List<JSONObject> items, Req req) {
		int size = Integer.parseInt(req.p("pagesize"));
		int from = (Integer.parseInt(req.p("page")) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = Math.max(from, 0); i < items.size() && i < from + size; i++) {
			page.put(items.get(i));
		}
		return page;
	}

	/** Distance in metres between two points on the earth (haversine). */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
