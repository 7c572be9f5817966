/*
 * Builds a snapshot of one game from a server map. It copies the plain fields first, then parses
 * the multi-line gameData text into board pieces, move count, legal moves and move history. Most
 * queries answer relative to the logged-in user from ChessClient, treating that user as white only
 * when the ids match and as black otherwise. The result methods combine reason, gameResult and
 * forcedWinColor into a win flag, an icon and a text. Three view objects are built on first
 * request and kept until clearCaches is called.
 */
package app.game;

import android.content.Context;

import app.chess.Move;
import app.chess.Piece;
import app.chess.PieceOnSquare;
import app.chess.PlayerColor;
import app.chess.Square;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.EloRange;
import app.core.ServerMessageTranslator;
import app.info.BoardInfo;
import app.info.ClockInfo;
import app.info.PlayerInfo;

import com.weldania.reversi.core.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;


public class Game extends ServerEntity {

	private long blackId;
	private String blackName;
	private int blackRating;
	private int secPerMove;
	private String forcedWinColor;
	private long whiteId;
	private String whiteName;
	private int whiteRating;
	private int whiteResultRating;
	private int blackResultRating;
	private String gameAttributes;
	private String gameResult;
	private String gameState;
	private String reason;
	private String drawReasonText;
	/**
	 * Holds the move history in the order the "Moves" line lists it; getMoveAt reads it with
	 * 1-based indexes.
	 */
	private List moves = new ArrayList();
	private int numMessages;
	/**
	 * A turn of 0 means white is to move, and any other value means black, as isMyTurn reads it.
	 */
	private int turn;
	private Date lastMoveTime;
	private Date createDate;
	private boolean inCheck;
	private List boardPieces = new ArrayList();
	private long id;
	private int moveCount;
	private boolean mutedByBlack;
	private boolean mutedByWhite;
	/**
	 * These caches are transient, so they come back null after deserialization and are rebuilt on
	 * the next request.
	 */
	private transient PlayerInfo gameInfoCache;
	private transient BoardInfo gameBoardInfoCache;
	private transient ClockInfo clockInfoCache;
	private boolean canCancel;
	private int blackResultRatingChange;
	private int whiteResultRatingChange;
	private String availableActions;
	private int blackAccountLevel;
	private int whiteAccountLevel;
	private boolean starredByBlack;
	private boolean starredByWhite;
	private String blackCountryCode;
	private String whiteCountryCode;
	/**
	 * This value is used as epoch milliseconds by getNextMoveDeadline; when the key is absent it
	 * stays 0.
	 */
	private long nextMoveTimeout;
	private String blackRatingName;
	private String whiteRatingName;
	private long pendingOfferUserId;
	/**
	 * Expected in "kind:detail" form, which getPendingOfferKind and getPendingOfferDetail split at
	 * the first colon.
	 */
	private String pendingOffer;
	private List legalMoves = new ArrayList();
	private boolean canNudge;
	private boolean restartable = false;
	private boolean threeFold = false;
	private String lastAction;
	private int gameType;
	private int rank;

