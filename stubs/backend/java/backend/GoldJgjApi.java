// Part of the backend stand-in (see Backend): the gold_jgj/* paths (JGJ, the monthly gold plan). A monthly amount
// (500 to 10000 yuan in whole hundreds) buys gold at the price held plus ice_jgj_fee per gram: the first month when
// the order is paid, the others on the 15th of each month from the card, for one of the configuration's
// ice_jgj_months. A raise (at most five times the agreed amount, once a month) counts from the next debit. At its end
// the member takes the gold into the vault or its worth in money.
package backend;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Plans.Plan;

public class GoldJgjApi {

	private static final long MIN = 50000;
	private static final long MAX = 1000000;

	/** What the monthly amount buys and until when: amount (the cash account, fen), weight (g), enddate. */
	public JSONObject confirm_order(Req req) throws JSONException {
		Member member = req.member();
		long fen = Plans.amount(req.p("money"), MIN, MAX);
		int month = Plans.month("ice_jgj_months", req.p("month"));
		long mg = Plans.buys(fen, State.price, Plans.config("ice_jgj_fee"));
		return Req.ok("").put("amount", "" + member.money).put("weight", State.grams(mg))
				.put("enddate", Plans.endDate(month));
	}

	/** Makes the order and pays its first month, from the cash account when balance is "1" (as far as it goes), the
	 *  rest online. */
	public JSONObject add_order(Req req) throws JSONException {
		final Member member = req.member();
		member.checkPayment(req.p("payment"));
		final long fen = Plans.amount(req.p("money"), MIN, MAX);
		final Plan plan = Plans.add("jgj", member, Plans.month("ice_jgj_months", req.p("month")));
		plan.status = "1";
		plan.name = plan.month + "个月定投";
		plan.money = fen;
		plan.agreed = fen;
		return Plans.pay(member, plan.orderid, fen, req.opt("balance").equals("1"), new Runnable() {
			public void run() {
				member.money -= fen;
				member.money("金管家定投", "1", fen, "金管家");
				plan.records.clear();
				for (int i = 0; i < plan.month; i++) {
					String date = LocalDate.now().plusMonths(i).withDayOfMonth(15).toString();
					plan.records.add(State.json("money", "" + fen, "statusname", "待扣款", "weight", "0", "ispay", "0",
							"paydate", date));
				}
				debit(member, plan, plan.records.get(0), LocalDate.now().toString());
				plan.status = "2";
				plan.adddate = State.now();
				plan.enddate = Plans.endDate(plan.month);
			}
		});
	}

	/** One monthly debit: the record's money buys gold at the price held. */
	private static void debit(Member member, Plan plan, JSONObject record, String date) {
		long fen = Long.parseLong(record.optString("money"));
		long mg = Plans.buys(fen, State.price, Plans.config("ice_jgj_fee"));
		try {
			record.put("weight", "" + mg).put("ispay", "1").put("statusname", "已扣款").put("realdate", date);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		plan.weight += mg;
		plan.paid += fen;
		member.jgj += mg;
		member.gold("金管家定投", "1", mg, State.price.toPlainString(), "金管家");
	}

	/** The debits still to come, taken at the price held (the order's end, see Plans.end). */
	static void debitAll(Member member, Plan plan) {
		for (JSONObject record : plan.records) {
			if (record.optString("ispay").equals("0")) {
				debit(member, plan, record, record.optString("paydate"));
			}
		}
	}

	/** The member's paid orders, a page at a time (money: the monthly amount in fen). */
	public JSONObject get_order(Req req) throws JSONException {
		JSONArray infos = new JSONArray();
		for (Plan plan : Plans.page("jgj", req.member(), req, "1")) {
			infos.put(State.json("orderid", plan.orderid, "name", plan.name, "adddate", plan.adddate, "doneorder",
					plan.doneorder, "enddate", plan.enddate, "number", plan.number, "month", "" + plan.month,
					"status", plan.status, "money", "" + plan.money, "increase", plan.increase));
		}
		return Req.ok("").put("infos", infos);
	}

	/** The order's monthly debits, done and to come. */
	public JSONObject get_records(Req req) throws JSONException {
		Plan plan = Plans.find("jgj", req.member(), req.p("orderid"));
		return Req.ok("").put("records", new JSONArray(plan.records));
	}

	/** Raises the monthly amount from the next debit on. */
	public JSONObject increase_order(Req req) {
		Plan plan = Plans.find("jgj", req.member(), req.p("orderid"));
		if (!plan.status.equals("2")) {
			return Req.fail("订单已结束，不能提高额度");
		}
		if (!plan.increase.isEmpty()) {
			return Req.fail("每个月只能调整一次");
		}
		long fen = Plans.amount(req.p("money"), 1, 0);
		if (fen <= plan.money) {
			return Req.fail("新的额度需高于当前每月定投金额");
		}
		if (fen > plan.agreed * 5) {
			return Req.fail("额度提高的范围不大于协议签订额度的五倍");
		}
		String from = LocalDate.now().plusMonths(1).withDayOfMonth(15).toString();
		for (JSONObject record : plan.records) {
			if (record.optString("ispay").equals("0") && record.optString("paydate").compareTo(from) >= 0) {
				try {
					record.put("money", "" + fen);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		plan.money = fen;
		plan.increase = "您已申请将每月定投金额提高至" + State.yuan(fen) + "元，将于" + from + "起生效";
		return Req.ok("申请成功");
	}

	/** The gold a finished order gives (g). */
	public JSONObject done_weight(Req req) throws JSONException {
		Plan plan = Plans.find("jgj", req.member(), req.p("orderid"));
		Plans.ready(plan);
		return Req.ok("").put("weight", State.grams(plan.weight));
	}

	public JSONObject done_weight_submit(Req req) {
		Member member = req.member();
		Plans.settleGold(member, Plans.find("jgj", member, req.p("orderid")), "金管家");
		return Req.ok("黄金已转入金库");
	}

	/** The money a finished order gives: weight (g), current (the price held), avgprice (what a gram cost on
	 *  average), payprice (its worth, yuan) and total (the gain or loss against all paid in, yuan). */
	public JSONObject done_money(Req req) throws JSONException {
		Plan plan = Plans.find("jgj", req.member(), req.p("orderid"));
		Plans.ready(plan);
		long worth = State.worth(plan.weight, State.price);
		return Req.ok("").put("weight", State.grams(plan.weight)).put("current", Plans.price())
				.put("avgprice", State.yuan(plan.paid * 1000 / plan.weight)).put("payprice", State.yuan(worth))
				.put("total", State.yuan(worth - plan.paid));
	}

	/** Sells the order's gold for payprice, refused when the price held has moved since done_money. */
	public JSONObject done_money_submit(Req req) {
		Member member = req.member();
		Plan plan = Plans.find("jgj", member, req.p("orderid"));
		Plans.ready(plan);
		if (!req.p("payprice").equals(State.yuan(State.worth(plan.weight, State.price)))) {
			return Req.fail("金价已变动，请重新确认");
		}
		Plans.settleMoney(member, plan, "金管家");
		return Req.ok("结算金额已转入现金账户");
	}
}
