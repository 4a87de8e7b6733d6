// Part of the backend stand-in (see Backend): the member/* paths.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberApi {

	public JSONObject login(Req req) throws JSONException {
		Member member = State.byMobile(req.p("mobile"));
		if (member == null || !member.password.equals(req.opt("password"))) {
			return Req.fail("手机号或密码错误");
		}
		return Req.ok("登录成功").put("member", member.toJson());
	}

	/** The vault's average buying price, present value and floating gain (fen), for GoldAccount. */
	public JSONObject get_member_gold(Req req) throws JSONException {
		return GoldApi.GOLD.account(req.member());
	}

	/** The same for the member's 随便买 gold, for GoldSbm. */
	public JSONObject get_member_sbm(Req req) throws JSONException {
		return GoldApi.SBM.account(req.member());
	}
}
