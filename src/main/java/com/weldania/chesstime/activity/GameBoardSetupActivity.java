/*
 * Board appearance settings: the user cycles piece sets and tile sets, picks custom light and dark
 * square colors, and toggles a darkened background, with changes shown on a preview board.
 * onCreate wires the buttons and finds the current tile's place in the tile cycle. onResume builds
 * a Game holding the standard starting position and gives it to the board view. Each handler
 * writes a default SharedPreferences value or calls Piece or BoardTheme, then invalidates the
 * board and calls refreshSettings. refreshSettings syncs the checkboxes, shows either the tile
 * buttons or the color pickers, and sets the author panel text. The ChatStore callbacks are left
 * empty or return null.
 */
package com.weldania.chesstime.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import app.chess.BoardTheme;
import app.chess.Piece;
import app.chess.PieceOnSquare;
import app.chess.Square;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;
import app.game.Game;
import app.listener.ChatStore;

import com.weldania.chesstime.board.AnalyzeChessBoardView;
import com.weldania.reversi.core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yuku.ambilwarna.AmbilWarnaDialog;

public class GameBoardSetupActivity extends BaseActivity implements ChatStore {
	private AnalyzeChessBoardView boardView;
	/**
	 * Tile set names in cycle order, as returned by BoardTheme.getBoardColorCycle.
	 */
	private List tiles = new ArrayList();
	/**
	 * Index of the current tile in tiles; the prior and next handlers wrap it to stay within
	 * 0..size-1.
	 */
	private int tileIndex = 0;

	@Override
	public String getAppTitle() {
		return getString(R.string.select_a_piece_set_and_tile_set);
	}

	/**
	 * The board callbacks below are empty or return null; this screen only displays pieces.
	 */
	@Override
	public void onPieceSelected(PieceOnSquare pieceSquare) {
	}

	@Override
	public List getPositions() {
		return null;
	}

	@Override
	public void choosePiece(Square sq, Piece piece) {
	}

	@Override
	public List getLegalMovesFrom(Square sq) {
		return null;
	}

	@Override
	public void onPiecesChanged(List pieces, Piece captured) {
		// ignore
	}

	@Override
	public void onSelectionCleared() {
		// ignore
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_pref);

		setFieldOnClick(R.id.lightColor, "doLightView");
		setFieldOnClick(R.id.darkColor, "doDarkView");
		setFieldOnClick(R.id.use_custom, "doUseCustom");
		setFieldOnClick(R.id.tileButtonPrior, "doTileViewPrior");
		setFieldOnClick(R.id.tileButtonNext, "doTileViewNext");
		setFieldOnClick(R.id.pieceButton2, "doPriorPieceView");
		setFieldOnClick(R.id.pieceButton, "doPieceView");
		setFieldOnClick(R.id.sungshim, "sungshim");
		setFieldOnClick(R.id.blend_background, "doBlendBackground");

		boardView = (AnalyzeChessBoardView) findViewById(R.id.an_chess_board);
		AppUtils.applyColorScheme(this); // set out color scheme

		// tiles that the user can tap through
		tiles = BoardTheme.getBoardColorCycle(this);

		// select the currrent tile set
		String boardColor = BoardTheme.getBoardColor(this);
		// indexOf returns -1 when the saved color name is not in the cycle, in which case the
		// index falls back to the first tile.
		tileIndex = tiles.indexOf(boardColor);
		if (tileIndex < 0) tileIndex = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		/*
		 *	This activity populates a static game board with all peices
		 */

		boardView.setChatStore(this);
		Map jgame = new HashMap();

		setFieldText(R.id.pieceButton, ">>");
		setFieldText(R.id.pieceButton2, "<<");
		setFieldText(R.id.tileButtonNext, ">>");
		setFieldText(R.id.tileButtonPrior, "<<");

		// SetNum is a format string filled with the current piece set number.
		setFieldText(R.id.pieceSetId, getString(R.string.SetNum, Piece.getPieceSetNumber(this)) + " ");
		// Piece and tile images are reloaded on every resume before the preview game is set on the
		// board.
		Piece.refreshImages(this);
		BoardTheme.refreshBoardImages(this);

		// The game is built from an empty map, then given move count 0 and the current user as
		// white.
		final Game game = new Game(jgame);
		game.setMoveCount(0);
		game.setWhiteId(ChessClient.getInstance().getUserId());
		List<PieceOnSquare> squares = new ArrayList<PieceOnSquare>();