	public Game(Map gameInfo) {
		super();

		this.forcedWinColor = AppUtils.getString(gameInfo, "forcedWinColor");
		this.gameResult = AppUtils.getString(gameInfo, "gameResult");
		this.gameState = AppUtils.getString(gameInfo, "gameState");
		this.reason = AppUtils.getString(gameInfo, "reason");
		this.drawReasonText = AppUtils.getString(gameInfo, "drawReasonStr");
		this.restartable = AppUtils.getBoolean(gameInfo, "reStartable");
		this.threeFold = AppUtils.getBoolean(gameInfo, "threeFold");
		// Wrapping the list in commas lets allowsRestart and allowsAbort match a whole entry
		// wherever it sits. For example, "R=N,A=Y" becomes ",R=N,A=Y," and contains ",R=N,". A
		// null value becomes ",null,", which matches neither check.
		this.gameAttributes = ","
				+ AppUtils.getString(gameInfo, "gameAttributes") + ",";
		setNextMoveTimeout(AppUtils.getLongOrDefault(gameInfo,
				"nextMoveTimout", 0));
		// "nextMoveTimout2" overrides the first value when present
		if (gameInfo.containsKey("nextMoveTimout2")) {
			setNextMoveTimeout(AppUtils.getLongOrDefault(gameInfo,
					"nextMoveTimout2", 0));
		}
		this.blackName = AppUtils.getString(gameInfo, "black.name");
		this.blackId = AppUtils.getLong(gameInfo, "black.id");
		this.blackRating = AppUtils.getInt(gameInfo, "black.rating");
		this.setBlackRatingName(AppUtils.getString(gameInfo, "black.ratingName"));
		this.secPerMove = AppUtils.getInt(gameInfo, "secPerMove");
		this.whiteName = AppUtils.getString(gameInfo, "white.name");
		this.whiteId = AppUtils.getLong(gameInfo, "white.id");
		this.whiteRating = AppUtils.getInt(gameInfo, "white.rating");
		this.setWhiteRatingName(AppUtils.getString(gameInfo, "white.ratingName"));
		this.blackResultRating = AppUtils.getInt(gameInfo, "blackResultRating");
		this.whiteResultRating = AppUtils.getInt(gameInfo, "whiteResultRating");
		this.blackResultRatingChange = AppUtils.getInt(gameInfo,
				"blackResultRatingChange");
		this.whiteResultRatingChange = AppUtils.getInt(gameInfo,
				"whiteResultRatingChange");
		this.blackAccountLevel = AppUtils
				.getInt(gameInfo, "black.accountLevel");
		this.whiteAccountLevel = AppUtils
				.getInt(gameInfo, "white.accountLevel");
		this.blackCountryCode = AppUtils
				.getString(gameInfo, "black.countryCode");
		this.whiteCountryCode = AppUtils
				.getString(gameInfo, "white.countryCode");

		this.lastMoveTime = AppUtils.getDate(gameInfo, "lastMove");
		this.createDate = AppUtils.getDate(gameInfo, "createDate");
		turn = AppUtils.getInt(gameInfo, "turn");
		moveCount = AppUtils.getInt(gameInfo, "moveCount");
		// negative move counts are clamped to zero
		if (moveCount < 0) {
			moveCount = 0;
		}
		this.numMessages = AppUtils.getInt(gameInfo, "numMessages");
		this.inCheck = AppUtils.getBoolean(gameInfo, "inCheck");
		this.canNudge = AppUtils.getBoolean(gameInfo, "canNudge");
		this.id = AppUtils.getLong(gameInfo, "id");
		this.canCancel = AppUtils.getBoolean(gameInfo, "canCancel");
		this.mutedByBlack = AppUtils.getBoolean(gameInfo, "mutedByBlack");
		this.mutedByWhite = AppUtils.getBoolean(gameInfo, "mutedByWhite");
		this.starredByBlack = AppUtils.getBoolean(gameInfo, "starredByBlack");
		this.starredByWhite = AppUtils.getBoolean(gameInfo, "starredByWhite");
		this.pendingOfferUserId = AppUtils.getLong(gameInfo,
				"pendingOfferUser.id");
		this.pendingOffer=AppUtils.getString(gameInfo,"qRS");
		// Kept as a comma-separated string that getAvailableActions splits when asked.
		this.availableActions=AppUtils.getString(gameInfo,"avRC");
		
		// Passed through to BoardInfo.create when the board view is first built.
		this.lastAction=AppUtils.getString(gameInfo,"lAA");
		// A game-type code as in the game list's "gt" definitions, and the game's rank; 0 is none.
		this.gameType = AppUtils.getInt(gameInfo, "gameType");
		this.rank = AppUtils.getInt(gameInfo, "rank");

		// gameData is parsed last because loadLegalMoves calls isComplete, which needs gameState
		// to be set already. Its "MoveCount" line also overrides the count read above.
		String gameData=AppUtils.getString(gameInfo, "gameData");
		if(gameData!=null)
			parseGameData(gameData);
	}

