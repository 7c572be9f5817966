/*
 * Reads a player name from the screen and sends a PlayerInviteRequest on a background RequestTask,
 * with this activity receiving the result. The screen closes when the server answers OK or when
 * onCallback is called.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import app.callback.ApiRequest;
import app.callback.PlayerInviteRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;
import app.core.ServerResponse;
import com.weldania.reversi.core.R;

//
//  Invite a player by name.
//
@Deprecated
public class InvitePlayerNameActivity extends BaseActivity implements ResultListener {

	@Override
	public void onResponse(ServerResponse response, ApiRequest request) {
		// A response that is not OK leaves the screen open, so the user can correct the name and
		// send again.
		if (response.isOk()){
			finish();
		}
	}
	
	 
	@Override
	public void onCallback(Object data, int actionID) {
		// Closes the screen whatever data or action id arrives.
		finish();
	}
	
	public void submitInvite() {
		String playerName = getFieldText(R.id.playerName);
		ApiRequest r = new PlayerInviteRequest(playerName, 0, true, true, false);
		RequestTask task = new RequestTask(this, r, this);
		task.start();
	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_by_name);
        
        Button inviteButton = (Button) findViewById(R.id.inviteButton);
        inviteButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitInvite();
			}}); 

        // The soft keyboard stays hidden when the screen opens, even though it has a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
    }
}
