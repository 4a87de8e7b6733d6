// Part of the backend stand-in (see Backend): the server's in-memory state, and the data a real backend would hold
// from the start (banks, areas, shops, configuration, articles), read from the seed files backend/NAME.json.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class State {

	private static Map<String, JSONObject> seeds;
	public static Map<String, Member> members;
	/** the last SMS code sent, per mobile number (or request id), kept and logged instead of sent */
	public static Map<String, String> smsCodes;
	/** gold price in yuan per gram */
	public static BigDecimal price;
	/** purchases waiting for the online payment of their rest, by order id: run once the money has arrived */
	public static Map<String, Runnable> awaitingPay;
	/** card payments waiting for their SMS confirmation, by order id */
	public static Map<String, Runnable> awaitingSms;
	private static int nextId;
	private static final Random random = new Random();

	public static synchronized void reset() {
		seeds = new HashMap<String, JSONObject>();
		price = new BigDecimal(seed("index").optString("price"));
		members = new LinkedHashMap<String, Member>();
		smsCodes = new HashMap<String, String>();
		awaitingPay = new HashMap<String, Runnable>();
		awaitingSms = new HashMap<String, Runnable>();
		nextId = 1000;
	}

	/** The seed file backend/NAME.json, read once after each reset. */
	public static synchronized JSONObject seed(String name) {
		if (!seeds.containsKey(name)) {
			try {
				InputStream in = State.class.getResourceAsStream("/backend/" + name + ".json");
				seeds.put(name, new JSONObject(new String(in.readAllBytes(), "UTF-8")));
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return seeds.get(name);
	}

	public static synchronized String nextId() {
		return String.valueOf(++nextId);
	}

	public static Member byMobile(String mobile) {
		for (Member member : members.values()) {
			if (member.mobile.equals(mobile)) {
				return member;
			}
		}
		return null;
	}

	/** A member created as the register screen would (tests may start from one). */
	public static synchronized Member addMember(String mobile, String password) {
		Member member = new Member();
		member.uid = nextId();
		member.mobile = mobile;
		member.password = password;
		members.put(member.uid, member);
		GoldExpApi.welcome(member);
		return member;
	}

	/** Keeps a new six-digit code for key and logs it. */
	public static String sendSms(String key) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(key, code);
		System.out.println("backend: SMS code for " + key + ": " + code);
		return code;
	}

	/** Checks a code sent for key; a used code is gone. */
	public static void checkSms(String key, String code) {
		if (code == null || !code.equals(smsCodes.get(key))) {
			throw new Req.Refused("验证码错误");
		}
		smsCodes.remove(key);
	}

	/** A card payment of fen: done at once below the configured amount (answer smsconfirm 0), otherwise an SMS code
	 *  is sent to the card's phone and the payment waits for account/recharge_smscode (smsconfirm 1). */
	public static JSONObject cardPay(Member member, long fen, Runnable done) throws JSONException {
		String orderid = nextId();
		if (fen < seed("index").getLong("sms_confirm_from")) {
			done.run();
			return Req.ok("支付成功").put("smsconfirm", "0").put("orderid", orderid);
		}
		awaitingSms.put(orderid, done);
		sendSms(orderid);
		return Req.ok("验证码已发送至" + member.card.getString("mobile")).put("smsconfirm", "1").put("orderid", orderid);
	}

	/** yuan as the app types them -> fen */
	public static long fen(String yuan) {
		return new BigDecimal(yuan).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	/** grams as the app types them -> mg */
	public static long mg(String grams) {
		return new BigDecimal(grams).movePointRight(3).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	public static String yuan(long fen) {
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	public static String grams(long mg) {
		return BigDecimal.valueOf(mg, 3).toPlainString();
	}

	/** fen that mg of gold are worth at the price */
	public static long worth(long mg, BigDecimal yuanPerGram) {
		return yuanPerGram.multiply(BigDecimal.valueOf(mg)).divide(BigDecimal.TEN, 0, RoundingMode.HALF_UP).longValue();
	}

	/** A JSON object of the given names and values. */
	public static JSONObject json(Object... namesAndValues) {
		try {
			JSONObject json = new JSONObject();
			for (int i = 0; i < namesAndValues.length; i += 2) {
				json.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
			return json;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
