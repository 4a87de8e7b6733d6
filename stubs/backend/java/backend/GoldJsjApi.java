// Part of the backend stand-in (see Backend): the gold_jsj/* paths (JSJ, gold earns gold). A member puts gold of the
// vault into a 6, 12, 24 or 36-month order (the configuration's ice_jsj_cate[0..3] gives each its type and yearly
// rate); what the vault lacks is bought at the price held, from the cash account or paid online.
package backend;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Plans.Plan;

public class GoldJsjApi {

	private static final int[] MONTHS = { 6, 12, 24, 36 };
	/** Opens an order (unpaid until gold_jsj/pay_order). */
	public JSONObject add_order(Req req) throws JSONException {
		Member member = req.member();
		long mg;
		try {
			mg = State.mg(req.p("weight"));
		} catch (NumberFormatException e) {
			throw new Req.Refused("请输入正确的克重");
		}
		JSONArray cates = Plans.configs().getJSONArray("ice_jsj_cate");
		int index = -1;
		for (int i = 0; i < Math.min(cates.length(), MONTHS.length); i++) {
			if (cates.getJSONObject(i).getString("type").equals(req.p("type"))) {
				index = i;
			}
		}
		if (index < 0) {
			throw new Req.Refused("产品不存在");
		}
		long limit = Plans.config("ice_jsj_limit");
		if (mg < limit) {
			throw new Req.Refused("转入克重不能小于" + State.grams(limit) + "克");
		}
		Plan plan = Plans.add("jsj", member, MONTHS[index]);
		plan.status = "0";
		plan.name = plan.month + "个月期";
		plan.type = req.p("type");
		plan.rate = new BigDecimal(cates.getJSONObject(index).getString("rate"));
		plan.weight = mg;
		plan.profit = Plans.earns(mg, plan.rate, plan.month);
		plan.worker = req.opt("mobile");
		long lacking = Math.max(0, mg - member.gold);
		return Req.ok("").put("name", plan.name).put("weight", State.grams(mg)).put("month", "" + plan.month)
				.put("enddate", plan.enddate).put("profit", State.grams(plan.profit)).put("current", Plans.price())
				.put("orderid", plan.orderid).put("limitmoney", "" + State.worth(lacking, plan.price))
				.put("balancemoney", "" + member.money);
	}

	/** Pays an order: the vault's gold goes in; what it lacks is bought, from the cash account when balance is "1"
	 *  (as far as it goes), the rest online. */
	public JSONObject pay_order(Req req) throws JSONException {
		final Member member = req.member();
		member.checkPayment(req.p("payment"));
		final Plan plan = Plans.find("jsj", member, req.p("orderid"));
		if (!plan.status.equals("0")) {
			return Req.fail("订单已支付");
		}
		long lacking = Math.max(0, plan.weight - member.gold);
		return Plans.pay(member, plan.orderid, State.worth(lacking, plan.price), req.opt("balance").equals("1"),
				new Runnable() {
					public void run() {
						long lacking = Math.max(0, plan.weight - member.gold);
						if (lacking > 0) {
							long fen = State.worth(lacking, plan.price);
							member.money -= fen;
							member.money("金生金买金", "1", fen, "金生金");
							member.gold += lacking;
							member.gold("金生金买金", "1", lacking, plan.price.toPlainString(), "金生金");
						}
						member.gold -= plan.weight;
						member.jsj += plan.weight;
						member.gold("转入金生金", "2", plan.weight, plan.price.toPlainString(), "金生金");
						plan.status = "1";
						plan.adddate = State.now();
						plan.enddate = Plans.endDate(plan.month);
					}
				});
	}

	/** The member's paid orders, a page at a time (weight and profit in mg). */
	public JSONObject get_order(Req req) throws JSONException {
		JSONArray infos = new JSONArray();
		for (Plan plan : Plans.page("jsj", req.member(), req, "0")) {
			infos.put(State.json("orderid", plan.orderid, "name", plan.name, "adddate", plan.adddate, "enddate",
					plan.enddate, "number", plan.number, "month", "" + plan.month, "status", plan.status, "profit",
					"" + plan.profit, "weight", "" + plan.weight));
		}
		return Req.ok("").put("infos", infos);
	}
}
