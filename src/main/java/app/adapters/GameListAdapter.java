/*
 * Backs the games screen, where each ListItem is a plain section header or a QuickInvite,
 * InviteLink or Invitation payload, and any other payload is treated as a Game. Header, invitation
 * and game rows are recycled by view tag ("GAME_LIST_HEADER", "INVITE_LIST_ENTRY",
 * "GAME_LIST_ENTRY"), while quick-invite and invite-link rows are inflated on every call. Game
 * rows combine game state with the seen-chat counts in ChatTracker, the user id from ChessClient
 * and server time from ServerTimeSync. Each game row carries a nudge button that asks for
 * confirmation through the owning BaseActivity before sending a NudgeRequest in a RequestTask.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.ApiRequest;
import app.callback.NudgeRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.MoveTimeLimit;
import app.core.ServerResponse;
import app.core.ServerTimeSync;
import app.game.Game;
import app.game.Invitation;
import app.game.InviteLink;
import app.game.QuickInvite;
import app.storage.ChatTracker;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.reversi.core.R;

import java.util.List;

public class GameListAdapter extends ArrayAdapter<ListItem> {
    /**
     * Kept for its yes/no dialog and as the host passed to RequestTask when a nudge is sent.
     */
    private final BaseActivity activity;
    private LayoutInflater inflater;

    public GameListAdapter(BaseActivity parentActivity, List<ListItem> games) {
        super(parentActivity, R.layout.game_list_entry, R.id.game_entry, games);
        activity = parentActivity;

        inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    /**
     * Returns "" for a rank below 1, so unranked games get no prefix; otherwise the formatted rank
     * plus a space, e.g. rank 3 gives formatRank(3) followed by " ".
     */
    private String rankPrefix(Game g) {
        if(g.getRank() < 1) {
            return "";
        }

        return AppUtils.formatRank(g.getRank()) + " ";
    }

    /**
     * Fills an invitation card. Name, rating and flag come from the recipient for outgoing invites
     * and from the sender for incoming ones. The timing line is built the same way in both cases.
     */
    private void bindInvitation(View view, Invitation invite) {
        TextView cardPlayer = (TextView) view.findViewById(R.id.invitation_from);
        TextView opponentRank = (TextView) view.findViewById(R.id.game_rating);
        TextView cardTiming = (TextView) view.findViewById(R.id.game_timing);

        if(invite.isOutgoing()) {
            // Outgoing invites leave the rank field empty; the recipient's rating goes into the
            // name text instead.
            opponentRank.setText("");

            String add = "";
            if(invite.isRecipientUnrated()) {
                // For an unrated recipient with no description, add stays empty and only the name
                // is shown.
                if(invite.getRecipientDescription(getContext()) != null) {
                    add = " (" + invite.getRecipientDescription(getContext()) + ")";
                }
            }
            else {
                add = "  (" + invite.getToRating() + ") " + invite.getToRatingName(getContext());
            }

            cardPlayer.setText(invite.getToName() + add);
        }
        else {
            opponentRank.setText(invite.getFromRatingName(getContext()));
            cardPlayer.setText(invite.getFromName() + " (" + invite.getFromRating() + ") ");
        }

        // formatMoveCount also delegates to MoveTimeLimit.describe, and here it receives the same
        // seconds-per-move value as the first describe call.
        cardTiming.setText(
                AppUtils.formatGameType(invite.getGameType()) + " " +
                        MoveTimeLimit.describe(invite.getSecPerMove(), getContext()) + " " + getContext().getString(R.string.move_)
                        + formatMoveCount(invite.getSecPerMove(), getContext()));

        if(invite.isOutgoing()) {
            AppUtils.setFlagImage(getContext(), (ImageView) view.findViewById(R.id.flag), invite.getToCountry());
        }
        else {
            AppUtils.setFlagImage(getContext(), (ImageView) view.findViewById(R.id.flag), invite.getFromCountry());
        }
    }

    /**
     * Convert move-count integer to a display string suitable for text views
     * @param moveCount integer move count
     * @param ctx context
     * @return display string
     */
    public String formatMoveCount(int moveCount, Context ctx) {
        // Delegates to MoveTimeLimit.describe, so the argument is formatted exactly like a
        // seconds-per-move value.
        return MoveTimeLimit.describe(moveCount, ctx);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // With a null recycled view the tag stays empty, and a view without a tag yields "null";
        // neither matches a row tag, so both force inflation.
        String tag = "";
        if(view != null) {
            tag = "" + view.getTag();
        }

        ListItem item = getItem(position);

        // check if this is a section header
        if(item.isPlain()) {
            // Colors are applied only when a header is first inflated; a reused header keeps its
            // styling and just gets the new label.
            if(tag.equals("GAME_LIST_HEADER")) {
                //keep view
            }
            else {
                view = inflater.inflate(R.layout.list_section_header, parent, false);
                view.setTag("GAME_LIST_HEADER");

                TextView tv = (TextView) view.findViewById(R.id.headername);

                // The two theme attributes give the separator background and text colors, falling
                // back to transparent when unset; recycle releases the TypedArray afterwards.
                TypedArray colors = getContext().getTheme().obtainStyledAttributes(
                        new int[] {
                                R.attr.list_separator_background,
                                R.attr.list_separator_text,
                        });

                tv.setBackgroundColor(colors.getColor(0, Color.TRANSPARENT));
                tv.setTextColor(colors.getColor(1, Color.TRANSPARENT));
                colors.recycle();

            }

            TextView tv = (TextView) view.findViewById(R.id.headername);

            tv.setText(item.getLabel());
        }
        else if(item.getPayload() instanceof QuickInvite) {
            // These rows carry no tag, so they are inflated on every call; no item data is bound
            // to them here, only the themed background.
            view = inflater.inflate(R.layout.quick_invite_list_entry, parent, false);
            AppUtils.applyThemeBackground(getContext(), view.findViewById(R.id.cardview), R.attr.list_entry_background);
        }
        else if(item.getPayload() instanceof InviteLink) {
            view = inflater.inflate(R.layout.invite_link_list_entry, parent, false);
            AppUtils.applyThemeBackground(getContext(), view.findViewById(R.id.entry), R.attr.list_entry_background);
        }
        else if(item.getPayload() instanceof Invitation) {
            if(tag.equals("INVITE_LIST_ENTRY")) {
                //keep view
            }
            else {
                view = inflater.inflate(R.layout.invitation_list_entry, parent, false);
                view.setTag("INVITE_LIST_ENTRY");
            }

            // The background is reapplied on every bind, whether the row was reused or inflated.
            AppUtils.applyThemeBackground(getContext(), view.findViewById(R.id.cardview), R.attr.list_entry_background);

            bindInvitation(view, (Invitation) item.getPayload());
        }
        else {
            if(tag.equals("GAME_LIST_ENTRY")) {
                //keep view
            }
            else {
                view = inflater.inflate(R.layout.game_list_entry, parent, false);
                view.setTag("GAME_LIST_ENTRY");
            }

            AppUtils.applyThemeBackground(getContext(), view.findViewById(R.id.cardview), R.attr.list_entry_background);


            TextView moveInfo = (TextView) view.findViewById(R.id.move_info);
            TextView gameEntry = (TextView) view.findViewById(R.id.game_entry);
            TextView gameRating = (TextView) view.findViewById(R.id.game_rating);

            TextView gameTimeRemaining = (TextView) view.findViewById(R.id.time_remaining);
            // Cleared first so a recycled row does not keep a previous game's time; it is filled
            // again only for timed, ongoing games.
            if (gameTimeRemaining != null) {
                gameTimeRemaining.setText("");
            }

            TextView gameCompletedDate = (TextView) view.findViewById(R.id.completed_date);

            final Game game = (Game) item.getPayload();

            // move status image
            ImageView statImage = (ImageView) view.findViewById(R.id.status_image);
            // Cleared first so a recycled row shows no icon when the game has no result icon and
            // it is not the user's turn.
            statImage.setImageBitmap(null);
            int statusImageResource = game.getResultIcon(getContext());
            // A value of -1 from getResultIcon means no result icon, and the turn arrow is the
            // fallback.
            if(statusImageResource != -1) {
                statImage.setImageResource(statusImageResource);
            }
            else if(game.isMyTurn()) {
                statImage.setImageResource(AppUtils.pickThemeIcon(getContext(),R.drawable.ic_arrow_right_white_24dp, R.drawable.ic_arrow_right_black_24dp));
            }

            game.getMyColor();

            String ratingWithTime = game.getRatingLabel(getContext());

            gameRating.setText(ratingWithTime);

            // chat icon
            ImageView chatIcon = (ImageView) view.findViewById(R.id.chatimage);
            ChatTracker chatTracker = ChatTracker.getInstance(getContext());

            // The chat icon appears when the game's message count differs from the count
            // ChatTracker has recorded as seen, unless the game is muted.
            if(game.getNumMessages() != chatTracker.getSeenChatCount(game.getId()) && !game.isMuted())
            {
                chatIcon.setImageResource(AppUtils.pickThemeIcon(getContext(),R.drawable.ic_message_text_white_24dp, R.drawable.ic_message_text_black_24dp));
                chatIcon.setVisibility(View.VISIBLE);
            }
            else {
                chatIcon.setImageBitmap(null);
            }

            // draw icon
            ImageView drawIcon = (ImageView) view.findViewById(R.id.drawimage);

            // The alert icon shows when an offer is pending from someone else (a positive offerer
            // id that is not the current user's) or when the game itself reports a pending offer.
            if((game.getPendingOfferUserId() > 0 && game.getPendingOfferUserId() != ChessClient.getInstance().getUserId()) || game.hasPendingOffer()) {
                drawIcon.setImageResource(AppUtils.pickThemeIcon(getContext(),R.drawable.ic_priority_high_white_24dp, R.drawable.ic_priority_high_black_24dp));
                drawIcon.setVisibility(View.VISIBLE);
            }
            else {
                drawIcon.setVisibility(View.GONE);
            }

            // manage Nudge button
            final Button nudgeButton = (Button) view.findViewById(R.id.nudgeButton);

            // The nudge button takes the rating label's place and needs both the game's permission
            // and the allowNudge preference, which defaults to true.
            if(game.canNudge() && PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("allowNudge", true)) {
                nudgeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rechecked at click time because canNudge may have been cleared after the
                        // listener was attached.
                        if(!game.canNudge()) return;

                        activity.showQuestionMessageYesNo(activity.getString(R.string.sendnudgeto) + game.getOpponentName() + "?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The button is hidden and canNudge cleared before the request
                                // starts, so a second tap cannot send another nudge while the
                                // first is in flight.
                                nudgeButton.setVisibility(View.GONE);
                                game.setCanNudge(false);
                                NudgeRequest req = new NudgeRequest(game);

                                RequestTask rt = new RequestTask(activity, req, new ResultListener() {
                                    @Override
                                    public void onResponse(ServerResponse resp, ApiRequest req) {
                                        // ok
                                        if(resp.isOk()) {
                                            game.setCanNudge(false);
                                        }
                                        // undo Nudge button ...
                                        else {
                                            // On a failed response canNudge is restored, so the
                                            // button returns the next time this row is bound.
                                            game.setCanNudge(true);
                                        }
                                    }
                                });

                                rt.start();
                            }

                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                });

                nudgeButton.setVisibility(View.VISIBLE);
                gameRating.setVisibility(View.GONE);
            }
            else {
                gameRating.setVisibility(View.VISIBLE);
                nudgeButton.setVisibility(View.GONE);
                // Clearing the listener stops a recycled row from nudging a game that was bound to
                // it earlier.
                nudgeButton.setOnClickListener(null);
            }


            ImageView iv  = (ImageView)view.findViewById(R.id.premium_icon);
            AppUtils.showPremiumIcon(game.getOpponentAccountLevel(), iv);

            gameEntry.setText(game.getOpponentName() + " (" + game.getDisplayRating() + ")");

            // Completed games show the result text and completion date. Ongoing games show the
            // rank prefix and turn status, plus, for timed games, the time left until the
            // next-move deadline measured against server time.
            if(game.isComplete()) {
                moveInfo.setText(AppUtils.formatGameType(game.getGameType()) + " " + MoveTimeLimit.describe(game.getSecPerMove(), getContext()) + " " + game.getResultText());
                gameCompletedDate.setVisibility(View.VISIBLE);
                gameCompletedDate.setText(getContext().getString(R.string.completed_) + " " + AppUtils.formatDate(game.getLastMoveTime()));
            }
            else {
                gameCompletedDate.setVisibility(View.GONE);

                moveInfo.setText(rankPrefix(game) + AppUtils.formatGameType(game.getGameType()) + " " + MoveTimeLimit.describe(game.getSecPerMove(), getContext()) + " " + game.getTurnStatus());

                // A secPerMove of 0 or less means an untimed game, so the cleared time field stays
                // empty.
                if(game.getSecPerMove() > 0) {
                    gameTimeRemaining.setText(AppUtils.formatTimeRemaining(ServerTimeSync.serverNow(), game.getNextMoveDeadline(), game.getSecPerMove()));
                }
            }

            AppUtils.setFlagImage(getContext(), (ImageView) view.findViewById(R.id.flag), game.getOpponentCountryCode());
        }

        return view;
    }
}
