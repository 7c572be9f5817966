package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.request.ApiRequest;
import com.weldania.chesstime.request.RequestListener;
import com.weldania.chesstime.request.RequestResult;
import com.weldania.chesstime.request.RequestTask;
import com.weldania.chesstime.res.Layouts;
import com.weldania.chesstime.res.ViewIds;

//
//  Invite a player by name.
//
@Deprecated
public class InvitePlayerNameActivity extends BaseActivity implements RequestListener {

	/**
	 * The screen closes only on success; otherwise it stays open so the name can be edited.
	 */
	@Override
	public void onRequestResult(ServerResponse response, RequestResult result) {
		if (response.isOk()){
			finish();
		}
	}
	
	 
	@Override
	public void onActionDone(Object data, int actionID) {
		finish();
	}
	
	public void submitInvite() {
		String playerName = getTextValue(ViewIds.playerName);
		ApiRequest r = new ApiRequest(playerName, 0);
		RequestTask task = new RequestTask(this, r, this);
		task.start();
	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.inviteByName);
        
        Button open = (Button) findViewById(ViewIds.inviteButton);
        open.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitInvite();
			}}); 

        Window win = getWindow();
        // Keeps the soft keyboard hidden when the screen opens.
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
    }
}
