/*
 * Keeps the account password in PrefsStore under "pwdenc" as the Base64 of its bytes XORed with a
 * repeating fixed key, and makes guest email addresses. loadPassword moves a value still stored
 * under the plain "pwd" key into the encoded form on its first read.
 */
package app.core;

import android.content.Context;
import android.util.Base64;

import java.util.Random;

public abstract class PasswordCodec {

	private static byte[] decodeBase64(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
	
	private static String key = "rl}o6Hy'EaI)UuB*qm&)kai=;\"\"%>b";
	
	private static Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Byte i is XORed with xor[i % xor.length], so a 3-byte key reuses its first byte at index 3.
	 * Applying it twice restores the input, which lets one routine both encode and decode.
	 */
	public static byte[] xorBytes(byte[] b,byte[] xor) {
		byte[] ret = new byte[b.length];
		for (int loop=0;loop<b.length;loop++) {
			ret[loop] = (byte) (b[loop] ^ xor[loop % xor.length]);
		}
		return ret;
	}
	
	public static String decodeSecret(String s) {
		byte[] b = decodeBase64(s);
		byte[] ret = xorBytes(b,key.getBytes());
		return new String(ret);
	}

	public static String encodeSecret(String s) {
		byte[] b = xorBytes(s.getBytes(),key.getBytes());

		return new String(Base64.encode(b, Base64.DEFAULT));
	}

	public static String generateGuestEmail() {
		
		// nextInt(100000) gives 0 to 99999, so the number part always has six digits.
		return "chess_player_"+System.currentTimeMillis()+"_"+(100000 + random.nextInt(100000))+"@guest.example";
		
	}

	public static String loadPassword(PrefsStore ps, Context ctx) {
		String pwd = ps.getString(ctx, "pwdenc", "");
		if (pwd.length() == 0) {
			pwd = ps.getString(ctx, "pwd", "");
			if (pwd.length() > 0) {
				savePassword(ps, ctx, pwd);
			}
		} else {
			pwd = decodeSecret(pwd);
		}
		return pwd;
	}
	
	public static void savePassword(PrefsStore ps, Context ctx, String pwd) {
		String encrypted = encodeSecret(pwd);
		// The encoded form is kept only if it decodes back to the same string; otherwise the
		// password is stored plain and the encoded key is cleared.
		if (decodeSecret(encrypted).equals(pwd)) {
			ps.setString(ctx, "pwdenc",encrypted);
			ps.setString(ctx, "pwd","");
		} else {
			ps.setString(ctx, "pwd",pwd);
			ps.setString(ctx, "pwdenc","");
		}
	}
	
	

}
