package com.weldania.chesstime;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives Firebase token refreshes and forwards each new token.
 */
public class FCMListener extends FirebaseInstanceIdService 
{

  @Override
  public void onTokenRefresh() 
  {

      String token = FirebaseInstanceId.getInstance().e();

      // The manager registers itself as the shared instance on construction
      if(PushTokenManager.getInstance() == null)
      {
          new PushTokenManager(getBaseContext());
      }

      // Non-null here because the block above creates the manager when missing.
      PushTokenManager.getInstance().sendToken(token);

  }
}
