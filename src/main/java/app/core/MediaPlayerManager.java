/*
 * Plays sounds through one shared MediaPlayer held by a singleton. Each play first resets the
 * existing player or creates one whose prepared listener starts playback and whose completion
 * listener stops it. It then sets a data source and calls prepare. release frees the player, so
 * the next play builds a new one.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

public class MediaPlayerManager {

	private MediaPlayer player = null;
	private static MediaPlayerManager instance = new MediaPlayerManager();
	private static String logTag = "MediaManager";

	private void preparePlayer() {
		if (player != null) {
			// Resetting returns the player to the idle state that setDataSource requires.
			player.reset();
			return;
		}
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.stop();
			}
		});

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				player.start();
			}
		});
	}

	public static MediaPlayerManager getInstance() {
		return instance;
	}

	public void release() {
		if (player!=null) {
			player.release();
		}
		player = null;
	}

	public void playRawResource(final int resid, final Context context) {
		preparePlayer();
		// Loading and prepare run on a new thread, so the caller is not blocked; playback itself
		// begins from the prepared listener.
		new Thread(()->{
			try {
				AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
				if (afd != null) {
					// The player has taken the descriptor once setDataSource returns, so closing
					// it here does not stop playback; it is closed when setDataSource fails too.
					try {
						player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					} finally {
						afd.close();
					}
					player.prepare();
				}
			} catch (Exception e) {
                AppLog.logError(logTag, "Error:"+e.getMessage(),e);
            }
		}).start();
	}

	public void playUri(final Uri uri, final Context context) {
		preparePlayer();
		try {
			// Unlike playRawResource, this prepares on the calling thread, which waits until the
			// source is ready.
			player.setDataSource(context, uri);
			player.prepare();
		} catch (Exception e) {
            AppLog.logError(logTag, "Error:"+e.getMessage(),e);
		}
	}

}
