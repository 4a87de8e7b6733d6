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

	/** The member's SBM gold (mg), which the JSJ screens read on a pull-down as gold_sbm. */
	public JSONObject get_member_account(Req req) throws JSONException {
		return Req.ok("").put("gold_sbm", "" + req.member().sbm);
	}
}
