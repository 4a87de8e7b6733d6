// Part of the backend stand-in (see Backend): the gold_line/* paths: gold taken out of the vault at a shop. The member
// gets a pick-up code (with its bar and QR code pictures) and sets the weight; the shop confirms the code on its own
// till, which is outside the app (here: confirm, called by a test); then the member pays with the payment password
// and the weight leaves the vault.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldLineApi {

	/** pick-up codes: paycode, uid, weight (mg), ispay ("1" once the shop confirmed), seller, done ("1" once paid) */
	static final Map<String, JSONObject> codes = new LinkedHashMap<String, JSONObject>();
	private static final Random random = new Random();

	/** A new pick-up code for the member. */
	public JSONObject add_order(Req req) throws JSONException {
		Member member = req.member();
		String paycode = code(codes);
		codes.put(paycode, State.json("paycode", paycode, "uid", member.uid, "weight", "0", "ispay", "0", "seller", "",
				"done", "0", "adddate", State.now()));
		return Req.ok("").put("paycode", paycode).put("barcode", Backend.file("barcode_" + paycode + ".png"))
				.put("qrcode", Backend.file("qrcode_" + paycode + ".png"));
	}

	/** Sets the weight (grams) to take out with a code. */
	public JSONObject update_order(Req req) throws JSONException {
		Member member = req.member();
		JSONObject code = code(member, req.p("paycode"));
		long mg;
		try {
			mg = State.mg(req.p("weight"));
		} catch (NumberFormatException e) {
			return Req.fail("请输入正确的克重");
		}
		if (mg <= 0) {
			return Req.fail("请输入正确的克重");
		}
		if (mg > member.gold) {
			return Req.fail("金库克重不足");
		}
		if (!code.getString("weight").equals("0")) {
			return Req.fail("您已经设置过黄金克重");
		}
		code.put("weight", "" + mg);
		return Req.ok("设置成功");
	}

	/** Whether the shop has confirmed the code yet (ispay), the shop, and the weight in grams. */
	public JSONObject get_order(Req req) throws JSONException {
		JSONObject code = code(req.member(), req.p("paycode"));
		return Req.ok("").put("ispay", code.getString("ispay")).put("seller", code.getString("seller"))
				.put("weight", State.grams(code.getLong("weight")));
	}

	/** Takes the weight out of the vault once the shop has confirmed the code. */
	public JSONObject pay_order(Req req) throws JSONException {
		Member member = req.member();
		JSONObject code = code(member, req.p("paycode"));
		member.checkPayment(req.p("payment"));
		if (!code.getString("ispay").equals("1")) {
			return Req.fail("商家尚未确认提金码");
		}
		if (code.getString("done").equals("1")) {
			return Req.fail("该提金码已使用");
		}
		long mg = code.getLong("weight");
		if (mg > member.gold) {
			return Req.fail("金库克重不足");
		}
		member.gold -= mg;
		member.gold("线下提金", "2", mg, State.price.toPlainString(), code.getString("seller"));
		code.put("done", "1");
		return Req.ok("提金成功");
	}

	/** The shop's side (its till, outside the app): confirms a code whose weight is set, as shop sid. */
	public static void confirm(String paycode, String sid) throws JSONException {
		synchronized (State.class) {
			JSONObject code = codes.get(paycode);
			if (code == null || code.getString("weight").equals("0")) {
				throw new Req.Refused("提金码无效");
			}
			JSONObject shop = SellerApi.shop(sid);
			code.put("ispay", "1").put("seller", shop.getString("company") + " " + shop.getString("address"));
		}
	}

	private static JSONObject code(Member member, String paycode) {
		JSONObject code = codes.get(paycode);
		if (code == null || !code.optString("uid").equals(member.uid)) {
			throw new Req.Refused("提金码不存在");
		}
		return code;
	}

	/** A new code of 12 digits that the map does not hold yet. */
	static String code(Map<String, ?> taken) {
		String code;
		do {
			code = String.valueOf(100000 + random.nextInt(900000)) + String.valueOf(100000 + random.nextInt(900000));
		} while (taken.containsKey(code));
		return code;
	}
}
