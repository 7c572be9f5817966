/*
 * Second step of email verification. sendCode asks the server to send a code, and verifyEmail
 * submits the code the user typed. pendingStep records which request was sent last, so onResponse
 * ignores replies while it is 1 and goes back only after a successful verification.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import app.core.ServerResponse;

import com.weldania.reversi.core.R;

import app.callback.ApiRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;
import app.callback.SendCodeRequest;
import app.callback.VerifyCodeRequest;

public class EMailPgnStep2Activity extends BaseActivity implements
		ResultListener {

	private String email = "";
	private boolean verified = false;

	/**
	 * 0 before any request, 1 after sendCode and 2 after verifyEmail. onResponse checks only for
	 * 1, so any other value is handled as a verification reply.
	 */
	private int pendingStep;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailpngstep2);

	}

	@Override
	public String getAppTitle() {
		return getString(R.string.auto_email_step2);
	}

	public void sendCode(View v) {
		pendingStep = 1;

		SendCodeRequest request = new SendCodeRequest();
		RequestTask task = new RequestTask(this, request,
				this);
		task.start();
	}

	public void verifyEmail(View v) {
		String code = getFieldText(R.id.code);
		// An empty code shows a toast and sends no request.
		if (code.length() == 0) {
			showToast(getString(R.string.verification_code_required));
			return;
		}

		pendingStep = 2;

		VerifyCodeRequest request = new VerifyCodeRequest(
				getFieldText(R.id.code));
		RequestTask task = new RequestTask(this, request,
				this);
		task.start();
	}

	@Override
	public void onResponse(ServerResponse response, ApiRequest request) {
		if (pendingStep == 1) {
			return;
		}

		if (!response.isOk()) {
			return;
		}

		goBack();
	}
}
