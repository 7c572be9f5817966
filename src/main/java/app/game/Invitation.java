/*
 * Holds one invitation read from a server map. Fields prefixed "from" describe the inviting player
 * and fields prefixed "to" describe the recipient. Each is read once in the constructor under a
 * dotted key such as "from.id". The only value the map does not set is the outgoing flag, which
 * the caller sets. The getters that take a Context build display text from string resources,
 * MoveTimeLimit and ServerMessageTranslator. For an invitation that names no player, the recipient
 * getters fall back to the description, or return null.
 */
package app.game;

import android.content.Context;

import app.core.AppUtils;
import app.core.MoveTimeLimit;
import app.core.ServerMessageTranslator;

import com.weldania.reversi.core.R;

import java.util.Date;
import java.util.Map;

/**
 * An invitation to a game from the game list. A received one comes from the inviting player
 * ("from"); an outgoing one, which the user sent, names its recipient ("to"), or none when it is an
 * open or e-mail invitation described by its "desc".
 */
public class Invitation extends ServerEntity {

	private long id;
	private int secPerMove;
	private int gameType;
	private boolean rated;
	private boolean canBlock;
	private String desc;
	private long fromId;
	private String fromName;
	private int fromRating;
	private String fromRatingName;
	private String fromCountry;
	private int fromPeakRating;
	private int fromWins;
	private int fromLosses;
	private int fromDraws;
	private Date fromMemberSince;
	private String toName;
	private int toRating;
	private String toRatingName;
	private String toCountry;
	/**
	 * Not part of the map. It stays false until setOutgoing is called, so a freshly parsed
	 * invitation always counts as received.
	 */
	private boolean outgoing = false;

	public Invitation(Map info) {
		super();
		this.id = AppUtils.getLong(info, "id");
		this.secPerMove = AppUtils.getInt(info, "secPerMove");
		this.gameType = AppUtils.getInt(info, "gameType");
		this.rated = AppUtils.getBoolean(info, "rated");
		this.canBlock = AppUtils.getBoolean(info, "canBlock");
		this.desc = AppUtils.getString(info, "desc");
		// The "from." keys fill the inviting player's profile, including the peak rating, the
		// record and the join date that getters expose.
		this.fromId = AppUtils.getLong(info, "from.id");
		this.fromName = AppUtils.getString(info, "from.name");
		this.fromRating = AppUtils.getInt(info, "from.rating");
		this.fromRatingName = AppUtils.getString(info, "from.ratingName");
		this.fromCountry = AppUtils.getString(info, "from.countryCode");
		this.fromPeakRating = AppUtils.getInt(info, "from.peakRating");
		this.fromWins = AppUtils.getInt(info, "from.win");
		this.fromLosses = AppUtils.getInt(info, "from.loss");
		this.fromDraws = AppUtils.getInt(info, "from.draw");
		this.fromMemberSince = AppUtils.getDate(info, "from.createDate");
		// The "to." keys fill the recipient's details, which getToName and isRecipientUnrated look
		// at to tell a named recipient from an open or e-mail invitation.
		this.toName = AppUtils.getString(info, "to.name");
		this.toRating = AppUtils.getInt(info, "to.rating");
		this.toRatingName = AppUtils.getString(info, "to.ratingName");
		this.toCountry = AppUtils.getString(info, "to.countryCode");
	}

	public long getId() {
		return id;
	}

	public boolean isOutgoing() {
		return outgoing;
	}

	public void setOutgoing(boolean outgoing) {
		this.outgoing = outgoing;
	}

	/**
	 * Whether the user may block the inviting player from inviting again.
	 */
	public boolean canBlock() {
		return canBlock;
	}

	public int getSecPerMove() {
		return secPerMove;
	}

	public int getGameType() {
		return gameType;
	}

	public boolean isRated() {
		return rated;
	}

	/**
	 * The terms offered: rated or not, and the time per move.
	 */
	public String getInfoText(Context ctxt) {
		// AppUtils.getRatedText supplies the rated or unrated wording, and MoveTimeLimit.describe
		// turns the seconds into words. Both are passed as the two arguments of the
		// invitation_terms format string, in that order.
		String rating = AppUtils.getRatedText(rated, ctxt);
		return ctxt.getString(R.string.invitation_terms, rating, MoveTimeLimit.describe(secPerMove, ctxt));
	}

	/**
	 * The id of the inviting player.
	 */
	public long getPlayerId() {
		// Returns the id from "from.id", even for an outgoing invitation.
		return fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public int getFromRating() {
		return fromRating;
	}

	public String getFromRatingName(Context ctxt) {
		return ServerMessageTranslator.translateRank(fromRatingName, ctxt);
	}

	public String getFromCountry() {
		return fromCountry;
	}

	public int getPeakRating() {
		return fromPeakRating;
	}

	public int getWins() {
		return fromWins;
	}

	public int getLosses() {
		return fromLosses;
	}

	public int getDraws() {
		return fromDraws;
	}

	/**
	 * When the inviting player joined; null when the server did not say.
	 */
	public Date getMemberSince() {
		return fromMemberSince;
	}

	/**
	 * The recipient's name, or for an invitation that names no player its description, e.g.
	 * "Open invite" or the e-mail address it went to.
	 */
	public String getToName() {
		// Checks only whether toName is null. An empty name is still returned as the name.
		return toName != null ? toName : desc;
	}

	public int getToRating() {
		return toRating;
	}

	public String getToRatingName(Context ctxt) {
		return ServerMessageTranslator.translateRank(toRatingName, ctxt);
	}

	public String getToCountry() {
		return toCountry;
	}

	/**
	 * True when there is no recipient rating to show: an invitation that names no player, or a
	 * recipient who has no rating yet.
	 */
	public boolean isRecipientUnrated() {
		// Looks only at the rating and never at toName, so a named recipient whose rating is 0
		// also counts as unrated.
		return toRating == 0;
	}

	/**
	 * Shown after the name of an unrated recipient; null for an invitation that names no player,
	 * whose description is its name.
	 */
	public String getRecipientDescription(Context ctxt) {
		// A null toName means getToName shows the description, so no extra text is added.
		if (toName == null) {
			return null;
		}
		// The same fixed string comes back for every named recipient, because toRating is not
		// checked here.
		return ctxt.getString(R.string.invitation_no_rating);
	}
}