	private void loadBoard(String data) {
		boardPieces = parsePieces(data);
	}

	/**
	 * Completed games keep an empty legal-move list. Each comma token is split at its first "-",
	 * so "e2-e4" becomes a Move from e2 to e4. A token with no "-" makes substring throw.
	 */
	private void loadLegalMoves(String data) {
		legalMoves.clear();
		if(!isComplete()) {
			StringTokenizer strTok = new StringTokenizer(data, ",");
			while (strTok.hasMoreTokens()) {
				String token = strTok.nextToken();
				int separatorPos = token.indexOf("-");
				String fromStr = token.substring(0, separatorPos);
				String toStr = token.substring(separatorPos + 1);
				Square from = Square.findByName(fromStr);
				Square to = Square.findByName(toStr);
				Move move = new Move(from, to);
				legalMoves.add(move);
			}
		}
	}

	/**
	 * Expects eight dash-separated fields in a fixed order: from, to, promotion, priority,
	 * captured piece, check, castling and moving piece. With fewer fields, parts.get throws
	 * IndexOutOfBoundsException.
	 */
	private Move parseMove(String moveStr)
	{
		List parts = AppUtils.splitChar(moveStr, '-');
		Square from = Square.findByName((String) parts.get(0));
		Square to = Square.findByName((String) parts.get(1));
		Piece promotion = Piece.parse((String) parts.get(2));
		boolean priority = AppUtils.parseBoolean((String) parts.get(3));
		Piece capturedPiece = Piece.parse((String) parts.get(4));
		boolean isCheck = AppUtils.parseBoolean((String) parts.get(5));
		boolean isCastling= AppUtils.parseBoolean((String) parts.get(6));
		Piece piece = Piece.parse((String) parts.get(7));

		Move move = new Move(from, to);
		move.setPromotion(promotion);
		move.setPriority(priority);
		move.setCapturedPiece(capturedPiece);
		move.setCheck(isCheck);
		move.setCastling(isCastling);
		move.setPiece(piece);
		return move;
	}
	
	private void loadMoves(String data)
	{
		// The history is cleared first, so a second "Moves" line replaces the first instead of
		// appending to it.
		moves.clear();
		StringTokenizer strTok = new StringTokenizer(data, ",");
		while (strTok.hasMoreTokens()) {
			String moveStr =strTok.nextToken();
			Move move=parseMove(moveStr);
			moves.add(move);
		}
	}

	private void parseGameData(String gameData)
	{
		// Each non-empty line is handled on its own, so the keys can come in any order.
		StringTokenizer strTok = new StringTokenizer(gameData, "\n");
		while (strTok.hasMoreTokens()) {
			String token = strTok.nextToken();
			parseGameDataLine(token);
		}
	}
	private void parseGameDataLine(String line)
	{
		
		// The line is split at the first colon only, so the data part may contain more colons. For
		// example, "MoveCount:12" sets the move count to 12. Lines with an unknown key fall
		// through and are ignored. A line without a colon makes substring throw.
		int separatorPos = line.indexOf(":");
		String key = line.substring(0, separatorPos);
		String data = line.substring(separatorPos + 1);
		
		if("Board".equals(key))
		{
			loadBoard(data);
			return;
		}

		if("MoveCount".equals(key))
		{
			this.setMoveCount(Integer.parseInt(data));
			return;
		}
		
		if("LegMove".equals(key))
		{
			loadLegalMoves(data);
			return;
		}
		
		if("Moves".equals(key))
		{
			loadMoves(data);
			return;
		}
				

	}

	/**
	 * Each comma token has the form square name, "=", piece code, and produces one PieceOnSquare
	 * in token order. An empty input string gives an empty list.
	 */
	public static List parsePieces(String piecesStr) {
		List pieces = new ArrayList();
		StringTokenizer strTok = new StringTokenizer(piecesStr, ",");
		while (strTok.hasMoreTokens()) {
			String token = strTok.nextToken();
			int separatorPos = token.indexOf("=");
			String squareStr = token.substring(0, separatorPos);
			Piece piece = Piece
					.parse(token.substring(separatorPos + 1));

			Square square = Square.findByName(squareStr);
			PieceOnSquare pieceOnSquare =new PieceOnSquare(piece, square);
			pieces.add(pieceOnSquare);
		}
		return pieces;
	}

