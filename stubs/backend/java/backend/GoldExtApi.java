// Part of the backend stand-in (see Backend): the gold_ext/* paths: gold bars of 10, 20, 50 and 100 g taken out of the
// vault and sent by courier. The member pays the transport and the insurance (seed backend/shops.json), from the cash
// account or online; the bars leave the vault once the order is paid.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldExtApi {

	private static final String[] BARS = { "10", "20", "50", "100" };
	/** orders, oldest first: orderid, uid, gold {"10".."100": counts}, weight (mg), money (fen), ispay, addressid, adddate */
	public static final List<JSONObject> orders = new ArrayList<JSONObject>();

	/** An order for the bars counted in gold ("n10|n20|n50|n100"), with its fees (yuan). */
	public JSONObject add_order(Req req) throws JSONException {
		Member member = req.member();
		String[] counts = req.p("gold").split("\\|");
		if (counts.length != BARS.length) {
			return Req.fail("提金数量不正确");
		}
		JSONObject gold = new JSONObject();
		long mg = 0;
		for (int i = 0; i < BARS.length; i++) {
			int count;
			try {
				count = Integer.parseInt(counts[i]);
			} catch (NumberFormatException e) {
				return Req.fail("提金数量不正确");
			}
			if (count < 0 || count > 99) {
				return Req.fail("提金数量不正确");
			}
			gold.put(BARS[i], String.valueOf(count));
			mg += count * Long.parseLong(BARS[i]) * 1000;
		}
		if (mg == 0) {
			return Req.fail("请选择提取克重");
		}
		if (mg > member.gold) {
			return Req.fail("金库克重不足");
		}
		JSONObject seed = State.seed("shops");
		long transport = seed.getLong("ext_transport");
		long insurance = new BigDecimal(State.worth(mg, State.price)).multiply(new BigDecimal(seed.getString("ext_insurance_rate")))
				.setScale(0, RoundingMode.HALF_UP).longValue();
		JSONObject order = State.json("orderid", State.nextId(), "uid", member.uid, "gold", gold, "weight", "" + mg,
				"money", "" + (transport + insurance), "ispay", "0", "adddate", State.now());
		orders.add(order);
		return Req.ok("").put("orderid", order.getString("orderid")).put("transport", State.yuan(transport))
				.put("insurance", State.yuan(insurance)).put("totalmoney", State.yuan(transport + insurance))
				.put("balancemoney", State.yuan(member.money));
	}

	/** Pays an order to the chosen address: from the cash account when balance is 1 and it holds enough (ispay 1),
	 *  otherwise the rest is left to the online payment (ispay 0, onlinemoney in yuan). */
	public JSONObject pay_order(Req req) throws JSONException {
		final Member member = req.member();
		member.checkPayment(req.p("payment"));
		final JSONObject order = order(member, req.p("orderid"));
		JSONObject address = null;
		for (JSONObject each : member.addresses) {
			if (each.optString("id").equals(req.opt("addressid"))) {
				address = each;
			}
		}
		if (address == null) {
			return Req.fail("请选择收货地址");
		}
		final long mg = order.getLong("weight");
		if (mg > member.gold) {
			return Req.fail("金库克重不足");
		}
		order.put("addressid", address.getString("id"));
		final long fen = order.getLong("money");
		Runnable pay = new Runnable() {
			public void run() {
				member.money -= fen;
				member.gold -= mg;
				member.money("提金运费及保险费", "1", fen, "线上提金");
				member.gold("线上提金", "2", mg, State.price.toPlainString(), "线上提金");
				try {
					order.put("ispay", "1");
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		long fromBalance = req.p("balance").equals("1") ? Math.min(member.money, fen) : 0;
		if (fromBalance == fen) {
			pay.run();
			return Req.ok("支付成功").put("ispay", "1").put("onlinemoney", "0.00").put("orderid", order.getString("orderid"));
		}
		State.awaitingPay.put(order.getString("orderid"), pay);
		return Req.ok("").put("ispay", "0").put("onlinemoney", State.yuan(fen - fromBalance))
				.put("orderid", order.getString("orderid"));
	}

	/** The member's paid orders, newest first, one page. */
	public JSONObject get_order(Req req) throws JSONException {
		Member member = req.member();
		List<JSONObject> paid = new ArrayList<JSONObject>();
		for (JSONObject order : orders) {
			if (order.getString("uid").equals(member.uid) && order.getString("ispay").equals("1")) {
				paid.add(0, State.json("orderid", order.getString("orderid"), "adddate", order.getString("adddate"),
						"weight", order.getString("weight"), "money", order.getString("money"), "gold", order.getJSONObject("gold")));
			}
		}
		return Req.ok("").put("infos", SellerApi.page(paid, req));
	}

	private static JSONObject order(Member member, String orderid) throws JSONException {
		for (JSONObject order : orders) {
			if (order.getString("orderid").equals(orderid) && order.getString("uid").equals(member.uid)) {
				if (order.getString("ispay").equals("1")) {
					throw new Req.Refused("订单已支付");
				}
				return order;
			}
		}
		throw new Req.Refused("订单不存在");
	}
}
