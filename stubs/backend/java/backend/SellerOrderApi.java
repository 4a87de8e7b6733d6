// Part of the backend stand-in (see Backend): the seller_order/* paths: goods a member buys at a shop. The shop's till
// (outside the app; here: open, called by a test) makes an order and hands the member its 12-character pay key; the
// member claims the order with the key and pays it with vault gold and/or cash, the rest online.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerOrderApi {

	/** orders by pay key: orderid, paycode, sid, uid ("" until claimed), title, thumb, amount, weight (mg each),
	 *  price (fen per gram), goldfee (fen, the whole order's making fee), totalmoney (fen), status (1 unpaid, 2 paid) */
	public static final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();

	/** The shop's side: an order for amount pieces of goods id at shop sid at today's price; returns its pay key. */
	public static String open(String sid, String goodsId, int amount) throws JSONException {
		synchronized (State.class) {
			JSONArray goods = State.seed("shops").getJSONArray("goods");
			for (int i = 0; i < goods.length(); i++) {
				JSONObject item = goods.getJSONObject(i);
				if (item.getString("id").equals(goodsId) && item.getString("sid").equals(sid)) {
					long mg = item.getLong("weight");
					long goldfee = BigDecimal.valueOf(item.getLong("goldfee") * mg * amount).divide(BigDecimal.valueOf(1000),
							0, RoundingMode.HALF_UP).longValue();
					long total = State.worth(mg * amount, State.price) + goldfee;
					String paycode = GoldLineApi.code(orders);
					orders.put(paycode, State.json("orderid", State.nextId(), "paycode", paycode, "sid", sid, "uid", "",
							"title", item.getString("title") + " " + item.getString("size"), "thumb", Backend.file(item.getString("thumb")),
							"amount", "" + amount, "weight", "" + mg, "price", "" + State.fen(State.price.toPlainString()),
							"goldfee", "" + goldfee, "totalmoney", "" + total, "status", "1", "adddate", State.now()));
					return paycode;
				}
			}
			throw new Req.Refused("商品不存在");
		}
	}

	/** Claims the order of a pay key at the shop for the member and shows it. */
	public JSONObject check_paycode(Req req) throws JSONException {
		Member member = req.member();
		JSONObject order = orders.get(req.p("paycode"));
		if (order == null || !order.getString("sid").equals(req.p("sid"))) {
			return Req.fail("支付密钥不正确");
		}
		if (!order.getString("status").equals("1")) {
			return Req.fail("该订单已支付");
		}
		if (!order.getString("uid").isEmpty() && !order.getString("uid").equals(member.uid)) {
			return Req.fail("支付密钥已被使用");
		}
		order.put("uid", member.uid);
		JSONObject info = new JSONObject();
		for (String key : new String[] { "orderid", "title", "thumb", "amount", "weight", "price", "goldfee", "totalmoney" }) {
			info.put(key, order.getString(key));
		}
		return Req.ok("").put("info", info);
	}

	/** Pays a claimed order from vault gold (at the order's price) and/or cash, in the order gbalance and mbalance
	 *  give (1 first, 2 second, 0 not used), as the pay screen splits it: gold first pays at most the goods' weight,
	 *  leaving the making fee; what they do not cover is left to the online payment (ispay 0). */
	public JSONObject pay_order(Req req) throws JSONException {
		final Member member = req.member();
		member.checkPayment(req.p("payment"));
		final JSONObject order = order(member, req.p("orderid"));
		final BigDecimal price = BigDecimal.valueOf(order.getLong("price"), 2);
		long rest = order.getLong("totalmoney");
		long goldUsed = 0;
		long cashUsed = 0;
		String gbalance = req.p("gbalance");
		String mbalance = req.p("mbalance");
		for (String rank : new String[] { "1", "2" }) {
			if (gbalance.equals(rank) && rest > 0) {
				long mg = BigDecimal.valueOf(rest * 10).divide(price, 0, RoundingMode.UP).longValue();
				goldUsed = Math.min(Math.min(mg, member.gold), rank.equals("1") ? order.getLong("weight") : mg);
				rest -= Math.min(rest, State.worth(goldUsed, price));
			}
			if (mbalance.equals(rank) && rest > 0) {
				cashUsed = Math.min(rest, member.money);
				rest -= cashUsed;
			}
		}
		final long mg = goldUsed;
		final long fen = cashUsed + rest;
		Runnable pay = new Runnable() {
			public void run() {
				member.gold -= mg;
				member.money -= fen;
				try {
					String title = order.getString("title");
					if (mg > 0) {
						member.gold(title, "2", mg, price.toPlainString(), "门店提金");
					}
					if (fen > 0) {
						member.money(title, "1", fen, "门店提金");
					}
					order.put("status", "2");
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		if (rest == 0) {
			pay.run();
			return Req.ok("支付成功").put("ispay", "1");
		}
		State.awaitingPay.put(order.getString("orderid"), pay);
		return Req.ok("").put("ispay", "0").put("orderid", order.getString("orderid")).put("onlinemoney", State.yuan(rest));
	}

	/** The member's shop orders, newest first, one page. */
	public JSONObject get_order(Req req) throws JSONException {
		Member member = req.member();
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject order : orders.values()) {
			if (order.getString("uid").equals(member.uid)) {
				JSONObject info = new JSONObject();
				for (String key : new String[] { "orderid", "title", "thumb", "amount", "adddate", "status", "totalmoney" }) {
					info.put(key, order.getString(key));
				}
				info.put("weight", "" + order.getLong("weight") * order.getLong("amount"));
				mine.add(0, info.put("statustxt", order.getString("status").equals("2") ? "已完成" : "待付款"));
			}
		}
		return Req.ok("").put("infos", SellerApi.page(mine, req));
	}

	private static JSONObject order(Member member, String orderid) throws JSONException {
		for (JSONObject order : orders.values()) {
			if (order.getString("orderid").equals(orderid) && order.getString("uid").equals(member.uid)) {
				if (!order.getString("status").equals("1")) {
					throw new Req.Refused("该订单已支付");
				}
				return order;
			}
		}
		throw new Req.Refused("订单不存在");
	}
}
