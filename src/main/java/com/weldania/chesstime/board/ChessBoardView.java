/*
 * Renders a chess board for a Game as an Android View and turns taps and drags into selections,
 * arrows and moves sent to a ChatCallback listener. Each onDraw rereads display preferences and
 * derives cellSize and offsetX from the view size. It then paints the squares (one full board
 * image, per-square tiles or solid colours) and layers markers and pieces on top. squareRect is
 * the one mapping from a Square to pixels, and squareAt, every draw helper and touch handling all
 * go through it. selectMove stores a pending move (and a castling rook) that is drawn over the
 * board until reset clears it, and touches are ignored while it is pending.
 */
package com.weldania.chesstime.board;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.AppLog;
import app.core.AppUtils;

import com.weldania.reversi.core.R;

import java.util.ArrayList;
import java.util.List;

import app.game.Game;

import app.chess.BoardTheme;
import app.chess.Move;
import app.chess.PlayerColor;
import app.chess.Piece;
import app.chess.PieceOnSquare;
import app.chess.Square;

import app.listener.ChatCallback;

/**
 * onDraw and its helpers allocate Paint, Rect, Matrix and Path objects on every draw; the
 * annotation silences the lint warning about allocations during drawing.
 */
@SuppressLint("DrawAllocation")
public class ChessBoardView extends View {

    /**
     * Side of one square in pixels, set at the start of each onDraw; it is zero before the first
     * draw, so squareRect and squareAt then work with zero-sized rectangles.
     */
    private int cellSize = 0;

    /**
     * Set from the game's colour in setGame; squareRect flips the board when exactly one of this
     * flag and boardRotated is true, so setting both shows the unflipped layout.
     */
    private boolean isBlackSide = false;
    private boolean boardRotated = false;

    /**
     * Gap between a piece image and its cell edge, recomputed as 7% of cellSize in onDraw; with a
     * 100 px cell it is 7.0.
     */
    private float inset = 2f;

    /**
     * Raw list of Move for the touched square; null until the first tap or after setGame, and
     * emptied in place by reset so isInLegalMoves can still iterate it.
     */
    List legalMoves = null;

    /**
     * moveFrom and pendingMove hold the move given to selectMove; while moveFrom is non-null
     * drawPieces hides both squares, drawMoveLine draws the moving piece, and onTouchEvent passes
     * taps to super.
     */
    private Square moveFrom = null;		// move from square
    private PieceOnSquare pendingMove = null;

    /**
     * Target and origin of the rook during a castling pending move; drawPieces hides both squares
     * and drawCastlingPiece draws the rook on its target.
     */
    private PieceOnSquare castleRook = null;
    private Square castleRookFrom = null;

    private Piece pieceCache = null;

    /**
     * Drag mode state: dragFrom is set on touch down, dragTo follows the finger, and drawDragArrow
     * draws between them when both are set.
     */
    private boolean dragEnabled = false;
    private Square dragFrom = null;
    private Square dragTo = null;
    /**
     * Half the unused width; for a 1500x1080 view cellSize is 135, the board uses 1080 px, and
     * offsetX is 210.
     */
    private int offsetX = 0;	// X offset for drawing board centered

