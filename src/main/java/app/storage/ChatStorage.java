/*
 * Loads one game's chat list as a single serialized object. Callers change the list through
 * getChats or setChats, and save writes the whole list back, replacing the file.
 */
package app.storage;

import android.content.Context;

import app.game.ChatMessage;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat messages of one game kept on the device, so the chat screen can show them at once and
 * fetch only newer ones. They are serialized to the app-private file "chat_<gameId>".
 */
public class ChatStorage {

	private long gameId;
	private List<ChatMessage> chats = new ArrayList<ChatMessage>();

	private ChatStorage(long gameId) {
		this.gameId = gameId;
	}

	private static String fileName(long gameId) {
		return "chat_" + gameId;
	}

	/**
	 * A game with no stored file gets an empty list.
	 */
	public static ChatStorage load(Context ctx, long gameId) throws IOException, ClassNotFoundException {
		ChatStorage storage = new ChatStorage(gameId);
		File file = new File(ctx.getFilesDir(), fileName(gameId));
		if (file.exists()) {
			// A damaged file, or a stored object that is not a list, throws instead of giving an
			// empty list.
			ObjectInputStream in = new ObjectInputStream(ctx.openFileInput(fileName(gameId)));
			try {
				storage.chats = (List<ChatMessage>) in.readObject();
			} finally {
				in.close();
			}
		}
		return storage;
	}

	public List<ChatMessage> getChats() {
		return chats;
	}

	public void setChats(List<ChatMessage> chats) {
		this.chats = chats;
	}

	public void save(Context ctx) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(ctx.openFileOutput(fileName(gameId), Context.MODE_PRIVATE));
		try {
			// Writes a copy, so the stored object is always an ArrayList, whatever list type
			// setChats was given.
			out.writeObject(new ArrayList<ChatMessage>(chats));
		} finally {
			out.close();
		}
	}
}
