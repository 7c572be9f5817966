package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldania.chesstime.adapter.InviteAdapter;
import com.weldania.chesstime.adapter.InviteListItem;
import com.weldania.chesstime.common.AppLog;
import com.weldania.chesstime.common.ServerClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.model.Invite;
import com.weldania.chesstime.request.RequestListener;
import com.weldania.chesstime.request.RequestResult;
import com.weldania.chesstime.res.Layouts;
import com.weldania.chesstime.res.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//
//  Lists the invitations sent by the user.
//
public class MyInvitesActivity extends ASyncActivity implements AdapterView.OnItemClickListener, RequestListener 
{
	private ListView invitesList;
	private List invites = new ArrayList();
	
	/**
	 * Replaces the whole list with the server's invites, marks each as sent by this user and
	 * redraws.
	 */
	@Override
	public void onInvitesLoaded(ServerResponse response) {
		invites.clear();
		List newInvites = response.getList();
		for (Object json : newInvites) {
			Invite i = new Invite((Map)json);
			i.setSentByMe(true);
			invites.add(i);
		}
		AppLog.debug("MyInvitesActivity", "  Invites: " + newInvites);
		refreshList();
	}
	
	@Override
	public void onRequestResult(ServerResponse response, RequestResult result) {
		// A successful request, such as a revoke, closes the screen instead of refreshing the
		// list.
		if (response.isOk()) {
			finish();
		}
	}
	
	@Override
	public ServerResponse buildRequest() {
		ServerResponse response = ServerClient.getInstance().get("/juser/invites/byme");
		return response;
	}
	
	/**
	 * Invites are fetched fresh on each load instead of served from the cache.
	 */
	@Override
	public boolean shouldCache(){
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
        setContentView(Layouts.myInvites);
        invitesList = (ListView) findViewById(ViewIds.invitesList);
        invitesList.setOnItemClickListener(this);        
    }
    
    @Override
    public void onItemClick(
    	AdapterView<?> av, 
    	View viewUnused, 
    	int index, 
    	long id) 
    {
    	// An empty list shows only the placeholder row, which has no Invite behind it at index 0.
    	if (invites.size() == 0) return;
    	final Invite invite = (Invite) invites.get(index);

    	// The revoke is sent only after the user confirms.
    	showConfirmDialog(
			"Do you want to revoke the invitation to '" + invite.getInviteeName() + "'",
			new RevokeInviteListener(this, invite, this),
    		null);
    	
    }
    
    public void refreshList() {
		List invitesToDisplay = new ArrayList(); 
        
        // With no invites, a single placeholder row is shown so the list is never blank.
        if (invites.size() > 0) {
        	for (Object o : invites) {
        		invitesToDisplay.add(new InviteListItem((Invite) o));
			}
        } else {
            invitesToDisplay.add(new InviteListItem("No invitations found"));
        }
        
        InviteAdapter adapter = new InviteAdapter( this, invitesToDisplay);
        invitesList.setAdapter(adapter);
    }
}
