// Part of the backend stand-in (see Backend): the gold_sbm/* paths (随便买), bought at the price held without a fee and
// sold less the configured ice_sell_fee (fen per gram); the order, payment and ledgers are GoldApi's.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldSbmApi {

	public JSONObject buy_gold_1(Req req) throws JSONException {
		return GoldApi.order(req, GoldApi.SBM);
	}

	public JSONObject buy_gold_2(Req req) throws JSONException {
		return GoldApi.pay(req, GoldApi.SBM);
	}

	public JSONObject sell_gold(Req req) throws JSONException {
		return GoldApi.sell(req, GoldApi.SBM);
	}
}
