/*
 * Keeps one game's chat list on screen in step with the server and a local ChatStorage. bind wires
 * the list view and submit button, then seeds chats from storage and moves lastMessageId to the
 * highest stored id unless the game is muted. requestChats asks for the whole chat while that
 * cursor is zero and for a delta after it otherwise; onMessagesReceived merges a response, sorts,
 * saves and syncs chat counts. sendMessage posts the input text and on success puts a hidden local
 * copy at the head. chats is the adapter's own list, so every change ends with
 * notifyDataSetChanged.
 */
package app.listener;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.adapters.ChatListAdapter;
import app.ads.AdManager;
import app.callback.ApiRequest;
import app.callback.PostChatRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.KeyCache;
import app.core.ServerResponse;
import app.game.ChatMessage;
import app.game.Game;
import app.storage.ChatStorage;
import app.storage.ChatTracker;
import app.info.PlayerInfo;

import com.weldania.chesstime.activity.ASyncActivity;
import com.weldania.reversi.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatViewlet implements View.OnClickListener {
    /**
     * Same list object given to ChatListAdapter in bind, so it is changed in place and never
     * replaced.
     */
    public List<ChatMessage> chats = new ArrayList();
    private ChatListAdapter chatAdapter;
    private ASyncActivity activity = null;
    private ListView chatList;
    private Game game = null;
    /**
     * Highest message id seen so far; zero means none, which makes requestChats fetch the full
     * chat.
     */
    private long lastMessageId = 0;
    /**
     * Stays null when ChatStorage.load throws, and then messages are neither restored nor saved.
     */
    private ChatStorage chatStore = null;

    public void bind(ASyncActivity activity, Game game) {
        this.activity = activity;
        this.game = game;
        this.chatList = (ListView) activity.findViewById(R.id.chat_list_list);
        this.chatAdapter = new ChatListAdapter(this.activity, this.chats);
        this.chatList.setAdapter(this.chatAdapter);
        ((Button) this.activity.findViewById(R.id.chatsubmit)).setOnClickListener(this);
        try {
            // A load failure is only logged, so binding still finishes with an empty list.
            this.chatStore = ChatStorage.load(activity, game.getId());
        } catch (Exception ex) {
            AppLog.logWarning("ChatViewlet", "error loading chats: "
                    + ex.getMessage());
        }
        if (this.chatStore != null) {
            // Cleared before addAll so that binding again does not duplicate stored messages.
            this.chats.clear();
            try {
                // For a muted game no stored chats are shown and the cursor is left as it was.
                if (!this.game.isMuted()) {
                    this.chats.addAll(this.chatStore.getChats());
                    for (ChatMessage chat : this.chats) {
                        if (chat.getId() > this.lastMessageId) {
                            this.lastMessageId = chat.getId();
                        }
                    }
                }
            } catch (Exception ex2) {
                AppLog.logWarning("ChatViewlet",
                        "error loading chats2: " + ex2.getMessage());
            }
        }
    }

    public void onMessagesReceived(ServerResponse result) {
        // The cursor only moves forward: an empty batch keeps it, so the next request is again a
        // delta.
        long maxSeen = this.lastMessageId;
        Iterator<Map<String, Object>> it = result.getList().iterator();
        while (it.hasNext()) {
            ChatMessage message = new ChatMessage(it.next());
            this.chats.add(message);
            // After each append every hidden message is dropped, including the local copies
            // sendMessage adds, so they vanish once a batch with at least one message arrives; an
            // empty batch keeps them.
            for (int i = this.chats.size() - 1; i >= 0; i--) {
                if (this.chats.get(i).isHidden()) {
                    this.chats.remove(i);
                }
            }
            if (message.getId() > maxSeen) {
                maxSeen = message.getId();
            }
        }
        this.lastMessageId = maxSeen;
        // The first message is cast and used as the Comparator, which needs a non-empty list,
        // hence the guard.
        if (this.chats.size() > 0) {
            // chat messages serve as their own comparator
            Collections.sort(this.chats,
                    (Comparator) this.chats.get(0));
        }
        if (this.chatStore != null) {
            this.chatStore.setChats(this.chats);
            try {
                // A save failure is only logged; the in-memory list and screen still update.
                this.chatStore.save(this.activity);
            } catch (Exception ex) {
                AppLog.logWarning("ChatViewlet", "error saving chats: "
                        + ex.getMessage());
            }
        }
        // A response without chat_count reads as 0, so a stored count of 5 would be reset to 0;
        // both stores are written only when the count differs.
        int totalChats = result.getInt("chat_count", 0);
        PlayerInfo pi = this.game.getGameInfo(this.activity);
        if (pi.getChatCount() != totalChats) {
            pi.setChatCount(totalChats);
            pi.save(this.activity);
            ChatTracker.getInstance(this.activity).setChatCount(this.game.getId(), totalChats);
            ChatTracker.getInstance(this.activity).save(this.activity);
        }
        this.chatAdapter.notifyDataSetChanged();
    }

    public ServerResponse requestChats() {
        ChessClient client = ChessClient.getInstance();
        // The list is cleared before a full fetch so its messages, appended later, do not
        // duplicate what is shown; with lastMessageId 42 and game id 7 the delta path is
        // /jgame/chatdelta2/7/after/42.
        if (this.lastMessageId == 0) {
            this.chats.clear();
            return client.sendGetWithRetry("/jgame/chat2/" + this.game.getId());
        }
        return client.sendGetWithRetry("/jgame/chatdelta2/"
                + this.game.getId()
                + "/after/"
                + this.lastMessageId);
    }

    public void refresh() {
        this.chatAdapter.notifyDataSetChanged();
    }

    public void sendMessage() {
        final ASyncActivity a = this.activity;
        final String text = a.getFieldText(R.id.chatinput);
        // The keyboard is hidden when keepKeyboardOpen is false (default true), and also whenever
        // the text is empty.
        if (!PreferenceManager.getDefaultSharedPreferences(a).getBoolean(
                "keepKeyboardOpen", true)) {
            AppUtils.hideKeyboard(this.activity, this.chatList);
        }
        if (text.length() < 1) {
            AppUtils.hideKeyboard(this.activity, this.chatList);
        }
        // Empty input sends nothing.
        if (text.length() > 0) {
            new RequestTask(a,
                    new PostChatRequest(this.game, text), new ResultListener() {
                        @Override
                        public void onResponse(ServerResponse result,
                                ApiRequest request) {
                            // Nothing is changed unless the post succeeded.
                            if (result.isOk()) {
                                ChatMessage chat = new ChatMessage(text);
                                // Inserted at the head and flagged hidden; metadata records the
                                // move count, so move 12 gives "m=12".
                                ChatViewlet.this.chats.add(0, chat);
                                chat.setHidden(true);
                                chat.setGameId(ChatViewlet.this.game.getId());
                                chat.setMetadata("m="
                                        + ChatViewlet.this.game.getMoveCount());
                                ChatViewlet.this.chatAdapter
                                        .notifyDataSetChanged();
                                PlayerInfo playerInfo = ChatViewlet.this.game
                                        .getGameInfo(a);
                                // Counts one more chat locally and mirrors it to ChatTracker, the
                                // same pair onMessagesReceived updates.
                                int nextChatCount = playerInfo.getChatCount() + 1;
                                playerInfo.setChatCount(nextChatCount);
                                playerInfo.save(a);
                                ChatTracker.getInstance(a).setChatCount(ChatViewlet.this.game.getId(), nextChatCount);
                                ChatTracker.getInstance(a).save(a);
                                a.setFieldText(R.id.chatinput, "");
                                // The input is cleared and the "GameList" cache entry is removed
                                // after a sent message.
                                KeyCache.getInstance().remove("GameList");
                                AdManager.getInstance(a).showAdIfEnabled(a);
                            }
                        }
                    }).start();
        }
    }

    @Override
    public void onClick(View v) {
        sendMessage();
    }
}
