// Part of the backend stand-in (see Backend): the server's in-memory state, and the data a real backend would hold
// from the start (banks, areas, shops, configuration, articles), read from the seed files backend/NAME.json.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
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
	private static int nextId;
	private static final Random random = new Random();

	public static synchronized void reset() {
		seeds = new HashMap<String, JSONObject>();
		price = new BigDecimal(seed("index").optString("price"));
		members = new LinkedHashMap<String, Member>();
		smsCodes = new HashMap<String, String>();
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

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
