// Part of the backend stand-in (see Backend): a member's account, money in fen and gold in mg.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Member {

	public String uid;
	public String mobile;
	public String password;
	/** payment password, "" while none is set */
	public String payment = "";
	public String realname = "";
	public String idcard = "";
	public long money;
	public long moneylock;
	public long profit;
	public long totalprofit;
	/** gold in the vault (current gold) */
	public long gold;
	public long sbm;
	public long jsj;
	public long wyj;
	public long jgj;
	public long expmoney;
	public long expgold;
	/** the bound bank card (id, bankcode, bankname, cardnum, mobile), null while none is bound */
	public JSONObject card;
	/** money ledger, newest first: typename, money (yuan), adddate, type (1 and 5 out, 2 3 4 in), ptname, statusname, payid */
	public List<JSONObject> moneyLog = new ArrayList<JSONObject>();
	/** gold ledger, newest first: typename, price, weight (g), adddate, type (1 in, 2 3 out, 4 other), ptname */
	public List<JSONObject> goldLog = new ArrayList<JSONObject>();
	/** income ledger, newest first: money (fen), adddate, progress (a fraction) */
	public List<JSONObject> profitLog = new ArrayList<JSONObject>();
	/** delivery addresses: id, realname, mobile, zipcode, address, province, city, zone, pname, cname, zname */
	public List<JSONObject> addresses = new ArrayList<JSONObject>();
	/** system messages, newest first: id, title, content, adddate, readstatus ("0" unread, "1" read) */
	public List<JSONObject> messages = ArticleApi.welcome();

	/** Records a movement of the cash account (fen) in the money ledger and returns the entry. */
	public JSONObject money(String typename, String type, long fen, String ptname) {
		JSONObject entry = State.json("typename", typename, "type", type, "money", State.yuan(fen), "adddate", State.now(),
				"ptname", ptname, "statusname", "成功", "payid", State.nextId());
		moneyLog.add(0, entry);
		return entry;
	}

	/** Records a movement of gold (mg) at a price (yuan per gram) in the gold ledger. */
	public void gold(String typename, String type, long mg, String price, String ptname) {
		goldLog.add(0, State.json("typename", typename, "type", type, "weight", State.grams(mg), "price", price,
				"adddate", State.now(), "ptname", ptname));
	}

	/** Checks the payment password the member typed. */
	public void checkPayment(String typed) {
		if (payment.isEmpty()) {
			throw new Req.Refused("请先设置支付密码");
		}
		if (!payment.equals(typed)) {
			throw new Req.Refused("支付密码错误");
		}
	}

	/** The member object of member/login. */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uid", uid).put("mobile", mobile).put("payment", payment.isEmpty() ? "0" : "1");
		json.put("realname", realname).put("idcard", idcard);
		json.put("money", "" + money).put("moneylock", "" + moneylock);
		json.put("profit", "" + profit).put("totalprofit", "" + totalprofit);
		json.put("gold", "" + gold).put("expmoney", "" + expmoney).put("expgold", "" + expgold);
		json.put("sbm", "" + sbm).put("jsj", "" + jsj).put("wyj", "" + wyj).put("jgj", "" + jgj);
		return json;
	}
}
