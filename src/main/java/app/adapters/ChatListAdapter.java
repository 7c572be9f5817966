/*
 * Renders a chat message list, choosing one of three row layouts per message: system notices,
 * messages sent by the current user, and messages from the opponent. For each row, getView looks
 * up the message's game in CacheStats. When the chat-moves preference is on, it reads the "m"
 * metadata entry as a move number, fetches that move from the game, and builds a move label plus
 * an optional captured-piece bitmap. Those two values fill the move panel of the user and opponent
 * layouts, while system rows show only time and text.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cache.CacheStats;
import app.chess.Move;
import app.chess.Piece;
import app.core.AppUtils;
import app.core.PrefsStore;
import app.game.ChatMessage;
import app.game.Game;

import com.weldania.reversi.core.R;

import java.util.List;
import java.util.Map;

public class ChatListAdapter extends ArrayAdapter<ChatMessage> {
    private LayoutInflater inflater;

    public ChatListAdapter(Context context, List<ChatMessage> messages) {
        super(context, R.layout.chat_list_entry_me, R.id.chat_me_detail, messages);
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ChatMessage chat = getItem(position);
        Game g = CacheStats.getGame(chat.getGameId());
        // Read on every bind, so changing the preference shows up as rows are redrawn.
        boolean moveMode = PrefsStore.getInstance().isShowChatMoves(getContext());

        // An empty string and null mean "no move": an empty moveStr hides the move panel and a
        // null bitmap hides the capture icon below.
        String moveStr = "";
        Bitmap capIm = null;

        if(moveMode) {
            // A null game, a non-numeric "m" value or a failing lookup throws here and is caught,
            // so the row still renders as a plain message without a move.
            try {
                Map<String, String> mdata = chat.getMetadataMap();
                if (mdata.containsKey("m")) {
                    int mn = Integer.parseInt(mdata.get("m"));
                    Move mv = g.getMoveAt(mn);
                    if (mv != null) {
                        // The prefix is formatted from mn - 1, one less than the stored number;
                        // for "m" = "5" the code looks up getMoveAt(5) but passes 4 to
                        // formatMoveNumber before appending the notation.
                        moveStr = AppUtils.formatMoveNumber(mn - 1) + mv.notation();
                        Piece p = mv.getCapturedPiece();
                        if (p != null) {
                            capIm = p.getBitmap();
                        }
                    }
                }
            }
            catch(Exception ex) {
                //no move
            }
        }

        if (chat.isSystemMessage()) {
            // A recycled view is kept only when its id equals the system layout id; otherwise a
            // fresh row is inflated.
            if(view == null || view.getId() != R.layout.chat_list_entry_system) {
                view = inflater.inflate(R.layout.chat_list_entry_system, parent, false);
            }
            // The system layout reuses the chat_me ids for its header and text.
            TextView timeNow = (TextView) view.findViewById(R.id.chat_me_header);
            TextView my = (TextView) view.findViewById(R.id.chat_me_detail);
            timeNow.setText(AppUtils.formatTime(chat.getCreateDate()));
            my.setText(chat.getComment());
        }
        else if (chat.isFromMe()) {
            if(view == null || view.getId() != R.layout.chat_list_entry_me) {
                view = inflater.inflate(R.layout.chat_list_entry_me, parent, false);
            }

            TextView timeNow = (TextView) view.findViewById(R.id.chat_me_header);
            TextView my = (TextView) view.findViewById(R.id.chat_me_detail);
            TextView mv_me = (TextView) view.findViewById(R.id.chat_me_move);
            mv_me.setText(moveStr);
            timeNow.setText(AppUtils.formatTime(chat.getCreateDate()));
            my.setText(chat.getComment());

            ImageView capImView = (ImageView)view.findViewById(R.id.capPieceImg);
            capImView.setImageBitmap(capIm);
            // Hides the capture icon when the referenced move captured nothing or no move was
            // found.
            if(capIm == null) {
                capImView.setVisibility(View.GONE);
            }

            // The whole move panel is hidden when no move label was built.
            if(moveStr.length() == 0) {
                view.findViewById(R.id.chat_movepanel).setVisibility(View.GONE);
            }
        }
        else {
            // The opponent branch uses chat_them ids for header, text and move, but shares the
            // capture icon and move panel ids with the user's layout.
            if(view == null || view.getId() != R.layout.chat_list_entry_them) {
                view = inflater.inflate(R.layout.chat_list_entry_them, parent, false);
            }

            TextView timeNow = (TextView) view.findViewById(R.id.chat_them_header);
            TextView theirs = (TextView) view.findViewById(R.id.chat_them_detail);
            TextView mv_them = (TextView) view.findViewById(R.id.chat_them_move);
            mv_them.setText(moveStr);
            timeNow.setText(AppUtils.formatTime(chat.getCreateDate()));
            theirs.setText(chat.getComment());

            ImageView capImView = (ImageView)view.findViewById(R.id.capPieceImg);
            capImView.setImageBitmap(capIm);
            if(capIm == null) {
                capImView.setVisibility(View.GONE);
            }

            if(moveStr.length() == 0) {
                view.findViewById(R.id.chat_movepanel).setVisibility(View.GONE);
            }
        }

        return view;
    }
}
