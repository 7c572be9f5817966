package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import app.callback.ApiRequest;
import app.callback.GuestLoginRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.ServerResponse;

import com.weldania.reversi.core.R;

import java.io.IOException;

/**
 * Log in as a guest user.
 */
public class GuestLoginActivity extends BaseActivity implements ResultListener {

	@Override
	public String getAppTitle() {
		return getString(R.string.existingguest);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guestlogin);
		// Keep the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setFieldOnClick(R.id.disclaimer, "disclaimer");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCallback(Object data, int opCode) {
		// Opcode 1 is the callback scheduled in onResponse after a successful login, which
		// completes the login on the game list.
		if (opCode == 1) {
			goHome();
		}
	}

	public void createAccount(View view) {
		AppLog.logVerbose("GuestLoginActivity", "createAccount");
		startScreen(CreateAccountActivity.class);
	}

	@Override
	public void onResponse(ServerResponse result, ApiRequest request){
		// Only a client that is now logged in schedules the callback; otherwise the response is
		// ignored.
		if (ChessClient.getInstance().isLoggedIn()){
			try {
				Bundle b = new Bundle();
			} catch (Exception e) {
			}
			callMeIn(100, null, 1);
		}
	}

	/**Sends the user to the login page to log in as a new user*/
	public void gotoLogin(View src){
		startScreen(LoginActivity.class);
		// Finish this screen so going back from the login page does not return here.
		finish();
	}

	/**login as a guest user*/
	public void login(View src) throws IOException {
        if(src != null) {
            AppUtils.hideKeyboard(src.getContext(), src);
        }
		// The birth date is asked for first. The guest request is sent only for an age of 13 or
		// more, and its result comes back through onResponse.
		if(AppUtils.needsBirthDate()){
			startScreen(BirthQuestionActivity.class);
		}else{
			if(AppUtils.getUserAge() < 13.0){
				showAlertMessage("Sorry, You do not meet the age requirements for playing Chess Time");
				AppUtils.resetAgeGate();
			}else {
				GuestLoginRequest rq = new GuestLoginRequest();
				RequestTask task = new RequestTask(this, rq, this);
				task.start();
			}
		}
	}

	/**
	 * Called when back button is pressed
	 */
	@Override
	public void onBackPressed() {
		logVerbose("Is Logged in: "+ChessClient.getInstance().isLoggedIn());
		// Back is ignored until the user is logged in, so this screen cannot be left without
		// logging in.
		if(ChessClient.getInstance().isLoggedIn()){
			super.onBackPressed();
		}
	}
}
