// Part of the backend stand-in (see Backend): the safe/* paths (payment password, changing the bound mobile).
package backend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SafeApi {

	/** members who passed update_mobile_1 (identity and login password), by uid */
	static Set<String> identified = new HashSet<String>();
	/** new mobiles waiting for their code (update_mobile_3): new mobile -> uid */
	static Map<String, String> newMobiles = new HashMap<String, String>();

	/** Checks the member's identity and login password, then sends a code to the old mobile. */
	public JSONObject update_mobile_1(Req req) {
		Member member = req.member();
		if (!member.mobile.equals(req.p("mobile"))) {
			throw new Req.Refused("手机号与账户不符");
		}
		if (!member.realname.isEmpty()
				&& (!member.realname.equals(req.opt("realname")) || !member.idcard.equalsIgnoreCase(req.opt("idcard")))) {
			throw new Req.Refused("姓名或身份证号不正确");
		}
		if (!member.password.equals(req.p("password"))) {
			throw new Req.Refused("登录密码错误");
		}
		identified.add(member.uid);
		State.sendSms(member.mobile);
		return Req.ok("验证码已发送至原手机");
	}

	/** Checks the code sent to the old mobile, then sends one to the new mobile. */
	public JSONObject update_mobile_2(Req req) {
		Member member = req.member();
		if (!identified.contains(member.uid)) {
			throw new Req.Refused("请先进行身份验证");
		}
		if (!member.mobile.equals(req.p("mobile"))) {
			throw new Req.Refused("手机号与账户不符");
		}
		String newmobile = MemberApi.mobile(req, "newmobile");
		if (State.byMobile(newmobile) != null) {
			throw new Req.Refused("该手机号已注册");
		}
		State.checkSms(member.mobile, req.p("smscode"));
		identified.remove(member.uid);
		newMobiles.put(newmobile, member.uid);
		State.sendSms(newmobile);
		return Req.ok("验证码已发送至新手机");
	}

	/** Checks the code sent to the new mobile and binds it to the member. */
	public JSONObject update_mobile_3(Req req) {
		Member member = req.member();
		String mobile = req.p("mobile");
		if (!member.uid.equals(newMobiles.get(mobile))) {
			throw new Req.Refused("请先验证原手机号");
		}
		if (State.byMobile(mobile) != null) {
			throw new Req.Refused("该手机号已注册");
		}
		State.checkSms(mobile, req.p("smscode"));
		newMobiles.remove(mobile);
		member.mobile = mobile;
		return Req.ok("认证成功");
	}

	/** A six-digit payment password from newpayment, equal to repayment. */
	private static String newPayment(Req req) {
		String payment = req.p("newpayment");
		if (!payment.matches("\\d{6}")) {
			throw new Req.Refused("支付密码须为6位数字");
		}
		if (req.params.containsKey("repayment") && !payment.equals(req.opt("repayment"))) {
			throw new Req.Refused("两次输入的密码不一致");
		}
		return payment;
	}

	public JSONObject set_first_payment(Req req) {
		Member member = req.member();
		if (!member.payment.isEmpty()) {
			throw new Req.Refused("已设置过支付密码");
		}
		member.payment = newPayment(req);
		return Req.ok("设置成功");
	}

	public JSONObject set_payment(Req req) {
		Member member = req.member();
		member.checkPayment(req.opt("payment"));
		member.payment = newPayment(req);
		return Req.ok("修改成功");
	}

	public JSONObject send_payment_smscode(Req req) {
		Member member = req.member();
		if (!member.mobile.equals(req.p("mobile"))) {
			throw new Req.Refused("手机号与账户不符");
		}
		State.sendSms(member.mobile);
		return Req.ok("验证码已发送");
	}

	/** A new payment password, with the code sent by send_payment_smscode (checked before by member/check_smscode). */
	public JSONObject find_payment(Req req) {
		Member member = req.member();
		if (!member.mobile.equals(req.p("mobile"))) {
			throw new Req.Refused("手机号与账户不符");
		}
		String payment = newPayment(req);
		State.checkSms(member.mobile, req.p("smscode"));
		MemberApi.checked.remove(member.mobile);
		member.payment = payment;
		return Req.ok("修改成功");
	}
}
