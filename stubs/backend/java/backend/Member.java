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
	/** money ledger: typename, money, adddate, type, ptname, statusname, payid */
	public List<JSONObject> moneyLog = new ArrayList<JSONObject>();
	/** gold ledger: typename, price, weight, adddate, type, ptname */
	public List<JSONObject> goldLog = new ArrayList<JSONObject>();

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
