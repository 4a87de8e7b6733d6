// Part of the backend stand-in (see Backend): the plan orders of JSJ (gold earns gold), WYJ (worry-free gold) and
// JGJ (monthly gold plan), kept per member, with the rules their paths share: the configuration's rates, fees and
// months, end dates, weights bought, and what happens when an order reaches its end.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plans {

	/** One plan order. Money in fen, weights in mg. */
	public static class Plan {
		public String kind;
		public String orderid;
		public String uid;
		public String number;
		public String name;
		/** jsj: 0 unpaid, 1 running, 2 finished; wyj and jgj: 1 unpaid, 2 running, 3 finished */
		public String status;
		/** "1" while a finished wyj or jgj order waits to be settled (gold or money) */
		public String doneorder = "0";
		public int month;
		public String adddate = "";
		public String enddate = "";
		/** the price of the order (yuan per gram) */
		public BigDecimal price;
		/** jsj: its product type and yearly rate (%) */
		public String type;
		public BigDecimal rate;
		/** wyj: the amount paid; jgj: the monthly amount */
		public long money;
		/** jgj: the monthly amount agreed when the order was made (the raise cap is five times it) */
		public long agreed;
		/** jgj: all that was paid in */
		public long paid;
		/** the gold the order holds (jsj: put in; wyj, jgj: bought) */
		public long weight;
		/** the gold the order earns (jsj, wyj) */
		public long profit;
		/** jgj: the notice of a raise asked for this month, "" when none */
		public String increase = "";
		/** jgj: the monthly debits (money, statusname, weight, ispay, paydate or realdate) */
		public List<JSONObject> records = new ArrayList<JSONObject>();
		/** the work number (an employee's mobile) given with the order */
		public String worker = "";
	}

	public static final List<Plan> orders = new ArrayList<Plan>();

	public static Plan add(String kind, Member member, int month) {
		Plan plan = new Plan();
		plan.kind = kind;
		plan.orderid = State.nextId();
		plan.uid = member.uid;
		plan.number = kind.toUpperCase() + LocalDate.now().toString().replace("-", "") + plan.orderid;
		plan.month = month;
		plan.price = State.price;
		plan.adddate = State.now();
		plan.enddate = endDate(month);
		orders.add(0, plan);
		return plan;
	}

	/** The member's order of this kind, refused when there is none. */
	public static Plan find(String kind, Member member, String orderid) {
		for (Plan plan : orders) {
			if (plan.kind.equals(kind) && plan.uid.equals(member.uid) && plan.orderid.equals(orderid)) {
				return plan;
			}
		}
		throw new Req.Refused("订单不存在");
	}

	/** A page of the member's paid orders of this kind, newest first. */
	public static List<Plan> page(String kind, Member member, Req req, String unpaid) {
		int page = Integer.parseInt(req.p("page"));
		int size = Integer.parseInt(req.p("pagesize"));
		List<Plan> all = new ArrayList<Plan>();
		for (Plan plan : orders) {
			if (plan.kind.equals(kind) && plan.uid.equals(member.uid) && !plan.status.equals(unpaid)) {
				all.add(plan);
			}
		}
		int from = Math.min((page - 1) * size, all.size());
		return all.subList(from, Math.min(from + size, all.size()));
	}

	public static String endDate(int months) {
		return LocalDate.now().plusMonths(months).toString();
	}

	public static JSONObject configs() {
		try {
			return State.seed("index").getJSONObject("configs");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A configuration value in fen or mg (a whole number). */
	public static long config(String name) {
		return Long.parseLong(configs().optString(name, "0"));
	}

	/** The months a plan may run ("ice_wyj_months" or "ice_jgj_months"); refused when month is not one of them. */
	public static int month(String list, String month) throws JSONException {
		JSONArray months = configs().getJSONArray(list);
		for (int i = 0; i < months.length(); i++) {
			if (months.getJSONObject(i).getString("month").equals(month)) {
				return Integer.parseInt(month);
			}
		}
		throw new Req.Refused("投资期限不正确");
	}

	/** A plan amount in yuan as typed: a whole number of hundreds, at least min fen (and at most max fen, 0 = none). */
	public static long amount(String yuan, long min, long max) {
		long fen;
		try {
			fen = State.fen(yuan);
		} catch (NumberFormatException e) {
			throw new Req.Refused("请输入正确的金额");
		}
		if (fen < min || (max > 0 && fen > max)) {
			throw new Req.Refused("定投金额不能在范围之外");
		}
		if (fen % 10000 != 0) {
			throw new Req.Refused("定投金额需为100的整数倍");
		}
		return fen;
	}

	/** mg of gold that fen buy at the price plus a fee (fen per gram), rounded down. */
	public static long buys(long fen, BigDecimal price, long feePerGram) {
		BigDecimal perGram = price.movePointRight(2).add(BigDecimal.valueOf(feePerGram));
		return BigDecimal.valueOf(fen).movePointRight(3).divide(perGram, 0, RoundingMode.DOWN).longValue();
	}

	/** mg that mg earn at a yearly rate (%) over months, rounded down. */
	public static long earns(long mg, BigDecimal rate, int months) {
		return BigDecimal.valueOf(mg).multiply(rate).multiply(BigDecimal.valueOf(months))
				.divide(BigDecimal.valueOf(1200), 0, RoundingMode.DOWN).longValue();
	}

	/** Pays fen for an order: from the cash account when useBalance (as far as it goes), the rest online (the app then
	 *  calls account/recharge_paygold, which brings the rest into the cash account and runs done). */
	public static JSONObject pay(Member member, String orderid, long fen, boolean useBalance, Runnable done)
			throws JSONException {
		long rest = fen - (useBalance ? Math.min(member.money, fen) : 0);
		if (rest <= 0) {
			done.run();
			return Req.ok("支付成功").put("ispay", "1");
		}
		State.awaitingPay.put(orderid, done);
		return Req.ok("请在线支付").put("ispay", "0").put("orderid", orderid).put("onlinemoney", State.yuan(rest));
	}

	/** Moves an order to its end, as the months passing would (the user cannot wait months): a jsj order gives its
	 *  gold and earnings back to the vault; a wyj order earns its gold; a jgj order takes its remaining monthly debits
	 *  from the card at the price held. Finished wyj and jgj orders then wait to be settled. */
	public static void end(String orderid) {
		for (Plan plan : orders) {
			if (plan.orderid.equals(orderid)) {
				Member member = State.members.get(plan.uid);
				plan.enddate = LocalDate.now().toString();
				if (plan.kind.equals("jsj")) {
					member.jsj -= plan.weight;
					member.gold += plan.weight + plan.profit;
					member.gold("金生金到期", "1", plan.weight + plan.profit, plan.price.toPlainString(), plan.name);
					plan.status = "2";
				} else if (plan.kind.equals("wyj")) {
					plan.profit = earns(plan.weight, new BigDecimal(configs().optString("ice_wyj_rate")), plan.month);
					plan.weight += plan.profit;
					member.wyj += plan.profit;
					plan.status = "3";
					plan.doneorder = "1";
				} else {
					GoldJgjApi.debitAll(member, plan);
					plan.status = "3";
					plan.doneorder = "1";
					plan.increase = "";
				}
				return;
			}
		}
		throw new IllegalArgumentException("no order " + orderid);
	}

	/** Settles a finished wyj or jgj order: its gold into the vault. */
	public static void settleGold(Member member, Plan plan, String ptname) {
		ready(plan);
		if (plan.kind.equals("wyj")) {
			member.wyj -= plan.weight;
		} else {
			member.jgj -= plan.weight;
		}
		member.gold += plan.weight;
		member.gold(ptname + "提取黄金", "1", plan.weight, State.price.toPlainString(), ptname);
		plan.doneorder = "0";
	}

	/** Settles a finished wyj or jgj order: its gold sold at the price held, the money into the cash account. */
	public static void settleMoney(Member member, Plan plan, String ptname) {
		ready(plan);
		long fen = State.worth(plan.weight, State.price);
		if (plan.kind.equals("wyj")) {
			member.wyj -= plan.weight;
		} else {
			member.jgj -= plan.weight;
		}
		member.gold(ptname + "卖出黄金", "3", plan.weight, State.price.toPlainString(), ptname);
		member.money += fen;
		member.money(ptname + "到期结算", "2", fen, ptname);
		plan.doneorder = "0";
	}

	/** Refuses an order that is not waiting to be settled. */
	public static void ready(Plan plan) {
		if (!plan.doneorder.equals("1")) {
			throw new Req.Refused(plan.status.equals("3") ? "订单已结算" : "订单未到期，不能结算");
		}
	}

	/** The price held, as the app shows it (yuan per gram, two places). */
	public static String price() {
		return State.price.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