	/**
	 * A linear scan of the legal moves; it returns an empty list for completed games and for
	 * squares with no legal move.
	 */
	public List getLegalMovesFrom(Square square) {
		List result = new ArrayList();
		Iterator iter = legalMoves.iterator();
		while (iter.hasNext()) {
			Move legalMove = (Move) iter.next();
			if (legalMove.getFrom().equals(square)) {
				result.add(legalMove);
			}
		}
		return result;
	}

	/**
	 * The index is 1-based, so i = 1 returns the first move. With an empty history it returns
	 * null; i = 0 or i beyond the size throws IndexOutOfBoundsException.
	 */
	public Move getMoveAt(int i) {
		if(moves ==null || moves.size() ==0)
			return null;
		return (Move) moves.get(i-1);
	}

	public int getMoveCount() {
		return moveCount;
	}

	/**
	 * The first result is cached, so later calls ignore ctxt until clearCaches runs.
	 */
	public BoardInfo getGameBoardInfo(Context ctxt) {
		if (gameBoardInfoCache != null) {
			return gameBoardInfoCache;
		}
		gameBoardInfoCache = BoardInfo.create(ctxt, getId(),lastAction);
		return gameBoardInfoCache;
	}

	public List getMoves() {
		return moves;
	}

	/**
	 * Any user whose id is not whiteId is treated as black, including one who plays neither side.
	 */
	public PlayerColor getMyColor() {
		long userId = ChessClient.getInstance().getUserId();
		if(whiteId==userId)
			return PlayerColor.WHITE;
		return PlayerColor.BLACK;
	}
	
	public int getMyRating() {
		PlayerColor myColor = getMyColor();
		if(myColor==PlayerColor.BLACK)
		{
			return blackRating;
		}
		return whiteRating;
	}

	public Date getNextMoveDeadline() {
		return new Date(nextMoveTimeout);
	}

	public long getNextMoveTimeout() {
		return nextMoveTimeout;
	}

	public int getNumMessages() {
		return numMessages;
	}

	/**
	 * If the user is white the opponent is black; otherwise white's value is returned. The same
	 * rule holds in the other getOpponent methods.
	 */
	public int getOpponentAccountLevel() {
		long userId = ChessClient.getInstance().getUserId();
		if(whiteId==userId)
			return blackAccountLevel;
		return whiteAccountLevel;
	}

	public String getOpponentCountryCode() {
		long userId = ChessClient.getInstance().getUserId();
		if(whiteId==userId)
			return blackCountryCode;
		return whiteCountryCode;
	}
	
	public long getOpponentId() {
		long userId = ChessClient.getInstance().getUserId();
		long result =whiteId;
		if(whiteId==userId)
			result=blackId;
		return result;
	}
	
	public String getOpponentName() {
		long userId = ChessClient.getInstance().getUserId();
		String opponentName = whiteName;
		if (whiteId == userId) {
			opponentName = blackName;
		}
		return opponentName;
	}

	public int getDisplayRating() {
		long userId = ChessClient.getInstance().getUserId();
		int displayRating=-1;
		
		if(isComplete() &&allowsRestart())
		{
			if(whiteId==userId)
				displayRating=blackResultRating;
			else
				displayRating=whiteResultRating;
			
			if(displayRating >0)
				return displayRating;
		}

		if (whiteId == userId) {
			displayRating = blackRating;
		} else {
			displayRating = whiteRating;
		}

		return displayRating;
	}

