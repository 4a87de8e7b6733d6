// Part of the backend stand-in (see Backend): the member/* paths.
package backend;

import java.util.HashSet;
import java.util.Set;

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


	/** mobiles whose SMS code member/check_smscode has accepted and that may now set a forgotten password */
	static Set<String> checked = new HashSet<String>();

	/** An eleven-digit mobile number from the field name. */
	static String mobile(Req req, String name) {
		String mobile = req.p(name);
		if (!mobile.matches("\\d{11}")) {
			throw new Req.Refused("手机号格式不正确");
		}
		return mobile;
	}

	/** find "0": a code for registering a new number; otherwise for a member's number (or a new one being bound). */
	public JSONObject send_smscode(Req req) {
		String mobile = mobile(req, "mobile");
		boolean known = State.byMobile(mobile) != null;
		if ("0".equals(req.opt("find")) && known) {
			throw new Req.Refused("该手机号已注册");
		}
		if (!"0".equals(req.opt("find")) && !known && !SafeApi.newMobiles.containsKey(mobile)) {
			throw new Req.Refused("该手机号未注册");
		}
		State.sendSms(mobile);
		return Req.ok("验证码已发送");
	}

	/** Checks a code without using it up: the next step (set_find_password, safe/find_payment) does. */
	public JSONObject check_smscode(Req req) {
		String mobile = req.p("mobile");
		if (!req.p("smscode").equals(State.smsCodes.get(mobile))) {
			throw new Req.Refused("验证码错误");
		}
		checked.add(mobile);
		return Req.ok("验证成功");
	}

	public JSONObject set_find_password(Req req) {
		String mobile = req.p("mobile");
		Member member = State.byMobile(mobile);
		if (member == null) {
			throw new Req.Refused("该手机号未注册");
		}
		String password = req.p("password");
		if (!checked.remove(mobile)) {
			throw new Req.Refused("请先验证手机号");
		}
		State.smsCodes.remove(mobile);
		member.password = password;
		return Req.ok("密码已重置");
	}

	public JSONObject set_password(Req req) {
		Member member = req.member();
		if (!member.password.equals(req.p("password"))) {
			throw new Req.Refused("原密码错误");
		}
		String password = req.p("newpassword");
		if (!password.equals(req.opt("repassword"))) {
			throw new Req.Refused("两次密码不一致");
		}
		member.password = password;
		return Req.ok("修改成功");
	}

	public JSONObject register(Req req) {
		String mobile = mobile(req, "mobile");
		if (State.byMobile(mobile) != null) {
			throw new Req.Refused("该手机号已注册");
		}
		String password = req.p("password");
		State.checkSms(mobile, req.p("smscode"));
		State.addMember(mobile, password);
		return Req.ok("注册成功");
	}

	/** The vault's average buying price, present value and floating gain (fen), for GoldAccount. */
	public JSONObject get_member_gold(Req req) throws JSONException {
		return GoldApi.GOLD.account(req.member());
	}

	/** The same for the member's 随便买 gold, for GoldSbm. */
	public JSONObject get_member_sbm(Req req) throws JSONException {
		return GoldApi.SBM.account(req.member());
	}

	/** The member's SBM gold (mg), which the JSJ screens read on a pull-down as gold_sbm. */
	public JSONObject get_member_account(Req req) throws JSONException {
		return Req.ok("").put("gold_sbm", "" + req.member().sbm);
	}
}
