// Part of the backend stand-in (see Backend): the trade/* paths, read from the member's ledgers.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeApi {

	/** The money ledger, all of it or one type (4 top-ups, 5 withdrawals). */
	public JSONObject get_trade_money(Req req) throws JSONException {
		JSONArray infos = new JSONArray();
		for (JSONObject entry : req.member().moneyLog) {
			if (req.opt("type").isEmpty() || req.opt("type").equals(entry.getString("type"))) {
				infos.put(entry);
			}
		}
		return Req.ok("").put("infos", infos);
	}

	public JSONObject get_trade_gold(Req req) throws JSONException {
		return Req.ok("").put("infos", new JSONArray(req.member().goldLog));
	}

	public JSONObject get_profit(Req req) throws JSONException {
		return Req.ok("").put("infos", new JSONArray(req.member().profitLog));
	}

	/** The steps of a withdrawal (a money ledger entry of type 5): status, adddate, verifydate, paydate, arrivaldate. */
	public JSONObject withdraw_detail(Req req) throws JSONException {
		for (JSONObject entry : req.member().moneyLog) {
			if (entry.getString("type").equals("5") && entry.getString("payid").equals(req.p("tradeid"))) {
				JSONObject info = new JSONObject();
				for (String key : new String[] { "status", "adddate", "verifydate", "paydate", "arrivaldate" }) {
					info.put(key, entry.optString(key));
				}
				return Req.ok("").put("info", info);
			}
		}
		return Req.fail("提现记录不存在");
	}

	/** One member's interest for the day, in fen: the worth at the held price of the gold in each product times the
	 *  product's yearly rate (index.json configs) / 365. It becomes profit ("yesterday's income"), is added to
	 *  totalprofit and, when not 0, to the income ledger, whose progress is each day's share of the largest day. */
	public static synchronized long settle(Member member) throws JSONException {
		JSONObject configs = State.seed("index").getJSONObject("configs");
		// 金生金的利率按订单类别定，这里的持仓不分类别，按第一类计
		long fen = interest(member.sbm, configs.getString("ice_sbm_rate"))
				+ interest(member.wyj, configs.getString("ice_wyj_rate"))
				+ interest(member.jgj, configs.getString("ice_jgj_rate"))
				+ interest(member.jsj, configs.getJSONArray("ice_jsj_cate").getJSONObject(0).getString("rate"));
		member.profit = fen;
		if (fen == 0) {
			return 0;
		}
		member.totalprofit += fen;
		member.profitLog.add(0, State.json("money", String.valueOf(fen), "adddate", State.now().substring(0, 10)));
		long most = 0;
		for (JSONObject entry : member.profitLog) {
			most = Math.max(most, entry.getLong("money"));
		}
		for (JSONObject entry : member.profitLog) {
			entry.put("progress", BigDecimal.valueOf(entry.getLong("money")).divide(BigDecimal.valueOf(most), 3,
					RoundingMode.HALF_UP).toPlainString());
		}
		return fen;
	}

	/** A day's interest (fen) on mg of gold at a yearly rate in percent. */
	private static long interest(long mg, String rate) {
		return BigDecimal.valueOf(State.worth(mg, State.price)).multiply(new BigDecimal(rate))
				.divide(BigDecimal.valueOf(36500), 0, RoundingMode.HALF_UP).longValue();
	}
}
