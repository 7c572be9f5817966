/*
 * Binds each move of a game to one list row: its numbered notation, the image of the piece it
 * captured, and a small non-interactive board when a position string is stored for that move. Rows
 * are recycled, so every bind sets all three views again.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.chess.Move;
import app.chess.Piece;
import app.core.AppUtils;
import app.game.Game;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.board.ChessBoardView;
import com.weldania.reversi.core.R;

import java.util.List;

/**
 * Adapter for the move list: one row per move with its number and notation, the captured piece
 * and a small board showing the position after the move. boards holds the stored positions, the
 * one after move i at index i; a row whose board is not stored yet shows no board.
 */
public class MoveListAdapter extends ArrayAdapter<Move> {
    private LayoutInflater inflater;
    private List boards;
    private Game game;

    public MoveListAdapter(BaseActivity activity, List moves, List boards, Game game) {
        super(activity, R.layout.movelist_entry, R.id.moveText, moves);
        this.inflater = activity.getLayoutInflater();
        this.boards = boards;
        this.game = game;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated only when the list hands over no recycled one; a recycled row keeps
        // its child views, which the steps below overwrite.
        if (view == null) {
            view = inflater.inflate(R.layout.movelist_entry, parent, false);
        }
        Move move = getItem(position);

        TextView moveText = (TextView) view.findViewById(R.id.moveText);
        moveText.setText(AppUtils.formatMoveNumber(position) + move.notation());

        ImageView capImage = (ImageView) view.findViewById(R.id.capPieceImg);
        Piece captured = move.getCapturedPiece();
        // Null clears any image that a recycled row still shows from an earlier capture.
        capImage.setImageBitmap(captured == null ? null : captured.getBitmap());

        ChessBoardView board = (ChessBoardView) view.findViewById(R.id.moveBoard);
        // Positions are stored in move order, so a list of 3 boards draws boards on rows 0 to 2
        // and hides the board from row 3 on.
        if (position < boards.size()) {
            board.setGame(game);
            board.setPosition((String) boards.get(position));
            // Marks this row's move rather than the game's last one.
            board.setSelectedIndex(position + 1);
            board.setInteractive(false);
            board.setVisibility(View.VISIBLE);
            board.invalidate();
        } else {
            // GONE rather than INVISIBLE, so the row shrinks to its text and image instead of
            // keeping the board's space.
            board.setVisibility(View.GONE);
        }
        return view;
    }
}