	/**
	 * A completed game derives a label from the numeric display rating through EloRange. An
	 * ongoing game uses the opponent's rating name as the server sent it. Both are passed through
	 * the translator.
	 */
	public String getRatingLabel(Context ctxt)
	{
		if(isComplete())
		{
			int rating =getDisplayRating();
			String result =EloRange.describeRating(rating);
			result =ServerMessageTranslator.translateRank(result,ctxt);
			return result;
		}
		long userId = ChessClient.getInstance().getUserId();
		String result=whiteRatingName;
		if (whiteId == userId)
		{
			result = blackRatingName;
		}
		result=ServerMessageTranslator.translateRank(result,ctxt);
		return result;
	}

	public long getPendingOfferUserId() {
		return pendingOfferUserId;
	}

	/**
	 * Returns null when no piece stands on the square.
	 */
	public PieceOnSquare getPieceAt(Square square) {
		Iterator iter = boardPieces.iterator();
		while (iter.hasNext()) {
			PieceOnSquare piece = (PieceOnSquare) iter.next();
			if (piece.getSquare().equals(square))
				return piece;
		}
		return null;
	}

	public int getSecPerMove() {
		return secPerMove;
	}

	public String getTurnMessage() {
		if(isMyTurn())
			return AppUtils.getAppContext().getString(R.string.my_turn);
		else
			return AppUtils.getAppContext().getString(
					R.string.waiting);
	}
	public String getTurnStatus()
	{
		if(isMyTurn())
			return AppUtils.getAppContext().getString(R.string.my_turn);
		else
			return AppUtils.getAppContext().getString(
					R.string.waiting);
	}

	public String getWhiteName() {
		return whiteName;
	}
	public int getWhiteResultRating() {
		return whiteResultRating;
	}
	public int getWhiteResultRatingChange() {
		return whiteResultRatingChange;
	}

	

	/**
	 * Both null and an empty string mean that no offer is pending.
	 */
	public boolean hasPendingOffer() {
		if(pendingOffer ==null)
			return false;
		return pendingOffer.length()>0;
	}

	public boolean canNudge() {
		return canNudge;	
	}

	public boolean isComplete() {
		return gameState.equals("COMPLETE");
	}

	public boolean isInCheck() {
		return inCheck;
	}

	public boolean isMuted() {
		return mutedByBlack || mutedByWhite;
	}

	public boolean isMutedByMe() {
		long userId = ChessClient.getInstance().getUserId();
		boolean result=false;
		if(whiteId==userId)
		{
			result=mutedByWhite;
		}
		else
		{
			result=mutedByBlack;
		}
		return result;
	}

	/**
	 * For example, with turn 0 it returns true only if the user is white; with any nonzero turn it
	 * returns true only if the user is black.
	 */
	public boolean isMyTurn() {
		long userId = ChessClient.getInstance().getUserId();
		if (turn == 0) {
			return whiteId == userId;
		} else {
			return blackId == userId;
		}
	}

	public boolean allowsRestart() {
		return !gameAttributes.contains(",R=N,");
	}
	public boolean allowsAbort() {
		return !gameAttributes.contains(",A=N,");
	}


	public boolean isRestartable() {
		return restartable;
	}

	public boolean hasSameCountry() {
		boolean result=false;
		if(blackCountryCode !=null && whiteCountryCode !=null)
		{
			result =blackCountryCode.equalsIgnoreCase(whiteCountryCode);
		}
		return result;
	}

	public boolean canCancel() {
		return canCancel;
	}

	public boolean isStarredByMe() {
		long userId = ChessClient.getInstance().getUserId();
		boolean result=starredByBlack;
		if(whiteId==userId)
			result=starredByWhite;
		return result;
	}

	/**
	 * Must be called after anything these views depend on changes, since the getters return cached
	 * objects otherwise.
	 */
	public void clearCaches() {
		gameInfoCache=null;
		gameBoardInfoCache =null;
		clockInfoCache=null;
	}

	public boolean isThreeFold()
	{
		return threeFold;
	}

	/**
	 * Call this only when hasPendingOffer is true; a null offer throws. For "X:Y" it returns X,
	 * and for an offer without a colon it returns the whole string.
	 */
	public String getPendingOfferKind()
	{
		String[] parts =pendingOffer.split(":",2);
		return parts[0];
	}

