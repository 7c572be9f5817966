/*
 * Translates fixed English server texts into localized string resources. Rank and duration names
 * are matched case-insensitively against lowercase tables. For free messages, translateMessage
 * strips trailing dots and leading spaces. translatePhrase then checks whole reminder texts,
 * prefix phrases, suffix phrases and a start-and-end phrase, in that order; the first match has
 * its remaining text formatted into the resource string, and the stripped characters are put back
 * around the result. A message matching none of them comes back with its text unchanged.
 */
package app.core;

import android.content.Context;

import com.weldania.reversi.core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ServerMessageTranslator {

	/**
	 * Keys are lowercase because translateRank lowercases its input before the lookup.
	 */
	private static Map rankNames = new HashMap();
	private static Map durationNames;
	private static List reminderMessages;
	private static List prefixMessages;
	private static List suffixMessages;
	private static List infixMessages;

	static {
		rankNames.put("grand master", Integer.valueOf(R.string.GrandMaster));
		rankNames.put("master", Integer.valueOf(R.string.Master));
		rankNames.put("expert", Integer.valueOf(R.string.Expert));
		rankNames.put("class a", Integer.valueOf(R.string.A));
		rankNames.put("class b", Integer.valueOf(R.string.B));
		rankNames.put("class c", Integer.valueOf(R.string.C));
		rankNames.put("class d", Integer.valueOf(R.string.D));
		rankNames.put("class e", Integer.valueOf(R.string.E));
		rankNames.put("class f", Integer.valueOf(R.string.F));
		rankNames.put("class g", Integer.valueOf(R.string.G));
		rankNames.put("class h", Integer.valueOf(R.string.H));
		rankNames.put("class i", Integer.valueOf(R.string.I));
		rankNames.put("class j", Integer.valueOf(R.string.J));
		durationNames = new HashMap();
		durationNames.put("any", Integer.valueOf(R.string.any));
		durationNames.put("1 day", Integer.valueOf(R.string.day1));
		durationNames.put("2 days", Integer.valueOf(R.string.day2));
		durationNames.put("3 days", Integer.valueOf(R.string.day3));
		durationNames.put("4 days", Integer.valueOf(R.string.day4));
		durationNames.put("5 days", Integer.valueOf(R.string.day5));
		durationNames.put("6 days", Integer.valueOf(R.string.day6));
		durationNames.put("7 days", Integer.valueOf(R.string.day7));
		// Reminders are matched without their trailing dots, which translateMessage strips and
		// puts back.
		reminderMessages = new ArrayList();
		reminderMessages.add(new Phrase(
				"Your time is almost up in one of your games. Please make a move before it expires",
				R.string.srv_13));
		reminderMessages.add(new Phrase("There are plenty of players looking for a game", R.string.srv_14));
		reminderMessages.add(new Phrase("Lets play some Chess", R.string.srv_15));
		reminderMessages.add(new Phrase("Come back and play some chess", R.string.srv_16));
		prefixMessages = new ArrayList();
		prefixMessages.add(new Phrase("message from", R.string.srv_2));
		prefixMessages.add(new Phrase("Offer to draw was declined by", R.string.srv_3));
		prefixMessages.add(new Phrase("Your move against", R.string.srv_7));
		prefixMessages.add(new Phrase("You have been resigned from your game against", R.string.srv_8));
		prefixMessages.add(new Phrase("You lost to", R.string.srv_11));
		prefixMessages.add(new Phrase("You won against", R.string.srv_12));
		suffixMessages = new ArrayList();
		suffixMessages.add(new Phrase("has invited you to a game of chess", R.string.srv_1));
		suffixMessages.add(new Phrase("has offered a draw", R.string.srv_4));
		suffixMessages.add(new Phrase("declined your game offer", R.string.srv_5));
		suffixMessages.add(new Phrase("has resigned from the game", R.string.srv_9));
		suffixMessages.add(new Phrase("extended time for your move", R.string.srv_10));
		infixMessages = new ArrayList();
		infixMessages.add(new Phrase("Game with", "has ended in a draw", R.string.srv_6));
	}

	/**
	 * Order decides ties: a message that both starts with a prefix phrase and ends with a suffix
	 * phrase takes the prefix form.
	 */
	private static String translatePhrase(String message, Context context) {
		AppUtils.init(context);
		// Only the reminder scan is guarded; an error there is ignored and matching continues with
		// the prefix phrases.
		try {
			Iterator it = reminderMessages.iterator();
			while (it.hasNext()) {
				Phrase p = (Phrase) it.next();
				if (message.equals(p.text)) {
					message = context.getString(p.resId);
					return message;
				}
			}
		} catch (Exception e) {
		}
		Iterator it = prefixMessages.iterator();
		while (it.hasNext()) {
			Phrase p = (Phrase) it.next();
			if (message.startsWith(p.text)) {
				// The +1 skips the single space after the phrase, e.g. "You lost to player1"
				// passes "player1". A message that is exactly the phrase makes substring throw,
				// which translateMessage catches.
				String suffix = message.substring(p.text.length() + 1);
				message = context.getString(p.resId, new Object[] { suffix });
				return message;
			}
		}
		it = suffixMessages.iterator();
		while (it.hasNext()) {
			Phrase p = (Phrase) it.next();
			if (message.endsWith(p.text)) {
				// E.g. "player1 has offered a draw" drops the phrase and the space before it,
				// passing "player1".
				String prefix = message.substring(0, message.length() - p.text.length() - 1);
				message = context.getString(p.resId, new Object[] { prefix });
				return message;
			}
		}
		it = infixMessages.iterator();
		while (it.hasNext()) {
			Phrase p = (Phrase) it.next();
			if (message.startsWith(p.text)) {
				// The name keeps its surrounding spaces: "Game with player1 has ended in a draw"
				// passes " player1 " and an empty string. A start match with no closing phrase
				// falls through to the original message.
				int nextToken = message.indexOf(p.suffix);
				if (nextToken > -1) {
					String prefix = message.substring(p.text.length(), nextToken);
					String suffix = message.substring(nextToken + p.suffix.length());
					message = context.getString(p.resId, new Object[] { prefix, suffix });
					return message;
				}
			}
		}
		return message;
	}

	public static String translateCode(GameActionDef actionDef, Context context) {
		try {
			// Codes S and T get their own text, while C and any other code use the C text; if
			// reading the code or the string throws, the raw request string is returned.
			int resId = R.string.advanced_code_C;
			if (actionDef.getCode().equals("S")) {
				resId = R.string.advanced_code_S;
			}
			if (actionDef.getCode().equals("T")) {
				resId = R.string.advanced_code_T;
			}
			return context.getString(resId);
		} catch (Exception ex) {
			return actionDef.getRequestString();
		}
	}

	public static String translateDuration(String duration, Context context) {
		try {
			// Only the lookup is lowercased; an unknown duration comes back in its original case.
			if (durationNames.containsKey(duration.toLowerCase())) {
				duration = context.getString(((Integer) durationNames.get(duration.toLowerCase())).intValue());
			}
		} catch (Exception ex) {
		}
		return duration;
	}

	public static String translateRank(String rankName, Context context) {
		try {
			if (rankNames.containsKey(rankName.toLowerCase())) {
				rankName = context
						.getString(((Integer) rankNames.get(rankName.toLowerCase())).intValue());
			}
		} catch (Exception ex) {
		}
		return rankName;
	}

	public static String translateMessage(String message, Context context) {
		String addSuffix = "";
		String addPrefix = "";
		try {
			while (message.endsWith(".")) {
				addSuffix = addSuffix + ".";
				message = message.substring(0, message.length() - 1);
			}
			// E.g. " Lets play some Chess..." is matched as "Lets play some Chess", and the space
			// and three dots are put back around the translation. If translatePhrase throws, the
			// message is returned already stripped.
			while (message.startsWith(" ")) {
				addPrefix = addPrefix + " ";
				message = message.substring(1);
			}
			message = addPrefix + translatePhrase(message, context) + addSuffix;
		} catch (Exception ex) {
		}
		return message;
	}

	/**
	 * Holds one matchable phrase and its resource; suffix is set only for start-and-end entries,
	 * where it marks the closing phrase.
	 */
	private static class Phrase {
		public String text;
		public int resId;
		public String suffix;

		public Phrase(String text, int resId) {
			this.text = text;
			this.resId = resId;
		}

		public Phrase(String text, String suffix, int resId) {
			this.text = text;
			this.suffix = suffix;
			this.resId = resId;
		}
	}

}
