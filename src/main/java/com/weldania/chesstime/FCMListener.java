package com.weldania.chesstime;

import app.messaging.GcmRegistrar;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Receives Firebase token refreshes and forwards each new token.
 */
public class FCMListener extends FirebaseMessagingService 
{

  @Override
  public void onNewToken(String token) 
  {

      // The manager registers itself as the shared instance on construction
      if(GcmRegistrar.getInstance() == null)
      {
          new GcmRegistrar(getBaseContext());
      }

      // Non-null here because the block above creates the manager when missing.
      GcmRegistrar.getInstance().onRegistrationIdReceived(token);

  }
}
