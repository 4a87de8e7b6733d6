// Part of the backend stand-in (see Backend): the gold_wyj/* paths (WYJ, worry-free gold). An amount (at least
// ice_wyj_limit, whole hundreds of yuan) buys gold at the price held plus ice_wyj_fee per gram, for one of the
// configuration's ice_wyj_months; at its end the gold has earned ice_wyj_rate (% a year) and the member takes the
// gold into the vault or its worth in money.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Plans.Plan;

public class GoldWyjApi {

	/** What an amount buys and until when: amount (the cash account, fen), weight (g), enddate. */
	public JSONObject confirm_order(Req req) throws JSONException {
		Member member = req.member();
		long fen = Plans.amount(req.p("money"), Plans.config("ice_wyj_limit"), 0);
		int month = Plans.month("ice_wyj_months", req.p("month"));
		long mg = Plans.buys(fen, State.price, Plans.config("ice_wyj_fee"));
		return Req.ok("").put("amount", "" + member.money).put("weight", State.grams(mg))
				.put("enddate", Plans.endDate(month));
	}

	/** Makes the order and pays it, from the cash account when balance is "1" (as far as it goes), the rest online. */
	public JSONObject add_order(Req req) throws JSONException {
		final Member member = req.member();
		member.checkPayment(req.p("payment"));
		final long fen = Plans.amount(req.p("money"), Plans.config("ice_wyj_limit"), 0);
		final Plan plan = Plans.add("wyj", member, Plans.month("ice_wyj_months", req.p("month")));
		plan.status = "1";
		plan.name = plan.month + "个月期";
		plan.money = fen;
		return Plans.pay(member, plan.orderid, fen, req.opt("balance").equals("1"), new Runnable() {
			public void run() {
				plan.weight = Plans.buys(fen, plan.price, Plans.config("ice_wyj_fee"));
				member.money -= fen;
				member.money("购买无忧金", "1", fen, "无忧金");
				member.wyj += plan.weight;
				member.gold("购买无忧金", "1", plan.weight, plan.price.toPlainString(), "无忧金");
				plan.status = "2";
				plan.adddate = State.now();
				plan.enddate = Plans.endDate(plan.month);
			}
		});
	}

	/** The member's paid orders, a page at a time (money in fen, weight in mg). */
	public JSONObject get_order(Req req) throws JSONException {
		JSONArray infos = new JSONArray();
		for (Plan plan : Plans.page("wyj", req.member(), req, "1")) {
			infos.put(State.json("orderid", plan.orderid, "name", plan.name, "adddate", plan.adddate, "enddate",
					plan.enddate, "doneorder", plan.doneorder, "status", plan.status, "number", plan.number, "month",
					"" + plan.month, "money", "" + plan.money, "weight", "" + plan.weight));
		}
		return Req.ok("").put("infos", infos);
	}

	/** The gold a finished order gives (g). */
	public JSONObject done_weight(Req req) throws JSONException {
		Plan plan = Plans.find("wyj", req.member(), req.p("orderid"));
		Plans.ready(plan);
		return Req.ok("").put("weight", State.grams(plan.weight));
	}

	public JSONObject done_weight_submit(Req req) {
		Member member = req.member();
		Plans.settleGold(member, Plans.find("wyj", member, req.p("orderid")), "无忧金");
		return Req.ok("黄金已转入金库");
	}

	/** The money a finished order gives: weight (g), payprice (the price held, yuan per gram), total (yuan). */
	public JSONObject done_money(Req req) throws JSONException {
		Plan plan = Plans.find("wyj", req.member(), req.p("orderid"));
		Plans.ready(plan);
		return Req.ok("").put("weight", State.grams(plan.weight)).put("payprice", Plans.price())
				.put("total", State.yuan(State.worth(plan.weight, State.price)));
	}

	/** Sells the order's gold at payprice, refused when the price held has moved since done_money. */
	public JSONObject done_money_submit(Req req) {
		Member member = req.member();
		Plan plan = Plans.find("wyj", member, req.p("orderid"));
		Plans.ready(plan);
		if (!req.p("payprice").equals(Plans.price())) {
			return Req.fail("金价已变动，请重新确认");
		}
		Plans.settleMoney(member, plan, "无忧金");
		return Req.ok("结算金额已转入现金账户");
	}
}