	public void setBlackRatingName(String blackRatingName) {
		this.blackRatingName = blackRatingName;
	}

	/**
	 * Needs a colon in the offer: "X:Y" returns Y, while an offer without a colon throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getPendingOfferDetail() {
		String[] parts =pendingOffer.split(":",2);
		return parts[1];
	}

	/**
	 * Replacing the pieces does not clear the cached board view.
	 */
	public void setBoardPieces(List boardPieces) {
		this.boardPieces = boardPieces;
	}

	public ClockInfo getClockInfo(Context ctxt)
	{
		if(clockInfoCache !=null)
		{
			return clockInfoCache;
		}
		clockInfoCache=ClockInfo.create(ctxt, getId());
		return clockInfoCache;
	}

	public void setCanNudge(boolean canNudge) {
		this.canNudge = canNudge;
	}

	/**
	 * A null value gives an empty array rather than null.
	 */
	public String[] getAvailableActions() {
		if(availableActions ==null)
			return new String[] {};
		return availableActions.split(",");
	}

	public void setMoveCount(int moveCount)
	{
		this.moveCount =moveCount;
	}

	public String getBlackName()
	{
		return blackName;
	}

	public void setNextMoveTimeout(long nextMoveTimeout)
	{
		this.nextMoveTimeout=nextMoveTimeout;
	}

	public int getBlackResultRating() {
		return blackResultRating;
	}

	public void setWhiteId(long whiteId)
	{
		this.whiteId =whiteId;
	}

	public int getBlackResultRatingChange() {
		return blackResultRatingChange;
	}

	public void setWhiteRatingName(String whiteRatingName)
	{
		this.whiteRatingName =whiteRatingName;
	}

	public List getBoardPieces() {
		return boardPieces;
	}

	/**
	 * forcedWinColor takes precedence: "WHITE" means white won, and any other non-null value means
	 * black won. A cancelled game without a forced color has no winner. Otherwise the user wins
	 * only by holding the colour named in gameResult.
	 */
	public boolean isWinner() {
		long userId = ChessClient.getInstance().getUserId();
		if(forcedWinColor !=null)
		{
			if(forcedWinColor.equals("WHITE"))
				return whiteId == userId;
			else
				return blackId == userId;
		}
		// cancelled games have no winner
		if(reason.equals("CANCELLED"))
		{
			return false;
		}
		
		boolean whiteWin=gameResult.equals("WHITEWIN");
		boolean myWin=(whiteId == userId) && whiteWin;
		if(myWin)
			return true;
		boolean blackWin=gameResult.equals("BLACKWIN");
		myWin=(blackId == userId) && blackWin;

 
		return myWin;
	}

	/**
	 * Returns -1 for an ongoing game or an unrecognised reason. MATE and RESIGN return at once.
	 * CANCELLED and DRAW fall through to the end. pickThemeIcon chooses one of the two variants of
	 * each icon.
	 */
	public int getResultIcon(Context ctxt)
	{
		int iconResId=-1;

		// not completed 
		if(!isComplete())
			return iconResId;

		// checkmate
		if(reason.equals("MATE"))
		{
			if (isWinner())
			{
				return AppUtils.pickThemeIcon(ctxt, R.drawable.ic_trophy_variant_white_24dp, R.drawable.ic_trophy_variant_black_24dp);
			}
			return AppUtils.pickThemeIcon(ctxt, R.drawable.ic_emoticon_sad_white_24dp, R.drawable.ic_emoticon_sad_black_24dp);
		}
		// resignation
		if(reason.equals("RESIGN"))
		{
			if (isWinner())
			{
				return AppUtils.pickThemeIcon(ctxt, R.drawable.ic_trophy_variant_white_24dp, R.drawable.ic_trophy_variant_black_24dp);
			}
			return AppUtils.pickThemeIcon(ctxt, R.drawable.ic_emoticon_sad_white_24dp, R.drawable.ic_emoticon_sad_black_24dp);
		}

		// cancelled; a forced win color decides win or loss
		if(reason.equals("CANCELLED"))
		{
			iconResId=AppUtils.pickThemeIcon(ctxt, R.drawable.ic_flag_variant_white_24dp, R.drawable.ic_flag_variant_black_24dp);
			if(forcedWinColor!=null)
			{
				if (isWinner())
				{
					iconResId=AppUtils.pickThemeIcon(ctxt, R.drawable.ic_trophy_variant_white_24dp, R.drawable.ic_trophy_variant_black_24dp);
				}
				else
				{
					iconResId=AppUtils.pickThemeIcon(ctxt, R.drawable.ic_emoticon_sad_white_24dp, R.drawable.ic_emoticon_sad_black_24dp);
				}
			}
		}
		
		// draw
		if(reason.equals("DRAW"))
		{
			iconResId= AppUtils.pickThemeIcon(ctxt, R.drawable.ic_flag_variant_white_24dp, R.drawable.ic_flag_variant_black_24dp);
		}

		return iconResId;
	}

