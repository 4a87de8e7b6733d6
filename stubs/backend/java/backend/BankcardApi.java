// Part of the backend stand-in (see Backend): the bankcard/* paths.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

public class BankcardApi {

	/** The bound card, with the parts of its number that the screens show. */
	public JSONObject ishava_bank(Req req) throws JSONException {
		Member member = req.member();
		if (member.card == null) {
			return Req.fail("未绑定银行卡");
		}
		JSONObject bank = new JSONObject(member.card.toString());
		String cardnum = bank.getString("cardnum");
		bank.put("cardtop", cardnum.substring(0, 4)).put("cardlast", cardnum.substring(cardnum.length() - 4));
		return Req.ok("").put("bank", bank);
	}
}
