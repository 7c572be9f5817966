/*
 * Holds one player entry read from a server map. All fields are filled once in the constructor,
 * and rank is the only value changed afterwards. The rating name and the group are stored as the
 * server sent them and are translated through ServerMessageTranslator only when a getter is given
 * a Context.
 */
package app.game;

import android.content.Context;

import app.core.AppUtils;
import app.core.ServerMessageTranslator;

import java.util.Map;

/**
 * A player as the server describes one: the user in the game list, and the entries of the friend,
 * blocked, near-me and leaderboard lists. The rank is the entry's place in the list shown, which
 * the screen sets.
 */
public class Friend extends ServerEntity {

	private long id;
	private String name;
	private int rating;
	private String ratingName;
	private int accountLevel;
	private String countryCode;
	private String group;
	/**
	 * Not read from the map, so it stays 0 until setRank is called.
	 */
	private int rank;

	/**
	 * The leaderboard group falls back to the rating name when the entry has none.
	 */
	public Friend(Map info) {
		super();
		this.id = AppUtils.getLong(info, "id");
		this.name = AppUtils.getString(info, "name");
		this.rating = AppUtils.getInt(info, "rating");
		this.ratingName = AppUtils.getString(info, "ratingName");
		this.accountLevel = AppUtils.getInt(info, "accountLevel");
		this.countryCode = AppUtils.getString(info, "countryCode");
		this.group = AppUtils.getString(info, "group");
		// If getString yields null for "group", the untranslated rating name is used, so
		// getDisplayName still has a value to translate.
		if (this.group == null) {
			this.group = this.ratingName;
		}
	}

	public long getId() {
		return id;
	}


	public String getName() {
		return name;
	}


	public int getRating() {
		return rating;
	}

	public String getRatingName(Context ctxt) {
		return ServerMessageTranslator.translateRank(ratingName, ctxt);
	}

	/**
	 * The account level: 0 standard, 10 and 20 premium.
	 */
	public int getPremiumType() {
		// Returns the stored level as it is, with no mapping to named types.
		return accountLevel;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getGroup() {
		return group;
	}

	/**
	 * The group as the leaderboard's section header shows it.
	 */
	public String getDisplayName(Context ctxt) {
		// Translates the group, which may be the rating name copied in by the constructor.
		return ServerMessageTranslator.translateRank(group, ctxt);
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}


	public String toString() {
		// For example, a name "Bo" with rating 1520 gives "Bo (1520)".
		return name + " (" + rating + ")";
	}
}
