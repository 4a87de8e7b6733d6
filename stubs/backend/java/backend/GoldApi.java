// Part of the backend stand-in (see Backend): the gold/* paths (current gold in the vault), and the buying, paying
// and selling that gold_sbm/* (GoldSbmApi) shares with them. Prices come from State.price, fees from the
// configuration of the seed index.json (fen per gram), balances from the member.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldApi {

	/** A product a member keeps gold in: its balance, its fees, its name in the ledgers and what it cost. */
	static abstract class Product {
		final String ptname;
		/** mg bought here and not yet sold, and what they cost (fen), per member */
		private final Map<Member, long[]> held = new WeakHashMap<Member, long[]>();

		Product(String ptname) {
			this.ptname = ptname;
		}

		abstract long get(Member member);

		abstract void add(Member member, long mg);

		/** fen per gram added to the price when buying */
		abstract long buyFee();

		/** fen per gram taken from the proceeds when selling */
		abstract long sellFee();

		long[] held(Member member) {
			if (!held.containsKey(member)) {
				held.put(member, new long[2]);
			}
			return held.get(member);
		}

		/** avgprice (fen per gram), nowvalue and yingkui (fen) of the member's gold here, at the price held */
		JSONObject account(Member member) throws JSONException {
			long[] held = held(member);
			long mg = get(member);
			long now = State.worth(mg, State.price);
			long avg = held[0] > 0 ? held[1] * 1000 / held[0] : State.price.movePointRight(2).longValue();
			long cost = held[0] > 0 ? BigDecimal.valueOf(held[1]).multiply(BigDecimal.valueOf(mg))
					.divide(BigDecimal.valueOf(held[0]), 0, RoundingMode.HALF_UP).longValue() : now;
			return Req.ok("").put("avgprice", "" + avg).put("nowvalue", "" + now).put("yingkui", "" + (now - cost));
		}
	}

	static final Product GOLD = new Product("") {
		long get(Member member) {
			return member.gold;
		}

		void add(Member member, long mg) {
			member.gold += mg;
		}

		long buyFee() {
			return config("ice_gold_fee");
		}

		long sellFee() {
			return 0;
		}
	};

	static final Product SBM = new Product("随便买") {
		long get(Member member) {
			return member.sbm;
		}

		void add(Member member, long mg) {
			member.sbm += mg;
		}

		long buyFee() {
			return 0;
		}

		long sellFee() {
			return config("ice_sell_fee");
		}
	};

	/** A purchase between step 1 (the order) and its payment. */
	static class Order {
		Member member;
		Product product;
		long mg;
		long fen;
		String price;
	}

	private static final Map<String, Order> orders = new HashMap<String, Order>();

	static long config(String name) {
		try {
			return Long.parseLong(State.seed("index").getJSONObject("configs").getString(name));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** fen that mg cost at the price held plus the fee per gram */
	static long cost(long mg, long feePerGram) {
		return State.worth(mg, State.price.add(BigDecimal.valueOf(feePerGram, 2)));
	}

	/** mg that fen buy at the price held plus the fee per gram (cut to whole mg, as the screens show it) */
	static long weight(long fen, long feePerGram) {
		BigDecimal perGram = State.price.movePointRight(2).add(BigDecimal.valueOf(feePerGram));
		return BigDecimal.valueOf(fen).movePointRight(3).divide(perGram, 0, RoundingMode.DOWN).longValue();
	}

	/** Step 1: the order for input_value yuan ("money") or grams ("gram") at the price held. */
	static JSONObject order(Req req, Product product) throws JSONException {
		Member member = req.member();
		String type = req.p("type");
		Order order = new Order();
		order.member = member;
		order.product = product;
		order.price = State.price.setScale(2, RoundingMode.HALF_UP).toPlainString();
		try {
			if (type.equals("money")) {
				order.fen = State.fen(req.p("input_value"));
				order.mg = weight(order.fen, product.buyFee());
			} else if (type.equals("gram")) {
				order.mg = State.mg(req.p("input_value"));
				order.fen = cost(order.mg, product.buyFee());
			} else {
				return Req.fail("买入方式不正确");
			}
		} catch (NumberFormatException e) {
			return Req.fail("请输入正确的数值");
		}
		if (order.mg <= 0 || order.fen <= 0) {
			return Req.fail("买入克重不能为零");
		}
		String orderid = State.nextId();
		orders.put(orderid, order);
		return Req.ok("").put("orderid", orderid).put("totalmoney", "" + order.fen).put("weight", "" + order.mg);
	}

	/** Step 2: pays the order from the cash balance (balance 1) when it covers it; otherwise the rest (or, with
	 *  balance 0, all of it) is to come online, and the purchase waits for it in State.awaitingPay. */
	static JSONObject pay(Req req, Product product) throws JSONException {
		Member member = req.member();
		final String orderid = req.p("orderid");
		final Order order = orders.get(orderid);
		if (order == null || order.member != member || order.product != product) {
			return Req.fail("订单不存在或已支付");
		}
		member.checkPayment(req.p("payment"));
		if (req.opt("balance").equals("1") && member.money >= order.fen) {
			complete(orderid);
			return Req.ok("购买成功").put("ispay", "1");
		}
		long online = req.opt("balance").equals("1") ? order.fen - member.money : order.fen;
		State.awaitingPay.put(orderid, new Runnable() {
			public void run() {
				complete(orderid);
			}
		});
		return Req.ok("余额不足，请在线支付").put("ispay", "0").put("orderid", orderid).put("onlinemoney", State.yuan(online));
	}

	private static void complete(String orderid) {
		Order order = orders.remove(orderid);
		order.member.money -= order.fen;
		order.product.add(order.member, order.mg);
		long[] held = order.product.held(order.member);
		held[0] += order.mg;
		held[1] += order.fen;
		order.member.money("买入黄金", "1", order.fen, order.product.ptname);
		order.member.gold("买入", "1", order.mg, order.price, order.product.ptname);
	}

	/** Sells weight grams at the price held, less the product's fee, into the cash balance. */
	static JSONObject sell(Req req, Product product) throws JSONException {
		Member member = req.member();
		member.checkPayment(req.p("payment"));
		long mg;
		try {
			mg = State.mg(req.p("weight"));
		} catch (NumberFormatException e) {
			return Req.fail("请输入正确的克重");
		}
		if (mg <= 0) {
			return Req.fail("卖出克重不能为零");
		}
		if (mg > product.get(member)) {
			return Req.fail("卖出克重不能大于账户克重");
		}
		long fen = State.worth(mg, State.price) - BigDecimal.valueOf(product.sellFee() * mg)
				.divide(BigDecimal.valueOf(1000), 0, RoundingMode.HALF_UP).longValue();
		if (fen <= 0) {
			return Req.fail("卖出金额不足以支付手续费");
		}
		long[] held = product.held(member);
		long sold = Math.min(mg, held[0]);
		if (sold > 0) {
			held[1] -= held[1] * sold / held[0];
			held[0] -= sold;
		}
		product.add(member, -mg);
		member.money += fen;
		member.money("卖出黄金", "2", fen, product.ptname);
		member.gold("卖出", "2", mg, State.price.setScale(2, RoundingMode.HALF_UP).toPlainString(), product.ptname);
		return Req.ok("卖出成功").put("money", State.yuan(fen));
	}

	public JSONObject buy_gold_1(Req req) throws JSONException {
		return order(req, GOLD);
	}

	public JSONObject buy_gold_2(Req req) throws JSONException {
		return pay(req, GOLD);
	}

	public JSONObject sell_gold(Req req) throws JSONException {
		return sell(req, GOLD);
	}
}
