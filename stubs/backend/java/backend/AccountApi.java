// Part of the backend stand-in (see Backend): the account/* paths (top-ups, online payment, withdrawals).
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {

	/** Tops up the cash account from the bound card. */
	public JSONObject recharge_payment(Req req) throws JSONException {
		final Member member = req.member();
		member.checkPayment(req.p("payment"));
		final long fen = State.fen(req.p("amount"));
		if (fen <= 0) {
			return Req.fail("充值金额不正确");
		}
		if (member.card == null || !member.card.getString("id").equals(req.opt("bankid"))) {
			return Req.fail("请先绑定银行卡");
		}
		return State.cardPay(member, fen, new Runnable() {
			public void run() {
				member.money += fen;
				member.money("充值", "4", fen, "");
			}
		});
	}

	/** Pays the rest of a purchase ("orderid-type-onlinemoney") from the card, then completes the purchase. */
	public JSONObject recharge_paygold(Req req) throws JSONException {
		final Member member = req.member();
		member.checkPayment(req.p("payment"));
		String[] poid = req.p("poid").split("-");
		final Runnable purchase = State.awaitingPay.remove(poid[0]);
		if (purchase == null || poid.length != 3) {
			return Req.fail("订单不存在或已支付");
		}
		final long fen = State.fen(poid[2]);
		return State.cardPay(member, fen, new Runnable() {
			public void run() {
				member.money += fen;
				member.money("在线支付", "4", fen, "");
				purchase.run();
			}
		});
	}

	/** Without smscode: sends the code of a waiting card payment again; with it: confirms the payment. */
	public JSONObject recharge_smscode(Req req) {
		String orderid = req.p("orderid");
		Runnable payment = State.awaitingSms.get(orderid);
		if (payment == null) {
			return Req.fail("订单不存在或已支付");
		}
		if (req.opt("smscode").isEmpty()) {
			State.sendSms(orderid);
			return Req.ok("验证码已发送");
		}
		State.checkSms(orderid, req.opt("smscode"));
		State.awaitingSms.remove(orderid).run();
		return Req.ok("支付成功");
	}

	/** A withdrawal to the bound card: the money is frozen (moneylock) until it has arrived; the fee comes off it then. */
	public JSONObject withdraw(Req req) throws JSONException {
		Member member = req.member();
		member.checkPayment(req.p("payment"));
		JSONObject entry = withdraw(member, State.fen(req.p("money")), req.p("bankid"));
		return Req.ok("提现申请已提交").put("payid", entry.getString("payid"));
	}

	/** Applies for a withdrawal of fen to the card bankid and returns its ledger entry (type 5, status "0"). */
	public static JSONObject withdraw(Member member, long fen, String bankid) throws JSONException {
		if (member.card == null || !member.card.getString("id").equals(bankid)) {
			throw new Req.Refused("请选择已绑定的银行卡");
		}
		if (fen < 500) {
			throw new Req.Refused("提现金额不能小于5元");
		}
		if (fen > member.money) {
			throw new Req.Refused("提现金额不能大于可用余额");
		}
		long fee = fee(fen);
		if (fee >= fen) {
			throw new Req.Refused("提现金额不足以支付手续费");
		}
		member.money -= fen;
		member.moneylock += fen;
		JSONObject entry = member.money("提现", "5", fen, "");
		entry.put("status", "0").put("statusname", "审核中").put("fee", State.yuan(fee)).put("bankid", bankid);
		return entry;
	}

	/** The fee of a withdrawal (fen) per the configuration: the amount / ice_withdraw_fee, at least ice_withdraw_min
	 *  yuan; none when both are 0. */
	static long fee(long fen) throws JSONException {
		JSONObject configs = State.seed("index").getJSONObject("configs");
		BigDecimal rate = new BigDecimal(configs.getString("ice_withdraw_fee"));
		long min = State.fen(configs.getString("ice_withdraw_min"));
		if (rate.signum() == 0) {
			return min;
		}
		return Math.max(min, BigDecimal.valueOf(fen).divide(rate, 0, RoundingMode.HALF_UP).longValue());
	}

	/** Moves a withdrawal (by payid) on, as the back office does: "1" verified, "2" paid out, "3" arrived, or "-1"
	 *  refused at review (the money goes back to the cash account). */
	public static synchronized void moveWithdrawal(String payid, String status) throws JSONException {
		for (Member member : State.members.values()) {
			for (JSONObject entry : member.moneyLog) {
				if (!entry.getString("type").equals("5") || !entry.getString("payid").equals(payid)) {
					continue;
				}
				String now = entry.getString("status");
				if (!now.equals(status.equals("-1") ? "0" : String.valueOf(Integer.parseInt(status) - 1))) {
					throw new IllegalStateException("withdrawal " + payid + " is at status " + now);
				}
				long fen = State.fen(entry.getString("money"));
				entry.put("status", status);
				if (status.equals("1")) {
					entry.put("verifydate", State.now()).put("statusname", "审核通过");
				} else if (status.equals("2")) {
					entry.put("paydate", State.now()).put("statusname", "已打款");
				} else if (status.equals("3")) {
					entry.put("arrivaldate", State.now()).put("statusname", "成功");
					member.moneylock -= fen;
				} else {
					entry.put("statusname", "审核失败");
					member.moneylock -= fen;
					member.money += fen;
					member.money("提现退回", "2", fen, "");
				}
				return;
			}
		}
		throw new IllegalStateException("no withdrawal " + payid);
	}
}