    /**
     * Both constructors load the saved rotation flag so the first draw already uses the stored
     * orientation.
     */
    public ChessBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readRotatePreference();
    }

    public ChessBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readRotatePreference();
    }

    /**
     * Reads the same "boardRotate" key that toggleBoardRotation writes, defaulting to unrotated.
     */
    public static boolean isBoardRotateEnabled(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean("boardRotate", false);
    }

    /**
     * Compares destinations with ==, so a match relies on getTo returning the same Square instance
     * that squareAt took from Square.all(). Only called while selected is set, and selected is
     * only assigned after legalMoves has been filled.
     */
    private boolean isInLegalMoves(Square square) {
        for (Move move : (List<Move>) legalMoves) {
            if (move.getTo() == square) {
                return true;
            }
        }
        return false;
    }

    private void readRotatePreference() {
        boardRotated = isBoardRotateEnabled(getContext());
    }


    /**
     * Uses the rect width as the diameter and ignores its height, so callers must pass a square
     * rect; a 34 px wide rect gives a radius of 17.
     */
    private final void drawCircle(Canvas canvas, Rect dr, Paint paint) {
        int size = (dr.right - dr.left), r = size / 2;
        canvas.drawCircle(dr.left + r, dr.top + r, r, paint);
    }

    /**
     * squareRect returns a new Rect, so shrinking it here is local; a 100 px cell with margin 2
     * gives a 96x96 fill.
     */
    private void drawSquareHighlight(Canvas canvas, Square sq, Paint paint, int margin) {
        Rect r = squareRect(sq);
        r.top += margin;
        r.left += margin;
        r.right -= margin;
        r.bottom -= margin;
        canvas.drawRect(r, paint);
    }

    /**
     * Same inset geometry as drawSquareHighlight; drawLegalMoveDots uses it with the
     * legal_move_color paint to mark each destination.
     */
    private void drawSquareFrame(Canvas canvas, Square sq, Paint paint, int margin) {
        Rect r = squareRect(sq);
        r.top += margin;
        r.left += margin;
        r.right -= margin;
        r.bottom -= margin;
        canvas.drawRect(r, paint);
    }

    /**
     * These three flags are overwritten from preferences at the start of every onDraw.
     */
    private boolean showLegalMoves;
    private boolean showLastMove;
    private boolean showCoordinates;

    /**
     * Theme name from the "boardColor" preference; onDraw matches it against fixed names and
     * BoardTheme decides whether it names a full board image or tiles.
     */
    private String boardColor = "DEFAULT";

    /**
     * Draws one or two pixel rows on each edge, one on large screens. With cellSize 100, endX is
     * 799, so the top and bottom lines sit at y=0 and y=799, plus y=1 and y=798 when two are
     * drawn.
     */
    protected void drawBorder(Canvas canvas, Paint paint) {
        float endX = 8 * cellSize - 1;
        int width = AppUtils.isLargeScreen(getContext()) ? 1 : 2;
        for (int i = 0; i < width; i++) {
            canvas.drawLine(offsetX + 0, 0 + i, offsetX + endX + 1, 0 + i, paint);
            canvas.drawLine(offsetX + 0, endX - i, offsetX + endX + 1, endX - i, paint);
            canvas.drawLine(offsetX + 0 + i, 0, offsetX + 0 + i, 8 * cellSize, paint);
            canvas.drawLine(offsetX + endX - i, 0, offsetX + endX - i, 8 * cellSize, paint);
        }
    }

    /**
     * Falls back to AppUtils.drawDefaultTile when BoardTheme has no bitmap for that shade.
     * Otherwise it scales the bitmap to the field cellSize in each direction (a 64 px image in a
     * 100 px cell scales by 1.5625) and moves it to offsetX+dx, dy.
     */
    protected final void drawTile(Canvas canvas, String boardTheme, boolean dark, int dx, int dy, int cellSize) {
        Bitmap image = BoardTheme.getBoardImage(dark);
        if (image == null) {
            AppUtils.drawDefaultTile(canvas, dark, offsetX, dx, dy, cellSize);
            return;
        }

        int cn = this.cellSize - 0;

        Matrix transform = new Matrix();
        transform.setScale((float)(cn - 0) / (float) image.getWidth(), (float)(cn - 0) / (float) image.getHeight());
        transform.postTranslate(0 + offsetX + dx, 0 + dy);
        canvas.drawBitmap(image, transform, null);
    }

    /**
     * onDraw passes the shorter view side as cellSize, so the whole board bitmap is stretched to
     * that square at offsetX; if loading returns null nothing is drawn, and no squares appear
     * under the pieces.
     */
    protected final void drawBoardImage(Canvas canvas, String name, int cellSize) {
        int cn = cellSize - 0;
        Bitmap image = BoardTheme.loadBitmap(getContext(), name);
        if (image == null) return;
        Matrix transform = new Matrix();
        transform.setScale((float)(cn - 0) / (float) image.getWidth(), (float)(cn - 0) / (float) image.getHeight());
        transform.postTranslate(0 + offsetX, 0);
        canvas.drawBitmap(image, transform, null);
    }


    /**
     * Raw list of PieceOnSquare taken from game.getBoardPieces in setGame or parsed by
     * setPosition; drawPieces draws nothing while it is null.
     */
    List pieces = null;

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a game nothing is drawn at all, even when setPosition has supplied pieces.
        if (game == null) return;
        // Preferences are reread on each draw, so a changed setting applies on the next invalidate
        // without recreating the view.
        showLegalMoves = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showLegalMoves", true);
        showLastMove = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showLastMove", true);
        showCoordinates = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showCoordinates", false);
        boardColor = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("boardColor", "DEFAULT");
        classicMoves = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showClassicMoves", true);

        BoardTheme.refreshBoardImages(getContext());

        Rect rect = new Rect();
        getDrawingRect(rect);
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        // Shorter side of the view, used only as the size of a full board image.
        int drawingSize = width > height ? height : width;

        // cellSize comes from the shorter side with integer division; a 1080x1500 portrait view
        // gives 135 and offsetX 0, and the board is never centred vertically.
        int cellSize = width / 8;
        cellSize = width > height ? height / 8 : cellSize;
        this.cellSize = cellSize;
        int mod = Math.abs(cellSize * 8 - width);
        offsetX = mod / 2;
        int cn = (cellSize);
        inset = (float)(cellSize * 0.07);
        
        // Default colours are set first; each matching theme branch below then overwrites both
        // paints, and custom colours overwrite them last.
        Paint lightPaint = new Paint();		// light
        Paint darkPaint = new Paint();		// dark
        lightPaint.setColor(getContext().getResources().getColor(R.color.board_light));
        darkPaint.setColor(getContext().getResources().getColor(R.color.board_dark));

        if (boardColor.equals("GRAY")) {
    	    darkPaint.setColor(getContext().getResources().getColor(R.color.board_dark_gray)); // dark
    	    lightPaint.setColor(getContext().getResources().getColor(R.color.board_light_gray)); // light
        }
        if (boardColor.equals("BLUE")) {
    	    darkPaint.setColor(getContext().getResources().getColor(R.color.board_dark_blue));
    	    lightPaint.setColor(getContext().getResources().getColor(R.color.board_light_blue));
        }        
        if (boardColor.equals("ORANGE")) {
    	    darkPaint.setColor(getContext().getResources().getColor(R.color.board_dark_orange));
    	    lightPaint.setColor(getContext().getResources().getColor(R.color.board_light_orange));
        }        
        if (boardColor.equals("GREEN")) {
    	    darkPaint.setColor(getContext().getResources().getColor(R.color.board_dark_green));
    	    lightPaint.setColor(getContext().getResources().getColor(R.color.board_light_green));
        }

        // The endsWith checks run in order, so a name ending "LBlue" first matches the "Blue"
        // branch and the "LBlue" branch then overrides it.
        if (boardColor.startsWith("Ferm")) {
            if (boardColor.endsWith("Blue")) {
                darkPaint.setColor(getContext().getResources().getColor(R.color.ferman_dark_blue));
                lightPaint.setColor(getContext().getResources().getColor(R.color.ferman_light_blue));
            }
            if (boardColor.endsWith("LBlue")) {
                darkPaint.setColor(getContext().getResources().getColor(R.color.ferman_dark_lblue));
                lightPaint.setColor(getContext().getResources().getColor(R.color.ferman_light_lblue));
            }
            if (boardColor.endsWith("Brown")) {
                darkPaint.setColor(getContext().getResources().getColor(R.color.ferman_dark_brown));
                lightPaint.setColor(getContext().getResources().getColor(R.color.ferman_light_brown));
            }
            if (boardColor.endsWith("Gray")) {
                darkPaint.setColor(getContext().getResources().getColor(R.color.ferman_dark_grey));
                lightPaint.setColor(getContext().getResources().getColor(R.color.ferman_light_grey));
            }
        }

        // Custom colours win over every named palette, and they also switch off full board images
        // here and tiles in the loop below.
        boolean customColors = false;
        if (AppUtils.hasCustomBoardColors(getContext())) {
            darkPaint.setColor(AppUtils.getCustomDarkColor(getContext()));
            lightPaint.setColor(AppUtils.getCustomLightColor(getContext()));
            customColors = true;
        }

        if (BoardTheme.isFullBoard(boardColor) && ! customColors) {
            drawBoardImage(canvas, boardColor, drawingSize);
        } else {
            for (int x = 0; x < 8; x++)
                for (int y = 0; y < 8; y++) {
                    int dx = x * cellSize;
                    int dy = y * cellSize;
                    if (BoardTheme.isBoardTile(boardColor) && ! AppUtils.hasCustomBoardColors(getContext())) {
                        // x and y are screen columns and rows, not files and ranks, so the
                        // top-left cell is light and x=1, y=0 is dark whatever the orientation.
                        boolean dark = ((x + y) & 1) == 1;
                        drawTile(canvas, boardColor, dark, dx, dy, cellSize);
                    } else {
                        Paint paint = ((x + y) & 1) == 1 ? darkPaint : lightPaint;
                        Rect r = new Rect(offsetX + dx, dy, offsetX + dx + cn, dy + cn);
                        canvas.drawRect(r, paint);
                    }
                }
        }
        // Paint order sets what covers what: squares, border, last-move highlight, then legal-move
        // frames before pieces in classic mode or circles after the pieces otherwise, then the
        // pending move, the castling rook, and the drag arrow on top.
        Paint boardBorder = new Paint();
        boardBorder.setColor(getContext().getResources().getColor(R.color.board_border));
        drawBorder(canvas, boardBorder);
        drawLastMove(canvas);
        if (classicMoves) {
            drawLegalMoves(canvas);
        }
        drawCoordinates(canvas);
        drawPieces(canvas);
        if (! classicMoves) {
            drawLegalMoves(canvas);
        }

        drawMoveLine(canvas);
        drawCastlingPiece(canvas);

        drawDragArrow(canvas, darkPaint);
    }

    /**
     * Draws a line of width cellSize/10 from the centre of dragFrom to the centre of dragTo, plus
     * a triangular head at dragTo; tile themes draw it in white instead of the dark square colour.
     */
    private void drawDragArrow(Canvas canvas, Paint darkPaint) {
        if (! dragEnabled) return;
        if (dragTo == null || dragFrom == null) return;

        // A copy is taken so that changing colour and stroke width leaves the board's dark paint
        // untouched.
        Paint paint = AppUtils.copyPaint(darkPaint);
        if (BoardTheme.isBoardTile(boardColor)) {
            paint.setColor(getContext().getResources().getColor(android.R.color.white));
        }
        Rect s = squareRect(dragFrom);
        Rect e = squareRect(dragTo);

        Paint mPaint = new Paint(paint);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth((cellSize / 10));

        canvas.drawLine(s.left + cellSize / 2, s.top + cellSize / 2, e.left + cellSize / 2, e.top + cellSize / 2, mPaint);

        Path mPath = new Path();
        mPath.moveTo(s.left + cellSize / 2, s.top + cellSize / 2);
        mPath.lineTo(e.left + cellSize / 2, e.top + cellSize / 2);
        PathMeasure mPathMeasure = new PathMeasure(mPath, false);

        Matrix mArrowMatrix = new Matrix();
        // The matrix taken at the end of the path translates to the end point and rotates to the
        // line direction, so the head, defined around the origin pointing along +x, lands on
        // dragTo facing away from dragFrom.
        mPathMeasure.getMatrix(mPathMeasure.getLength(), mArrowMatrix, PathMeasure.TANGENT_MATRIX_FLAG | PathMeasure.POSITION_MATRIX_FLAG);

        int arrowHeight = (int) (cellSize * 0.25);
        int arrowWidth = (int) (cellSize * 0.35);
        // With cellSize 100 the back corners of the head are at (-35, -25) and (-35, 25) before
        // the transform.
        Path mTrianglePath = new Path();
        mTrianglePath.moveTo(-arrowWidth, -arrowHeight);
        mTrianglePath.lineTo(10, 0);
        mTrianglePath.lineTo(-arrowWidth, arrowHeight);
        mTrianglePath.transform(mArrowMatrix);
        mPath.addPath(mTrianglePath);
        canvas.drawPath(mTrianglePath, paint);
    }

    /**
     * Bounds are inclusive and neighbouring rects share an edge pixel, so a point on a boundary
     * goes to whichever square comes first in Square.all(); points in the offsetX margin or below
     * the board return null.
     */
    private Square squareAt(float x, float y) {
        for (Square sq : (List<Square>) Square.all()) {
            Rect r = squareRect(sq);
            if (r.left <= x && r.right >= x && r.top <= y && r.bottom >= y) return sq;
        }
        return null;
    }

    /**
     * Piece on the last touched square that had at least one legal move; it is drawn enlarged, and
     * the next tap on one of its destinations sends the move.
     */
    private PieceOnSquare selected = null;

    /**
     * Scales the piece bitmap into the cell minus inset on each side; with no bitmap it draws the
     * piece symbol in black, fitted to 80% of the piece size with its baseline at the bottom of
     * the piece area.
     */
    private void drawPiece(Canvas canvas, PieceOnSquare pos) {
        Square square = pos.getSquare();
        Piece piece = pos.getPiece();

        Rect r = squareRect(square);

        Bitmap bmp = piece.getBitmap();
        float pieceInset = inset;
        Matrix transform = new Matrix();

        boolean isSelected = selected != null && selected.equals(pos);
        // A selected piece gets a negative inset and overflows its cell: with cellSize 100 and
        // inset 7 a normal piece is 86 px at offset 7, a selected one 128 px at offset -14.
        if (isSelected) pieceInset = -(2 * pieceInset);
        float pieceSize = cellSize - 2 * pieceInset;
        if (bmp == null) {
        	String letter = piece.getSymbol();
        	Paint paint = new Paint();
			paint.setARGB(255, 0, 0, 0); 
            float targetWidth = (int)(pieceSize * 0.80);
        	AppUtils.fitText(paint, (int)targetWidth, letter);
            float x = r.left + pieceInset;
            float y = r.top + pieceInset + pieceSize;
        	canvas.drawText(letter, x, y, paint);        	
        } else {
        	transform.setScale((pieceSize) / (float) bmp.getWidth(), (pieceSize)
					/ (float) bmp.getHeight());
			transform.postTranslate(r.left + pieceInset, r.top + pieceInset);
			canvas.drawBitmap(bmp, transform, null);        	
        }
    }

    /**
     * Labels only squares with row 7 or file 0, a third of a cell down and a tenth in; because
     * positions come from squareRect, the labels move to the opposite edges when the board flips.
     */
    private void drawCoordinates(Canvas canvas) {
        if (showCoordinates) {
            Paint paint = new Paint();
            paint.setARGB(255, 51, 0, 204);
            paint.setTextSize(getResources().getDimension(R.dimen.coord_text_size));
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            for (Square sq : (List<Square>) Square.all()) {
                if (sq.row == 7 || sq.file == 0) {
                    Rect r = squareRect(sq);
                    r.top += cellSize / 3;
                    r.left += (int)(cellSize * 0.1);
                    String coord = sq.toString();
                    // Squares on row 7 keep only the first character of the square name and
                    // squares on file 0 keep the rest; the corner square keeps the full name.
                    if (sq.row == 7 && sq.file != 0) {
                        coord = coord.substring(0, 1);
                    }
                    if (sq.row != 7 && sq.file == 0) {
                        coord = coord.substring(1);
                    }
                    
                    canvas.drawText(coord, r.left, r.top + 2, paint);
                }
            }
        }
    }

    /**
     * Read from "showClassicMoves" on each draw; true marks legal destinations with frames and
     * highlights both last-move squares, false uses circles and a dot on the last move's origin.
     */
    private boolean classicMoves;

    private void drawLastMove(Canvas canvas) {
        // -900 turns the last move highlight off
        if (selectedIndex == - 900) return;
        if (showLastMove) {
        	Move m = game.getLastMoveEntry();
        	// A non-negative selectedIndex highlights that move from the game instead of the
        	// latest; the default of -1 shows the latest one.
        	if (selectedIndex > -1) {
        		m = game.getMoveAt(selectedIndex);
        	}
        	if (m != null) {
        		Square from = m.getFrom();
        		Square to = m.getTo();
        		if (! classicMoves) {
        			drawLastMoveDot(canvas, m.getFrom());        		
        		}
                Paint paint = new Paint();
                paint.setColor(getContext().getResources().getColor(R.color.last_move_color));
                if (classicMoves) drawSquareHighlight(canvas, from, paint, 2);
                drawSquareHighlight(canvas, to, paint, 2);
        	}
        }
    }
    
    /**
     * Draws two concentric circles: the rect shrinks by a third on each side and then by 2 px
     * more, so a 100 px cell gives a 34 px background disc and a 30 px mark inside it.
     */
    private void drawLastMoveDot(Canvas canvas, Square sq) {
        Rect dest = squareRect(sq);
        Paint mark = new Paint();
        mark.setColor(getContext().getResources().getColor(R.color.last_move_color_circle));
        mark.setAlpha(200);

        Paint bgPaint = new Paint();
        bgPaint.setColor(getContext().getResources().getColor(R.color.legal_move_colorL));        
        bgPaint.setAlpha(150);

        int diff = ((dest.bottom - dest.top)) / 3;
        dest.top += diff; 
        dest.left += diff; 
        dest.right -= diff;
        dest.bottom -= diff;
        drawCircle(canvas, dest, bgPaint);    
        dest.top += 2; 
        dest.left += 2; 
        dest.right -= 2;
        dest.bottom -= 2;
        drawCircle(canvas, dest, mark);    
    }

    /**
     * In classic mode this hands off to frame markers; otherwise each destination gets the same
     * two-circle marker as drawLastMoveDot.
     */
    private final void drawLegalMoves(Canvas canvas) {
        if (showLegalMoves) {
            if (classicMoves) {
                drawLegalMoveDots(canvas);
                return;
            }
            if (legalMoves != null) {
                Paint mark = new Paint();
                mark.setColor(getContext().getResources().getColor(R.color.legal_move_color_circle));
                mark.setAlpha(200);

                Paint bgPaint = new Paint();
                bgPaint.setColor(getContext().getResources().getColor(R.color.legal_move_colorL));
                bgPaint.setAlpha(150);

                for (Object legalMove : legalMoves) {
                    Move m = (Move) legalMove;

                    Rect dest = squareRect(m.getTo());

                    int diff = ((dest.bottom - dest.top)) / 3;
                    dest.top += diff;
                    dest.left += diff;
                    dest.right -= diff;
                    dest.bottom -= diff;
                    drawCircle(canvas, dest, bgPaint);
                    dest.top += 2;
                    dest.left += 2;
                    dest.right -= 2;
                    dest.bottom -= 2;
                    drawCircle(canvas, dest, mark);
                }
            }
        }
    }

    /**
     * Frames every destination square with a 2 px margin; does nothing while legalMoves is null.
     */
    private void drawLegalMoveDots(Canvas canvas) {
        if (! showLegalMoves) return ;
        if (legalMoves == null) return ;
        Paint mark = new Paint();
        mark.setColor(getContext().getResources().getColor(R.color.legal_move_color));
        for (Object legalMove : legalMoves) {
            Move m = (Move) legalMove;
            drawSquareFrame(canvas, m.getTo(), mark, 2);
        }
    }

    /**
     * Pieces on the pending move's origin and destination, and on the castling rook's origin and
     * target, are skipped because drawMoveLine and drawCastlingPiece draw those squares, so a
     * piece being captured is not shown under the mover.
     */
    private void drawPieces(Canvas canvas) {
        if (pieces == null) return;
        for (Object item : pieces) {
            PieceOnSquare piece = (PieceOnSquare) item;
            if (getMoveFrom() != null && getMoveFrom().equals(piece.getSquare())) continue;
            if (getMoveFrom() != null && getPendingMove().getSquare().equals(piece.getSquare())) continue;
            if (getCastleRookFrom() != null && getCastleRookFrom().equals(piece.getSquare())) continue;
            if (getCastleRookFrom() != null && getCastleRook().getSquare().equals(piece.getSquare())) continue;
            drawPiece(canvas, piece);
        }
    }

    /**
     * Draws a 3 px round-capped line between the centres of the origin and destination, then the
     * pending piece on its destination; pendingMove is set together with moveFrom in selectMove.
     */
    private void drawMoveLine(Canvas canvas) {
        if (getMoveFrom() == null) return;

        Paint paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.move_line));
        
        Rect s = squareRect(getMoveFrom());
        Rect e = squareRect(getPendingMove().getSquare());

    	paint.setStrokeCap(Paint.Cap.ROUND);
    	paint.setStrokeWidth(3);
    	canvas.drawLine(s.left + (cellSize / 2), s.top + (cellSize / 2), e.left + (cellSize / 2), e.top + (cellSize / 2), paint);
    	
        drawPiece(canvas, getPendingMove());

    }

    public PieceOnSquare getCastleRook() {
        return castleRook;
    }

    public Piece getMovingPiece() {
        return movingPiece;
    }

    /**
     * Draws the rook on its castling target; drawPieces has already hidden it on its origin
     * square.
     */
    private void drawCastlingPiece(Canvas canvas) {
        if (getCastleRookFrom() == null) return;
        drawPiece(canvas, getCastleRook());
    }

    /**
     * Rows and files map straight to cells unless the board is flipped, which mirrors both. With
     * cellSize 100 and offsetX 0, row 0 file 0 gives (1,1,101,101), or (701,701,801,801) when
     * flipped. Each call returns a new Rect, so callers may change it.
     */
    private Rect squareRect(Square square) {
        int cn = cellSize;
        boolean blackSide = isBlackSide;
        if (boardRotated) blackSide = ! blackSide;
        int dy = (square.row) * cn;
        int dx = square.file * cn;
        if (! blackSide) {
    
        } else {
            dy = (7-square.row) * cn;
            dx = (7-square.file) * cn;
        }

        return new Rect(offsetX + dx + 1, dy + 1, offsetX + dx + 1 + cn, dy + cn + 1);
    }

    /**
     * When false, taps go to super; the busy and drag checks in onTouchEvent run before this one.
     */
    private boolean interactive = true;

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Only replaces the piece list; it neither redraws nor makes onDraw work without a game, and a
     * later setGame overwrites it.
     */
    public void setPosition(String position) {
        this.pieces = Game.parsePieces(position);
    }

    /**
     * -1 shows the latest move, -900 hides the last-move highlight, and a non-negative value picks
     * that move from the game; changing it does not redraw.
     */
    private int selectedIndex = - 1;

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /**
     * The game must not be null, since its colour is read at once. Selection and legal moves are
     * always cleared, but the pending move is kept and reset only runs when none is pending.
     */
    public void setGame(Game game) {
        this.game = game;
        this.isBlackSide = game.getMyColor() == PlayerColor.BLACK;
        selected = null;
        legalMoves = null;
        this.pieces = this.game.getBoardPieces();
        if (getPendingMove() == null) reset();
    }

    public void setMoveListener(ChatCallback moveListener) {
        this.moveListener = moveListener;
    }

    private ChatCallback moveListener = null;
    private Piece movingPiece;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private boolean busy = false;

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Builds the pending move from the piece currently on from, or from the promotion piece when
     * one is given; game.getPieceAt(from) must return a piece. moveFrom takes that piece's square.
     */
    public void selectMove(Piece piece, Square from, Square to, Piece promotion) {
        selected = null;
        PieceOnSquare ps = game.getPieceAt(from);
        Piece p = promotion == null ? ps.getPiece() : promotion;
        pendingMove = new PieceOnSquare(p, to);
        moveFrom = ps.getSquare();

        movingPiece = piece;

        // castling
        if (piece.type == Piece.Type.KING) {
            // A king moving from file 4 to file 6 or 2 also moves a rook: with a rank of 1 the
            // rook is taken from "H1" to "F1", or from "A1" to "D1".
            if (from.file == 4 && to.file == 6) {
                castleRookFrom = Square.findByName("H" + from.getRank());
                castleRook = new PieceOnSquare(Piece.of(Piece.Type.ROOK, piece.color), Square.findByName("F" + from.getRank()));
            }
            if (from.file == 4 && to.file == 2) {
                castleRookFrom = Square.findByName("A" + from.getRank());
                castleRook = new PieceOnSquare(Piece.of(Piece.Type.ROOK, piece.color), Square.findByName("D" + from.getRank()));
            }
        }

        invalidate();
    }

    private boolean hintsEnabled = true;

    /**
     * Clears the arrow state only; the arrow disappears at the next redraw.
     */
    public void clearDrag() {
        dragFrom = dragTo = null;
    }

    /**
     * Checks run in order: busy notifies the listener and rejects the touch; drag mode takes every
     * event; no interaction, a pending move or no game defer to super. After that, only taps made
     * on the player's own turn select squares or send moves.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means the view receives no more events from this gesture;
        // moveListener must have been set.
        if (busy) { moveListener.onTapWhileOfferPending(); return false; }

        if (dragEnabled) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    // Clearing dragTo on touch down hides the previous arrow until the finger
                    // moves.
                    dragTo = null;
                    dragFrom = squareAt(event.getX(), event.getY());
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A drag that ends on its own start square clears both ends, so no arrow is
                    // left; any other drag keeps its arrow until clearDrag or the next touch down.
                    if(dragTo == dragFrom) {
                        dragTo = null;
                        dragFrom = null;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    dragTo = squareAt(event.getX(), event.getY());
                    break;
                }
            }
            invalidate();
            return true;
    	}

        if (!interactive) return super.onTouchEvent(event);

        if (getMoveFrom() != null) return super.onTouchEvent(event);

        if (game == null) return super.onTouchEvent(event);
        if (game.isMyTurn()) {
            final Square square = squareAt(event.getX(), event.getY());

            // send move if selected && is selected in legal moves
            if (selected != null && isInLegalMoves(square)) {
                // The listener runs on a new thread, not the UI thread, with the piece selected
                // now. Failures are only logged, and the board stays as it is.
                final PieceOnSquare from = selected;
                new Thread(new Runnable() {
            		public void run() {
                        try { 
                        	moveListener.onMove(from.getPiece(), from.getSquare(), square);
                        } catch (Exception e) { 
                        	AppLog.logError("ChessBoardView", "Error in onTouchEvent: " + from, e); 
                        }
            		}
                }).start();
                
                // selected and legalMoves are left as they are and no redraw is requested; setGame
                // clears both.
                return super.onTouchEvent(event);
            }

            // Any tap that does not send a move drops the current selection first.
            selected = null;
            
            // new square selection
            if (square != null) {
                legalMoves = game.getLegalMovesFrom(square);
                // A square with no legal moves leaves nothing selected, but its empty list still
                // replaces the old markers.
                if (legalMoves.size() > 0) {
                    selected = game.getPieceAt(square);
                }
            } else {
                // A tap outside the board yields an empty list, which removes the legal-move
                // markers at the next draw.
                legalMoves = new ArrayList();
            }

            invalidate();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Clears the pending move and castling rook and empties legalMoves in place; selected is left
     * unchanged.
     */
    public void reset() {
        castleRookFrom = null;
        castleRook = null;
        if (legalMoves != null) legalMoves.clear();
        this.moveFrom = null;
        pendingMove = null;

        invalidate();
    }

    /**
     * Null until setGame; onDraw and the turn-based part of onTouchEvent do nothing while it is
     * null.
     */
    Game game = null;

    public void toggleBoardRotation() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor ed = sharedPrefs.edit();
        // The field is flipped and written in one expression, and commit saves it synchronously
        // before the redraw; other instances pick it up when they are constructed.
        ed.putBoolean("boardRotate", boardRotated = ! boardRotated);
        ed.commit();
        invalidate();

    }
    
    public Square getMoveFrom() {
		return moveFrom;
	}

    public Square getCastleRookFrom() {
		return castleRookFrom;
	}

    public PieceOnSquare getPendingMove() {
		return pendingMove;
	}

}