	/**
	 * Starts from "?" and logs when no reason matched. For a cancelled game with a forced winner,
	 * English and Italian locales swap in the timed-out text. If the language check throws, the
	 * cancelled text is kept. The win or loss text is then appended after ", ".
	 */
	public String getResultText() {
		String result = "?";
		
		if (reason.equals("MATE"))
		{
			if (isWinner()) {
				result = AppUtils.getAppContext().getString(R.string.you_won_);
			} else {
				result = AppUtils.getAppContext().getString(R.string.you_lost_);
			}
			return result;
		}
		
		if (reason.equals("RESIGN")) {
			if (isWinner()) {
				result = AppUtils.getAppContext().getString(R.string.won_opp_resigned);
			} else {
				result = AppUtils.getAppContext().getString(R.string.lost_resigned);
			}
		}
		if (reason.equals("CANCELLED"))
		{
			result = AppUtils.getAppContext().getString(R.string.cancelled);
			if(forcedWinColor!=null)
			{
				try
				{
					if(AppUtils.isLanguage(AppUtils.getAppContext(),"en") )
					{
						result=AppUtils.getAppContext().getString(R.string.timedout);
					}
					if(AppUtils.isLanguage(AppUtils.getAppContext(),"it") )
					{
						result=AppUtils.getAppContext().getString(R.string.timedout);
					}
				}
				catch(Exception ex)
				{}
				
				if (isWinner())
				{
					result = result+", "+ AppUtils.getAppContext().getString(R.string.you_win);
				}
				else
				{
					result = result+", "+AppUtils.getAppContext().getString(R.string.you_lost);
				}
			}
		}
		
		if (reason.equals("DRAW"))
		{
			result = AppUtils.getAppContext().getString(R.string.draw_);
		}
		
		if (result.equals("?"))
		{
			AppUtils.logMessage("Game", "getCompleteString()=" + result);
		}
		return result;
	}

	/**
	 * Shows the turn status followed by the formatted time of the last move.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(getTurnStatus());
		buf.append("  LM: " + AppUtils.formatDate(lastMoveTime));
		return buf.toString();
	}
	public Date getCreateDate() {
		return createDate;
	}
	public String getDrawReasonText() {
		return drawReasonText;
	}

	public long getId() {
		return id;
	}

	public PlayerInfo getGameInfo(Context ctxt) {
		if (gameInfoCache != null) {
			return gameInfoCache;
		}

		gameInfoCache = PlayerInfo.create(ctxt, getId());

		return gameInfoCache;
	}
	/**
	 * Returns null when no moves have been loaded.
	 */
	public Move getLastMoveEntry() {
		if(moves ==null || moves.size() ==0)
			return null;
		return (Move) moves.get(moves.size()-1);
	}

	public Date getLastMoveTime() {
		return lastMoveTime;
		
	}

	public int getGameType() {
		return gameType;
	}

	public int getRank() {
		return rank;
	}
}
