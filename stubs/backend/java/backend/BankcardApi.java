// Part of the backend stand-in (see Backend): the bankcard/* paths. Binding a card takes three steps: add_bank_1 names
// the bank of a card number (seed backend/banks.json), add_bank_2 takes the holder's data and sends an SMS code to the
// card's phone, add_bank_3 checks the code and binds the card (it also sets the member's real name); add_bank_4 then
// sets the payment password when the member has none.
package backend;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankcardApi {

	/** binding requests waiting for their SMS code, by request id */
	private final Map<String, JSONObject> requests = new HashMap<String, JSONObject>();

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

	/** Step 1: the bank a card number belongs to. */
	public JSONObject add_bank_1(Req req) throws JSONException {
		Member member = req.member();
		if (member.card != null) {
			return Req.fail("只能添加一张银行卡");
		}
		JSONObject bank = bankOf(req.p("cardnum"));
		return Req.ok("").put("bankname", bank.getString("bankname")).put("bankcode", bank.getString("bankcode"));
	}

	/** Step 2: the holder's name, ID card and the card's phone; sends the SMS code and returns the request id. */
	public JSONObject add_bank_2(Req req) throws JSONException {
		Member member = req.member();
		if (member.card != null) {
			return Req.fail("只能添加一张银行卡");
		}
		String cardnum = req.p("cardnum");
		if (!bankOf(cardnum).getString("bankcode").equals(req.p("bankcode"))) {
			return Req.fail("银行卡信息有误");
		}
		String realname = req.p("realname");
		String idcard = req.p("idcard");
		String mobile = req.p("mobile");
		if (!idcard.matches("\\d{17}[\\dXx]")) {
			return Req.fail("身份证号格式错误");
		}
		if (!mobile.matches("1\\d{10}")) {
			return Req.fail("手机号格式错误");
		}
		if (!member.realname.isEmpty() && (!member.realname.equals(realname) || !member.idcard.equalsIgnoreCase(idcard))) {
			return Req.fail("持卡人须与账户实名信息一致");
		}
		String requestid = State.nextId();
		requests.put(requestid, State.json("uid", member.uid, "bankcode", req.p("bankcode"), "bankname", req.p("bankname"),
				"cardnum", cardnum, "realname", realname, "idcard", idcard, "mobile", mobile));
		State.sendSms(requestid);
		return Req.ok("验证码已发送").put("requestid", requestid);
	}

	/** Sends the code of a binding request again. */
	public JSONObject get_validatecode(Req req) throws JSONException {
		request(req);
		State.sendSms(req.p("requestid"));
		return Req.ok("验证码已发送");
	}

	/** Step 3: checks the code and binds the card; ispayment tells whether the member has a payment password. */
	public JSONObject add_bank_3(Req req) throws JSONException {
		Member member = req.member();
		JSONObject request = request(req);
		State.checkSms(req.p("requestid"), req.p("smscode"));
		requests.remove(req.p("requestid"));
		member.card = State.json("id", State.nextId(), "bankcode", request.getString("bankcode"),
				"bankname", request.getString("bankname"), "cardnum", request.getString("cardnum"),
				"mobile", request.getString("mobile"));
		member.realname = request.getString("realname");
		member.idcard = request.getString("idcard");
		return Req.ok("绑定成功").put("ispayment", member.payment.isEmpty() ? "0" : "1");
	}

	/** Step 4: the payment password of a member who bound a card and has none yet. */
	public JSONObject add_bank_4(Req req) {
		Member member = req.member();
		String payment = req.p("payment");
		if (member.card == null) {
			return Req.fail("请先绑定银行卡");
		}
		if (!member.payment.isEmpty()) {
			return Req.fail("支付密码已设置");
		}
		if (!payment.matches("\\d{6}")) {
			return Req.fail("支付密码须为6位数字");
		}
		member.payment = payment;
		return Req.ok("设置成功");
	}

	/** The member's bound cards (one at most). */
	public JSONObject get_bankcard(Req req) throws JSONException {
		Member member = req.member();
		JSONArray bankcards = new JSONArray();
		if (member.card != null) {
			bankcards.put(State.json("id", member.card.getString("id"), "bankcode", member.card.getString("bankcode"),
					"bankname", member.card.getString("bankname"), "cardnum", member.card.getString("cardnum")));
		}
		return Req.ok("").put("bankcards", bankcards);
	}

	/** The banks whose cards can be bound. */
	public JSONObject get_banks(Req req) throws JSONException {
		JSONArray banks = new JSONArray();
		JSONArray seed = State.seed("banks").getJSONArray("banks");
		for (int i = 0; i < seed.length(); i++) {
			banks.put(State.json("bankcode", seed.getJSONObject(i).getString("bankcode"),
					"bankname", seed.getJSONObject(i).getString("bankname")));
		}
		return Req.ok("").put("banks", banks);
	}

	/** The supported bank whose card numbers start as cardnum does. */
	private static JSONObject bankOf(String cardnum) throws JSONException {
		if (!cardnum.matches("\\d{16,19}")) {
			throw new Req.Refused("银行卡号格式错误");
		}
		JSONArray banks = State.seed("banks").getJSONArray("banks");
		for (int i = 0; i < banks.length(); i++) {
			JSONArray bins = banks.getJSONObject(i).getJSONArray("bins");
			for (int j = 0; j < bins.length(); j++) {
				if (cardnum.startsWith(bins.getString(j))) {
					return banks.getJSONObject(i);
				}
			}
		}
		throw new Req.Refused("暂不支持该银行的银行卡");
	}

	/** The member's binding request named by requestid. */
	private JSONObject request(Req req) throws JSONException {
		JSONObject request = requests.get(req.p("requestid"));
		if (request == null || !request.getString("uid").equals(req.member().uid)) {
			throw new Req.Refused("绑卡请求已失效，请重新提交");
		}
		return request;
	}
}
