/*
 * Lets the player view and edit account settings. In processData, the user-info reply fills the
 * email, the location opt-out, three preference toggles and the country spinner, and updateemail
 * sends the edited values as one UpdateUserRequest. onCreate must run first, since processData
 * uses the country list and spinner it creates. External accounts get a read-only form, with the
 * editing fields and save button hidden. A successful update stores the name from the field as the
 * new username.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.adapters.CountrySpinnerAdapter;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.PasswordCodec;
import app.core.PrefsStore;
import app.core.ServerResponse;

import com.weldania.reversi.core.R;

import java.util.List;
import java.util.Map;

import app.callback.ApiRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;
import app.callback.UpdateUserRequest;

public class AccountDetailActivity extends ASyncActivity implements
		ResultListener {

	private String username;
	private boolean autoThreeFold = true;
	private boolean allowTB = true;
	private boolean aUKNINV = true;
	/**
	 * Help text from the server's misc.optOutHelp, shown by whatsThis.
	 */
	private String optOutHelp = "";
	private String countryCode="";
	private List countryList=null;
	private Spinner countrySpinner=null;
	

	@Override
	public String getScreenTitle() {
		return getString(R.string.account_detail);
	}

	@Override
	public String getCacheKey() {
		return "";
	}

	@Override
	public void processData(ServerResponse data) {

		AppLog.logVerbose("AccountActivity", "  Account: " + data);

		Map userMap = data.getMap();

		
		this.email= AppUtils.getString(userMap, "email");
		// A guest address is shown as an empty field but kept in email for reuse; a real address
		// is shown and email is cleared.
		if (this.email.endsWith("@guest.example"))
		{
			setFieldText(R.id.email, "");
		}
		else
		{
			setFieldText(R.id.email, this.email);
			this.email="";
		}			
		setFieldChecked(R.id.cbHideLocation, AppUtils.getBoolean(userMap, "optOutLocSearch"));
		countryCode=AppUtils.getString(userMap,"countryCode");
		optOutHelp = AppUtils.getString(userMap, "misc.optOutHelp");

		allowTB = AppUtils.getBoolean(userMap, "misc.allowTB");
		setFieldBool(R.id.allowTB, allowTB);

		autoThreeFold = AppUtils.getBoolean(userMap, "autoThreeFold");
		setFieldBool(R.id.auto3Fold, autoThreeFold);

		aUKNINV = AppUtils.getBoolean(userMap, "misc.aUKNINV");
		setFieldBool(R.id.aUKNINV, aUKNINV);
		
		setFieldHidden(R.id.countryCode, AppUtils.isExternalAccount(this));
		// Starts at the first country, then moves to the server's country code if countryList
		// contains it.
		this.countrySpinner.setSelection(0);
		if (this.countryCode!=null){
			int index=this.countryList.indexOf(this.countryCode);
			if (index>-1){
				this.countrySpinner.setSelection(index);
			}
			
		}
		
		
		

	}

	@Override
	public boolean shouldRefresh() {
		return false;
	}

	@Override
	public ServerResponse createFallbackData() {
		return ChessClient.getInstance().sendGetWithRetry("/juser/info");
	}

	public void auto3FoldHelp(View view) {
		showAlertMessage(getString(R.string.auto_three_fold_help));
	}
	
	public void aUKNINVTBHelp(View view){
		showAlertMessage(getString(R.string.allow_direct_invite_help));
		
	}

	public void allowMoveTBHelp(View view) {

		showAlertMessage(getString(R.string.allow_tb_help));
	}

	@Override
	public void onResponse(ServerResponse response, ApiRequest request) {
		// On an ok reply the name field is saved as the username, even when it was left unchanged.
		if (request instanceof UpdateUserRequest) {
			if (response.isOk()) {

				this.username = getFieldText(R.id.name);
				ChessClient.getInstance().setUsername(this, this.username);			
					
				
			}
		}
	}
	
	
	
	/**
	 * Holds the guest address from processData, or one generated in updateemail, so an empty email
	 * field still sends an address.
	 */
	private String email="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.accountsettings);

		this.username = PrefsStore.getInstance().getString(this, "username", "");
		setFieldText(R.id.name, this.username);
		
		// The spinner adapter and the position lookup in updateemail both use this same list, so
		// spinner positions index into it directly.
		this.countryList=AppUtils.getCountryCodes();
		
		this.countrySpinner=(Spinner)findViewById(R.id.countryCode);
		CountrySpinnerAdapter adapter=new CountrySpinnerAdapter(this,this.countryList);
		this.countrySpinner.setAdapter(adapter);


		// External accounts can't change name, password, email or country here; the toggles are
		// disabled and saving is hidden.
		if (AppUtils.isExternalAccount(this)) {
			EditText et = (EditText) findViewById(R.id.name);
			et.setEnabled(false);

			et = (EditText) findViewById(R.id.password);
			et.setEnabled(false);
			et.setVisibility(View.GONE);

			et = (EditText) findViewById(R.id.email);
			et.setEnabled(false);
			et.setVisibility(View.GONE);
			
			
			hideField(R.id.whatsThis);
			hideField(R.id.cbHideLocation);
			hideField(R.id.emailTitle);
			hideField(R.id.passwordTitle);
			hideField(R.id.saveButton);
			setFieldEnabled(R.id.allowTB, false);
			setFieldEnabled(R.id.allowTBHelp, false);
			setFieldEnabled(R.id.aUKNINVLabel, false);
			setFieldEnabled(R.id.aUKNINVHelp, false);
			setFieldEnabled(R.id.auto3FoldLabel, false);
			setFieldEnabled(R.id.auto3FoldHelp, false);
			hideField(R.id.countryCode);
			hideField(R.id.countryCodeTitle);
		}

	}

	public void updateemail(View view) {

		

		String email = getFieldText(R.id.email).trim();
		
		// An empty field reuses the kept guest address; if none is kept, e.g. the user cleared a
		// real address, a new guest address is generated and kept.
		if (email.length() < 1) {

			if (this.email.length()<1){
				this.email=PasswordCodec.generateGuestEmail();
			}
			email=this.email;
		}
				
		

		

		String name = getFieldText(R.id.name);
		String password = getFieldText(R.id.password);

		// An unchanged name is sent as null; a new name needs the password too, otherwise the user
		// is alerted and nothing is sent.
		if (this.username.equals(name)) {
			name = null;
		} else {
			if (password.length() == 0) {
				showAlertMessage(getString(R.string.need_pwd_name));
				return;
			}
		}

		// An empty password is sent as null.
		if (password.length() == 0) {
			password = null;
		}
		UpdateUserRequest request = new UpdateUserRequest(email);
		request.setName(name);
		request.setOptOutLocSearch(getFieldChecked(R.id.cbHideLocation));
		request.setPassword(password);
		request.setAllowTB(getFieldBool(R.id.allowTB));
		request.setAutoThreeFold(getFieldBool(R.id.auto3Fold));
		request.setAUKNINV(getFieldBool(R.id.aUKNINV));
		int position=this.countrySpinner.getSelectedItemPosition();		
		String countryCode=(String)this.countryList.get(position);		
		request.setCountryCode(countryCode);

		new RequestTask(this, request, this).start();
	}

	public void whatsThis(View view) {
		showAlertMessage(optOutHelp);

	}

}
