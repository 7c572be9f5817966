/*
 * Holds one chat message in a game, built either from a server map or from text the current user
 * has just typed. The map constructor reads dotted keys such as "fromUser.id" and "game.id" and
 * logs what it loaded. The text constructor marks the message as local and stamps it with the
 * estimated server time. As a Comparator, instances order messages by creation date, newest first.
 */
package app.game;

import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.ServerTimeSync;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;


public class ChatMessage extends ServerEntity implements Comparator {

	private Date createDate;
	private long fromUserId;
	private long gameId;
	private long id;
	private String comment;
	private String metadata="";
	private boolean hidden;

	/**
	 * Each field comes from the server map through AppUtils, with nested values read by dotted
	 * key.
	 */
	public ChatMessage(Map messageInfo) {
		super();
		this.hidden = false;
		setId(AppUtils.getLong(messageInfo, "id"));
		setFromUserId(AppUtils.getLong(messageInfo, "fromUser.id"));
		setCreateDate(AppUtils.getDate(messageInfo, "createDate"));
		this.comment = AppUtils.getString(messageInfo, "comment");
		setMetadata(AppUtils.getString(messageInfo, "metadata"));
		
		setGameId(AppUtils.getLong(messageInfo, "game.id"));
		
		AppLog.logEvent("ChatST: Load Chat from server: "+messageInfo);
		AppLog.logEvent("ChatST: GID: "+getGameId());
	}

	/**
	 * A message composed locally has no server id yet, so the id is -1. The sender is the
	 * logged-in user, the game id stays 0 and the metadata stays at its default.
	 */
	public ChatMessage(String text) {
		this.hidden = false;
		this.comment = text;
		setId(-1);
		setFromUserId(ChessClient.getInstance().getUserId());
		setCreateDate(ServerTimeSync.estimateServerNow());
	}

	/**
	 * The operands are reversed, so newer dates sort first. For example, a message from 10:05
	 * compared with one from 10:00 returns a negative value and comes before it.
	 */
	public int compareByDate(ChatMessage left, ChatMessage right) {
		return right.getCreateDate().compareTo(left.getCreateDate());
	}

	public String getComment() {
		return comment;
	}

	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * The raw Comparator casts both arguments, so any object that is not a ChatMessage throws
	 * ClassCastException.
	 */
	public int compare(Object left, Object right) {
		return compareByDate((ChatMessage) left, (ChatMessage) right);
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public long getGameId() {
		return gameId;
	}

	public long getId() {
		return id;
	}

	public String getMetadata()
	{
		if(metadata ==null)
			return "";
		return metadata;
	}
	/**
	 * Splits the metadata on commas, then splits each pair only at its first "=". For example,
	 * "a=1,b=x=y" gives {a=1, b=x=y}, and a later duplicate key replaces the earlier one.
	 */
	public Map getMetadataMap()
	{
		Map result =new HashMap();
		if(metadata !=null)
		{
			String [] pairs =metadata.split(",");
			for(String thisPair: pairs)
			{
				try
				{
					String keyValuePair[] =thisPair.split("=", 2);
					String key =keyValuePair[0];
					String value=keyValuePair[1];
					result.put(key, value);
				}
				catch(Exception ex)
				{
					// entries without "=" are skipped
				}
			}
		}
		return result;
	}

	public boolean isFromMe() {
		return ChessClient.getInstance().getUserId() == getFromUserId();
	}
	
	public boolean isSystemMessage()
	{
		// A message counts as a system message only when its comment starts with that fixed
		// prefix; a null comment is never one.
		return comment !=null &&comment.startsWith("@chesstime:");
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setCreateDate(Date date) {
		this.createDate = date;
	}

	public void setFromUserId(long fromUser) {
		this.fromUserId = fromUser;
	}

	public void setGameId(long gameId) {
		this.gameId = gameId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