		// All 32 pieces in the standard starting position: black pawns on rank 7 and the black
		// back rank on 8, then the white mirror on ranks 2 and 1.
		PieceOnSquare pieceSquare = new PieceOnSquare(Piece.BLACK_PAWN, Square.lookup("A7"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare(Piece.BLACK_PAWN, Square.lookup("B7"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.BLACK_PAWN, Square.lookup("C7"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.BLACK_PAWN, Square.lookup("D7"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.BLACK_PAWN, Square.lookup("E7"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.BLACK_PAWN, Square.lookup("F7"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.BLACK_PAWN, Square.lookup("G7"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.BLACK_PAWN, Square.lookup("H7"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.BLACK_ROOK, Square.lookup("A8"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.BLACK_ROOK, Square.lookup("H8"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.BLACK_KNIGHT, Square.lookup("G8"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.BLACK_KNIGHT, Square.lookup("B8"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.BLACK_BISHOP, Square.lookup("F8"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.BLACK_BISHOP, Square.lookup("C8"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.BLACK_QUEEN, Square.lookup("D8"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.BLACK_KING, Square.lookup("E8"));
		squares.add(pieceSquare);

		pieceSquare = new PieceOnSquare( Piece.WHITE_PAWN, Square.lookup("A2"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_PAWN, Square.lookup("B2"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_PAWN, Square.lookup("C2"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_PAWN, Square.lookup("D2"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_PAWN, Square.lookup("E2"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_PAWN, Square.lookup("F2"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_PAWN, Square.lookup("G2"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_PAWN, Square.lookup("H2"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_ROOK, Square.lookup("A1"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_ROOK, Square.lookup("H1"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_KNIGHT, Square.lookup("G1"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_KNIGHT, Square.lookup("B1"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_BISHOP, Square.lookup("F1"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_BISHOP, Square.lookup("C1"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_QUEEN, Square.lookup("D1"));
		squares.add(pieceSquare);
		pieceSquare = new PieceOnSquare( Piece.WHITE_KING, Square.lookup("E1"));
		squares.add(pieceSquare);

		game.setBoardPieces(squares);
		boardView.setGame(game);
		
		refreshSettings();
		return;
	}

	/**
	 * Called after every change so that the checkboxes, button visibility and author panel match
	 * the stored preferences.
	 */
	private void refreshSettings() {
		AppUtils.applyColorScheme(this); // set out color scheme
		setFieldChecked(R.id.blend_background, AppUtils.isDarkenBackground(this));
		setFieldChecked(R.id.use_custom, AppUtils.hasCustomBoardColors(this));

		boolean useCustom = AppUtils.hasCustomBoardColors(this);
		// Custom colors replace the tile cycle: the tile buttons and title are hidden and the two
		// color pickers shown; with custom colors off it is the reverse.
		if (useCustom) {
			setFieldHidden(R.id.tileButtonNext, true);
			setFieldHidden(R.id.tileButtonPrior, true);
			setFieldHidden(R.id.tilesTitle, true);
			setFieldHidden(R.id.lightColor, false);
			setFieldHidden(R.id.darkColor, false);
		} else {
			setFieldHidden(R.id.tileButtonNext, false);
			setFieldHidden(R.id.tileButtonPrior, false);
			setFieldHidden(R.id.tilesTitle, false);
			setFieldHidden(R.id.lightColor, true);
			setFieldHidden(R.id.darkColor, true);
		}

		// Defaults apply when a key was never stored: piece set 2 and tile set DEFAULT.
		String pieceSetNum = PreferenceManager.getDefaultSharedPreferences(this).getString("pieceset", "2");
		String currentTileSetName = PreferenceManager.getDefaultSharedPreferences(this).getString("boardColor", "DEFAULT");

		boolean authorMissing = false;
		// A substring test against 456: piece set 5 is found at index 2 and sets the flag, while
		// the default 2 gives -1 and leaves it false.
		if ("456".indexOf(pieceSetNum) > -1)
			authorMissing = true;
		boolean authorMissingTile = false;
		// Tile names beginning with boardTile count only while custom colors are off.
		if (currentTileSetName.startsWith("boardTile") && !AppUtils.hasCustomBoardColors(this))
			authorMissingTile = true;

		if (!authorMissing && !authorMissingTile)
			hideField(R.id.author_panel);
		else
			setFieldHidden(R.id.author_panel, false);

		String missing = "";

		// Later checks overwrite earlier ones, so when both flags are set the combined tile_piece
		// text wins.
		if (authorMissing)
			missing = getString(R.string.pieceset);
		if (authorMissingTile)
			missing = getString(R.string.tileset);
		if (authorMissing && authorMissingTile)
			missing = getString(R.string.tile_piece);
		setFieldText(R.id.author_created, missing);

		return;
	}

	public void doLightView(View view) {
		// The dialog opens on the custom light color currently stored.
		final int lightColor = AppUtils.getCustomLightColor(this); // get the custom color
		// choose color for light boxes
		AmbilWarnaDialog dlg = new AmbilWarnaDialog(this, lightColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				// store the color in settings
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GameBoardSetupActivity.this)
						.edit();
				// The chosen color is stored as an int, then the board is invalidated and the
				// settings controls refreshed.
				editor.putInt("custom_colors_light", color);
				editor.apply();

				// kick redraw of board
				boardView.invalidate();
				refreshSettings();
			}

			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
				// ignore
			}

		});

		dlg.show();

		return;
	}

	public void doDarkView(View view) {
		// The dialog opens on the custom dark color currently stored.
		final int darkColor = AppUtils.getCustomDarkColor(this); // get the custom color
		// choose color for dark boxes
		AmbilWarnaDialog dlg = new AmbilWarnaDialog(this, darkColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				// store the color in settings
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GameBoardSetupActivity.this)
						.edit();
				// Stored under its own key, kept apart from the light color.
				editor.putInt("custom_colors_dark", color);
				editor.apply();

				// kick redraw of board
				boardView.invalidate();
				refreshSettings();
			}

			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
				// ignore
			}

		});

		dlg.show();

		return;
	}

	public void doUseCustom(View view) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GameBoardSetupActivity.this).edit();
		// The checkbox has already toggled when the click arrives, so its current state is the new
		// preference value.
		editor.putBoolean("show_custom_colors", getFieldChecked(R.id.use_custom));
		editor.apply();

		boardView.invalidate();
		refreshSettings();
		return;
	}

	public void doTileViewPrior(View view) {
		// Wraps backward: with 5 tiles, index 0 goes to 4.
		tileIndex--;
		if (tileIndex < 0)
			tileIndex = tiles.size() - 1;

		// The new tile name is saved first, then the board images are refreshed and the board
		// redrawn.
		BoardTheme.setBoardColor(this,(String) tiles.get(tileIndex));
		BoardTheme.refreshBoardImages(this);
		boardView.invalidate();
		refreshSettings();
	}

	public void doTileViewNext(View view) {
		tileIndex++;
		// Wraps forward: with 5 tiles, index 4 returns to 0.
		if (tileIndex >= tiles.size())
			tileIndex = 0;

		BoardTheme.setBoardColor(this, (String) tiles.get(tileIndex));
		BoardTheme.refreshBoardImages(this);
		boardView.invalidate();
		refreshSettings();
	}

	public void doBlendBackground(View view) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// As with the custom colors box, the checked state read here is already the new value.
		editor.putBoolean("darken_background", getFieldChecked(R.id.blend_background));
		editor.apply();
		boardView.invalidate();
		refreshSettings();
	}

	public void doPriorPieceView(View view) {
		AppLog.logVerbose("BOARDTILE", "doPriorPieceView clicked");
		// Steps to the previous piece set, then reloads the images so the redraw shows it.
		Piece.previousPieceSet(this);
		Piece.refreshImages(this);		// Refresh images
		boardView.invalidate();
		// The label is set after the change so that it shows the new set number.
		setFieldText(R.id.pieceSetId, getString(R.string.SetNum, Piece.getPieceSetNumber(this)) + " ");

		refreshSettings();

		return;
	}

	public void doPieceView(View view) {


		// Steps to the next piece set, then reloads the images so the redraw shows it.
		Piece.nextPieceSet(this);
		Piece.refreshImages(this);
		boardView.invalidate();
		setFieldText(R.id.pieceSetId, getString(R.string.SetNum, Piece.getPieceSetNumber(this)) + " ");

		refreshSettings();

		return;
	}

	public void sungshim(View view) {
		// Opens AboutFossActivity.
		startScreen(AboutFossActivity.class);
	}

}
