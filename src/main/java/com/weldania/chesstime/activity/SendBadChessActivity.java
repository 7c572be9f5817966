/*
 * Lets the user write a titled description of a game and send it by email together with the game's
 * PGN. onCreate takes the game from the "game" extra. onHelp and onReadyToPost both flip
 * formVisible, and updateVisibility then switches between the input form and the help text.
 * onSubmit checks the lengths of the title and description, then calls the static sendEmail.
 * sendEmail downloads the PGN asynchronously and only opens the mail chooser once the download
 * succeeds.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.core.ServerResponse;

import com.weldania.reversi.core.R;

import app.game.Game;

import app.callback.ApiRequest;
import app.callback.DownloadPgnRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;

public class SendBadChessActivity extends BaseActivity implements android.view.View.OnClickListener {

	private Game game = null;
	private boolean formVisible = true;
	
	public boolean showsActionBar () { return false; }
	
	public boolean isFullscreen () { return false; }
	@Override public boolean keepScreenOn () { return false; }
	
	/**
	 * Static, so it can be called from any BaseActivity. The email intent is built only inside the
	 * request callback, after the PGN text is available. A failed download shows nothing to the
	 * user.
	 */
	public static void sendEmail (final BaseActivity activity, Game game, final String subject, final String body) {
		DownloadPgnRequest req = new DownloadPgnRequest (game);
		RequestTask task = new RequestTask (activity, req, new ResultListener () {
			@Override public void onResponse (ServerResponse res, ApiRequest request) {
				if (res.isOk ()) {
					String pgn = res.getResultString ();
					
					Intent intent = new Intent (Intent.ACTION_SEND);
					
					intent.setType ("plain/text");
					intent.putExtra (Intent.EXTRA_EMAIL, new String [] { "pgnforum-POSTING_KEY@badchess.com" });
					intent.putExtra (Intent.EXTRA_SUBJECT, subject);
					// The PGN is appended after the user's text, between [pgn] and [/pgn] marker
					// lines.
					intent.putExtra (Intent.EXTRA_TEXT, body + "\n[pgn]\n" + pgn + "\n[/pgn]\n");
					
					activity.startActivity (Intent.createChooser (intent, "Send mail..."));
				}
			}
		});
		task.start ();
	}
	
	private void updateVisibility () {
		setFieldHidden (R.id.buttonPanel, !formVisible);
		setFieldHidden (R.id.badtitle, !formVisible);
		setFieldHidden (R.id.badinput, !formVisible);

		// The help text is shown exactly when the form is hidden. The note help and send button
		// follow the form.
		setFieldHidden (R.id.badchesshelp, formVisible);
		setFieldHidden (R.id.notehelp, !formVisible);
		setFieldHidden (R.id.badsend, !formVisible);
	}
	
	public void goSite (View view) {
		Intent i = new Intent (Intent.ACTION_VIEW);
		i.setData (Uri.parse ("http://badchess.com/chesstime"));
		startActivity (i);
	}
	
	@Override
	public void onClick (View v) {
	}
	
    @Override
	public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
    		setContentView (R.layout.badchess);
    		
    		Bundle bundle = getIntent().getExtras();
    		// Requires a "game" extra. sendEmail later passes this game to the PGN download
    		// request.
    		game = (Game) bundle.getSerializable ("game");

    		// Keeps the soft keyboard from opening on its own when the screen appears.
    		this.getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    		
    		updateVisibility ();
    }

    public void onHelp (View view) {
    		formVisible = !formVisible;
    		updateVisibility ();
    }

    public void onReadyToPost (View view) {
    		formVisible = !formVisible;
    		updateVisibility ();
    }

    public void onSubmit (View view) {
    		String title = getFieldText (R.id.badtitle);
    		String body = getFieldText (R.id.badinput);
    		
    		// Both limits are inclusive. A 10-character title passes and a 9-character title
    		// fails. The description must be 50 to 500 characters.
    		if (title.length () < 10 || title.length () > 40) {
    			showAlertMessage ("The title must be between 10 and 40 characters");
    			return;
    		}
    		if (body.length () < 50 || body.length () > 500) {
    			showAlertMessage ("The description must be between 50 and 500 characters");
    			return;
    		}
    		
    		sendEmail (this, game, title, body);
    }
}
