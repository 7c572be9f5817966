/*
 * Shows a game's chat, lets the user choose whether moves appear among the messages, and lets the
 * user report the chat. A ChatViewlet bound to this activity and the game holds the messages:
 * createFallbackData asks it for the chats, and processData hands each server response back to it.
 * The report option asks for confirmation only when the chat has messages, then sends a single
 * report request whose answer is ignored.
 */
package com.weldania.chesstime.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.ads.AdManager;
import app.callback.ApiRequest;
import app.callback.RequestTask;
import app.callback.ReportUserRequest;
import app.callback.ResultListener;
import app.core.PrefsStore;
import app.core.ServerResponse;
import app.game.Game;
import app.listener.ChatViewlet;

import com.weldania.reversi.core.R;

public class ChatActivity extends ASyncActivity implements View.OnClickListener {

    private Game gameData = null;
    private ChatViewlet chatState = new ChatViewlet();

    /**
     * Does nothing when no messages have loaded. Otherwise, confirming calls reportChat and
     * declining does nothing.
     */
    private void confirmReport() {
        if (chatState.chats.size() == 0) {
            return;
        }

        showQuestionMessage("Help us keep Chess Time chat friendly. If this chat is inappropriate please report it.  " +
                        "Would you like to report this game chat?", "Report",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int id) {
                        reportChat();
                    }
                }, "Do not report", new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface dialog, int id) {

                    }
                }

        );

    }

    @Override
    public void processData(ServerResponse jResponse) {
        chatState.onMessagesReceived(jResponse);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.chat);

        // The game comes from the intent's "game" extra, which must be present, and the viewlet is
        // bound to it right away.
        gameData = (Game) getIntent().getExtras().getSerializable("game");

        chatState.bind(this, gameData);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.chat_list_layout);
        AdManager.getInstance(this).loadBanner(this, contentLayout);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    public void onClick(View view) {
    }


    @Override
    public ServerResponse createFallbackData() {
        return chatState.requestChats();
    }

    @Override
    public String getCacheKey() {
        return "";
    }

    @Override
    public boolean shouldRefresh() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.chat_menu, menu);

        return true;
    }

    /**
     * The toggle's check mark is set from the saved preference each time the menu is shown, so it
     * follows changes made through the item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.toggleMoves);

        item.setChecked(PrefsStore.getInstance().isShowChatMoves(this));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.reportchat) {
            confirmReport();

            return true;
        }

        // Flips the stored preference, then has the viewlet refresh so the list follows the new
        // setting.
        if (item.getItemId() == R.id.toggleMoves) {
            PrefsStore.getInstance().setShowChatMoves(this,
                    !PrefsStore.getInstance().isShowChatMoves(this));

            chatState.refresh();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the game with the tag "CHAT". The response listener is empty, so the user sees no
     * result.
     */
    public void reportChat() {
        ReportUserRequest req = new ReportUserRequest(gameData, "CHAT");
        RequestTask rt = new RequestTask(this, req,
                new ResultListener() {
                    public void onResponse(ServerResponse response, ApiRequest request) {
                    }
                }
        );

        rt.start();
    }
}
