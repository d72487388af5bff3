package server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The logged-in user's pay PIN. /setPinRequestUrl sends a random SMS code to the user's phone (kept in
 * store.smsCodes; the message is a line "sms PHONE: CODE" on standard output). /setPinSubmitUrl {authCode, securityPin}: with that code the PIN is kept on the
 * user as walletPin; a wrong code is refused with err 103. securityPin is the app's transport form
 * of "PIN#millis": AES/CBC/PKCS5, zero IV, the key both sides share, Base64.
 */
public class SetPinHandler implements Handler {

	static final String PIN_KEY = "dalrator-pin-transport-key-0032b";
	private final Random random = new Random();

	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		String phone = user.getString("phone");
		JSONObject done = new JSONObject();
		done.put("err", 0);
		if (request.endpoint.equals("setPinRequestUrl")) {
			String code = String.format("%06d", random.nextInt(1000000));
			store.smsCodes.put(phone, code);
			System.out.println("sms " + phone + ": " + code);
			return Reply.ok(done);
		}
		String code = store.smsCodes.get(phone);
		if (code == null || !code.equals(request.param("authCode", "")))
			return Reply.refused(103, "验证码错误");
		String pin = pinOf(request.param("securityPin", ""));
		if (pin == null)
			return Reply.refused(104, "支付密码无法识别");
		store.smsCodes.remove(phone);
		user.put("walletPin", pin);
		return Reply.ok(done);
	}

	/** The PIN of a securityPin / walletPin the app sent, or null when it does not decrypt. */
	static String pinOf(String securityPin) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PIN_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(new byte[16]));
			String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(securityPin)), StandardCharsets.UTF_8);
			int hash = plain.lastIndexOf('#');
			return hash < 0 ? plain : plain.substring(0, hash);
		} catch (Exception e) {
			return null;
		}
	}
}
