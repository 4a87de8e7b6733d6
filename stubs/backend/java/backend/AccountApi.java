// Part of the backend stand-in (see Backend): the account/* paths (top-ups, online payment, withdrawals).
package backend;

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
}
