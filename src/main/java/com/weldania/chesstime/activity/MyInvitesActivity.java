/*
 * Lists the invitations the user has sent and lets the user revoke one. processData replaces the
 * stored list from a server response, marking each Invitation as outgoing, and refreshList
 * rebuilds the ListView adapter from that list. createFallbackData fetches "/juser/invites/byme"
 * with retries, and isCacheEnabled returns false. Tapping a row asks for confirmation and then
 * sends a RevokeInviteRequest on a RequestTask. When the server answers OK, onResponse closes the
 * screen.
 */
package com.weldania.chesstime.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapters.GameListAdapter;
import app.adapters.ListItem;
import app.callback.ApiRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;
import app.callback.RevokeInviteRequest;
import app.core.AppLog;
import app.core.ChessClient;
import app.core.ServerResponse;
import app.game.Invitation;
import com.weldania.reversi.core.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//
//  Lists the invitations sent by the user.
//
public class MyInvitesActivity extends ASyncActivity implements AdapterView.OnItemClickListener, ResultListener 
{
	private ListView invitesList;
	/**
	 * Holds Invitation objects in the order the server returned them, so a row index in the
	 * ListView matches an index here while the list is not empty.
	 */
	private List invites = new ArrayList();
	
	@Override
	public void processData(ServerResponse response) {
		// Clearing first keeps a repeated response from adding the same invitations twice.
		invites.clear();
		List newInvites = response.getList();
		for (Object json : newInvites) {
			Invitation invite = new Invitation((Map)json);
			invite.setOutgoing(true);
			invites.add(invite);
		}
		AppLog.logDebug("MyInvitesActivity", "  Invites: " + newInvites);
		refreshList();
	}
	
	@Override
	public void onResponse(ServerResponse response, ApiRequest request) {
		if (response.isOk()) {
			// A successful revoke closes the screen rather than reloading the list.
			finish();
		}
	}
	
	@Override
	public ServerResponse createFallbackData() {
		return ChessClient.getInstance().sendGetWithRetry("/juser/invites/byme");
	}
	
	@Override
	public boolean isCacheEnabled(){
		return false;
	}
	
    @Override
    public String getCacheKey(){
        return "CACHE_IMYINVITES";
    }


	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_invites);
        invitesList = (ListView) findViewById(R.id.invitesList);
        invitesList.setOnItemClickListener(this);        
    }
    
    @Override
    public void onItemClick(
    	AdapterView<?> av, 
    	View viewUnused, 
    	int index, 
    	long id) 
    {
    	// An empty list still shows one "No invitations found" row. Without this return, tapping
    	// that row would call get(0) on an empty list and throw.
    	if (invites.size() == 0) return;
    	final Invitation invite = (Invitation) invites.get(index);

    	showQuestionMessageYesNo(
			"Do you want to revoke the invitation to '" + invite.getToName() + "'",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The result of the revoke arrives later in onResponse on this activity.
					new RequestTask(MyInvitesActivity.this, new RevokeInviteRequest(invite), MyInvitesActivity.this).start();
				}
			},
    		null);
    	
    }
    
    public void refreshList() {
		List invitesToDisplay = new ArrayList(); 
        
        if (invites.size() > 0) {
        	for (Object o : invites) {
        		invitesToDisplay.add(new ListItem((Invitation) o));
			}
        } else {
            // The placeholder row keeps the list from looking blank and is filtered out by the
            // check in onItemClick.
            invitesToDisplay.add(new ListItem("No invitations found"));
        }
        
        GameListAdapter adapter = new GameListAdapter( this, invitesToDisplay);
        invitesList.setAdapter(adapter);
    }
}
