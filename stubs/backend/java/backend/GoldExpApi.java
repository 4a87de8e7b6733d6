// Part of the backend stand-in (see Backend): the gold_exp/* paths (体验金). A new member is granted experience money
// (the seed gold_exp.json: expmoney in fen, valid for days); it buys gold at the price held and sells it back into
// experience money less ice_sell_fee (fen per gram). Grants, trades and gains are kept per member here.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldExpApi {

	/** One member's experience account besides Member.expmoney and expgold. */
	static class Exp {
		/** experience money granted (fen) */
		long principal;
		/** what the experience gold held cost (fen) */
		long cost;
		/** gains of the sales (fen) */
		long profit;
		/** grants: adddate, money (yuan), enddate */
		List<JSONObject> grants = new ArrayList<JSONObject>();
		/** trades, newest first: typename, money (yuan), adddate, type (1 in, 2 out) */
		List<JSONObject> records = new ArrayList<JSONObject>();
	}

	private static final Map<Member, Exp> accounts = new WeakHashMap<Member, Exp>();

	static Exp of(Member member) {
		if (!accounts.containsKey(member)) {
			accounts.put(member, new Exp());
		}
		return accounts.get(member);
	}

	/** The grant a new member receives (State.addMember). */
	public static void welcome(Member member) {
		try {
			JSONObject seed = State.seed("gold_exp");
			long fen = seed.getLong("expmoney");
			Calendar end = Calendar.getInstance();
			end.add(Calendar.DAY_OF_MONTH, seed.getInt("days"));
			Exp exp = of(member);
			exp.principal += fen;
			exp.grants.add(0, State.json("adddate", State.now(), "money", State.yuan(fen), "enddate",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime())));
			member.expmoney += fen;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String status(JSONObject grant) throws JSONException {
		return State.now().compareTo(grant.getString("enddate")) < 0 ? "体验中" : "已到期";
	}

	/** experience money and gold at the price held, over what was granted (fen) */
	private static long surplus(Member member) {
		return member.expmoney + State.worth(member.expgold, State.price) - of(member).principal;
	}

	public JSONObject index(Req req) throws JSONException {
		Member member = req.member();
		Exp exp = of(member);
		long now = State.worth(member.expgold, State.price);
		long avg = member.expgold > 0 ? exp.cost * 1000 / member.expgold : 0;
		return Req.ok("").put("price", State.price.setScale(2, RoundingMode.HALF_UP).toPlainString())
				.put("expgold", "" + member.expgold).put("expmoney", "" + member.expmoney)
				.put("expprofit", "" + exp.profit).put("avgprice", "" + avg).put("nowvalue", "" + now)
				.put("yingkui", "" + (now - exp.cost)).put("expsurplus", "" + surplus(member));
	}

	/** Buys input_value yuan ("money") or grams ("gram") of gold with experience money at the price held. */
	public JSONObject buy_gold(Req req) throws JSONException {
		Member member = req.member();
		member.checkPayment(req.p("payment"));
		long fen;
		long mg;
		try {
			if (req.p("type").equals("money")) {
				fen = State.fen(req.p("input_value"));
				mg = GoldApi.weight(fen, 0);
			} else {
				mg = State.mg(req.p("input_value"));
				fen = State.worth(mg, State.price);
			}
		} catch (NumberFormatException e) {
			return Req.fail("请输入正确的数值");
		}
		if (mg <= 0 || fen <= 0) {
			return Req.fail("买入克重不能为零");
		}
		if (fen > member.expmoney) {
			return Req.fail("体验金余额不足");
		}
		Exp exp = of(member);
		member.expmoney -= fen;
		member.expgold += mg;
		exp.cost += fen;
		exp.records.add(0, State.json("typename", "买入黄金", "money", State.yuan(fen), "adddate", State.now(), "type", "2"));
		return Req.ok("买入成功");
	}

	/** Sells weight grams of experience gold at the price held, less ice_sell_fee, into experience money. */
	public JSONObject sell_gold(Req req) throws JSONException {
		Member member = req.member();
		member.checkPayment(req.p("payment"));
		long mg;
		try {
			mg = State.mg(req.p("weight"));
		} catch (NumberFormatException e) {
			return Req.fail("请输入正确的克重");
		}
		if (mg <= 0) {
			return Req.fail("请输入正确的克重");
		}
		if (mg > member.expgold) {
			return Req.fail("卖出克重不能大于账户克重");
		}
		long fen = State.worth(mg, State.price) - BigDecimal.valueOf(GoldApi.config("ice_sell_fee") * mg)
				.divide(BigDecimal.valueOf(1000), 0, RoundingMode.HALF_UP).longValue();
		if (fen <= 0) {
			return Req.fail("卖出金额不足以支付手续费");
		}
		Exp exp = of(member);
		long cost = exp.cost * mg / member.expgold;
		exp.cost -= cost;
		member.expgold -= mg;
		member.expmoney += fen;
		exp.profit += fen - cost;
		exp.records.add(0, State.json("typename", "卖出黄金", "money", State.yuan(fen), "adddate", State.now(), "type", "1"));
		return Req.ok("卖出成功");
	}

	public JSONObject get_trade_record(Req req) throws JSONException {
		return Req.ok("").put("infos", new JSONArray(of(req.member()).records));
	}

	/** The grants: adddate, money (yuan), enddate, statustxt. */
	public JSONObject get_money_exp(Req req) throws JSONException {
		JSONArray infos = new JSONArray();
		for (JSONObject grant : of(req.member()).grants) {
			infos.put(new JSONObject(grant.toString()).put("statustxt", status(grant)));
		}
		return Req.ok("").put("infos", infos);
	}

	/** Per grant its period and what the experience account holds over it now (surplus, yuan). */
	public JSONObject get_surplus(Req req) throws JSONException {
		Member member = req.member();
		JSONArray infos = new JSONArray();
		for (JSONObject grant : of(member).grants) {
			infos.put(State.json("adddate", grant.getString("adddate"), "surplus", State.yuan(surplus(member)),
					"enddate", grant.getString("enddate"), "statustxt", status(grant)));
		}
		return Req.ok("").put("infos", infos);
	}
}
