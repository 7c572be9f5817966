/*
 * Sends a friend request for a typed user name and closes the screen once the server accepts it; a
 * reply that is not ok leaves the screen open.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import app.core.AppUtils;
import app.core.ServerResponse;

import com.weldania.reversi.core.R;

import app.callback.AddFriendRequest;
import app.callback.ApiRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;

public class AddFriendActivity extends BaseActivity implements ResultListener {

	@Override
	public String getAppTitle() {
		return getString(R.string.add_friend);
	}

	@Override
	public void onResponse(ServerResponse response, ApiRequest request) {
		if (response.isOk()) {

			try {
				Bundle bundle = new Bundle();
			} catch (Exception ex) {

			}
			finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriend);
		// Names sendUserName as the button's click handler, so the string must match that method's
		// name.
		setFieldOnClick(R.id.sendUserName, "sendUserName");
	}

	public void sendUserName(View view) {
		AppUtils.hideKeyboard(this, view);

		final String userName = getFieldText(R.id.name);

		// Only an empty name is rejected; the text is not trimmed, so a name of only spaces
		// passes.
		if (userName.length() == 0) {
			showAlertMessage(getString(R.string.user_name_required));

			return;
		}

		AddFriendRequest request = new AddFriendRequest(userName);
		new RequestTask(this, request, this).start();

	}
}
