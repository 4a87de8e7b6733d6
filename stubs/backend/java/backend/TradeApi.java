// Part of the backend stand-in (see Backend): the trade/* paths, read from the member's ledgers.
package backend;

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
}
