/*
 * Holds the single app-wide session with the game server: login state, session token, user id and
 * push-registration token. Requests go through sendGet or sendPost. These first send any pending
 * push token and subscription, add client parameters and the token to the path, and resolve a base
 * URL, which may refresh cached configuration from /jlogin/serverData. They then retry once on I/O
 * failure and update the logged-in state from the reply. Because these methods call back into the
 * senders, the serverDataBusy and subscribing flags and the hourly push throttle stop endless
 * re-entry.
 */
package app.core;

import android.content.Context;

import app.ads.AdManager;
import tracking.Tracker;
import app.messaging.GcmRegistrar;
import billing.SubscriptionSupport;
import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.reversi.core.R;
import http.HttpClient;
import http.HttpClientProvider;
import network.ConnectionState;
import tracking.EventTracker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ChessClient {

/**
 * Text of the latest I/O failure, prefixed "get:" or "post:", overwritten by each failed attempt.
 */
static public String lastError;

 private static ChessClient instance = new ChessClient();

 private long lastSync = 0;
 public int tokenChanges = 0;
 public int gcmSentCount = 0;

 private boolean loggedIn = false;
 private String token = null;
 private long userId;

 private boolean networkErrorShown = false;

 /**
  * Counts resolutions that ended without a URL because the network was down or a host lookup
  * failed.
  */
 private int authFailures = 0;
 private boolean serverDataBusy = false;
 private boolean subscribing = false;
 private long hostRetryAt = 0;
 private long timersRetryAt = 0;

 private int plainRequestCount = 0;
 private int authRequestCount = 0;
 private int serverDataCount = 0;

 private String gcmToken = null;
 private long lastGcmSent = 0;

 private boolean gcmDisabled = false;

 /**
  * resolveBaseUrl calls this only after the host deadline has passed, moving that deadline two
  * hours ahead and the timers deadline 30 minutes ahead.
  */
 private void resetTimers() {
     this.hostRetryAt = System.currentTimeMillis() + 1000 * 60 * 60 * 2;
     this.timersRetryAt = System.currentTimeMillis() + 1000 * 60 * 30;
 }

 /**
  * Runs only when logged in. The subscribing guard is needed because the sendPost below calls back
  * into this method.
  */
 private void sendSubscription() {
     if (!loggedIn || subscribing) {
         return;
     }

     subscribing = true;
     if (SubscriptionSupport.instance.isEnabled()) {
         boolean payload = SubscriptionSupport.instance.getPayload().trim().length() != 0;
         boolean level = SubscriptionSupport.instance.getLevel() != 0;

         // Sends only with a non-blank payload and a nonzero level; otherwise the pending
         // subscription is disabled without sending.
         payload = payload && level;

         if (payload) {
             Map map = new HashMap();
             map.put("userkey", "a." + SubscriptionSupport.instance.getPayload());
             map.put("subscriptionLevel", SubscriptionSupport.instance.getLevel());
             map.put("expDate", SubscriptionSupport.instance.getExpiryTime());

             AppLog.logEvent("Send subscription");
             ServerResponse response = sendPost("/juser/subscribe", map);

             // Disabling after a successful post makes this a one-time send; a failed post leaves
             // it enabled, so the next request tries again.
             if (response.isOk()) {
                 SubscriptionSupport.instance.disable();
             }
         } else {
             SubscriptionSupport.instance.disable();
         }
     } else {
         AppLog.logEvent("Send subscription not needed");
     }
     subscribing = false;
 }

 private String resolveBaseUrl(boolean auth) throws KeyManagementException, NoSuchAlgorithmException {
     String url = null;
     try {
         boolean retry = ConnectionState.getInstance().isRetrying();

         if (ConnectionState.getInstance().isConnected()) {

             if (auth) {
                 authRequestCount++;
                 url = AppUtils.getStringPref("auth_prefix", null);

                 if (url == null || retry) {
                     loadServerData();
                     url = AppUtils.getStringPref("auth_prefix", null);
                 }

                 if (url == null) {
                     return null;
                 }
                 url = url + "." + AppUtils.getDomain();
             } else {
                 plainRequestCount++;
                 url = "http://" + ConnectionState.getInstance().getHost();
             }

             if (retry) {
                 loadServerData();
             }
             return url;
         } else {
             ConnectionState.getInstance().setConnected(false);
             url = null;
         }
     } catch (UnknownHostException e) {
         AppUtils.showToast(AppUtils.getAppContext(), "Error resolving host: " + e.getMessage());
     }
     if (this.hostRetryAt < System.currentTimeMillis()) {
         resetTimers();
     }

     if (url != null) return url;
     // Only the offline and failed-lookup paths reach this count; the missing-prefix return above
     // skips it.
     authFailures++;

     if (url == null) return null;

     String realURL = getHttpClient().resolveHost(url);
     loadServerData();
     return realURL;
 }

 /**
  * Sends at most once per hour. lastGcmSent is set before posting, so the sendGcmToken inside that
  * sendPost sees a fresh time and returns, and a failed send still waits an hour. setGcmToken and
  * both logins reset lastGcmSent to 0 to force an immediate send.
  */
 private void sendGcmToken() {
     if (!loggedIn || gcmDisabled || gcmToken == null) {
         return;
     }


     long now = System.currentTimeMillis();

     if ((now - lastGcmSent) > (60 * 60 * 1000)) {

         lastGcmSent = now;
         Map item = new HashMap();
         item.put("token", gcmToken);

         AppUtils.logEvent("registered, sending");

         ServerResponse response = sendPost("/juser/gcmtoken", item);

         AppUtils.logEvent("registered, sent: " + response.getResultCode() + " " + response.getMessage());
         AppLog.logVerbose("GCM", "Sent registration to server");
         gcmSentCount++;
     }
 }

 /**
  * Throws the transport's IOException, after reporting it to ConnectionState, so sendGetWithRetry
  * can retry. A null base URL yields a ServerResponse built from null instead.
  */
 private ServerResponse sendGet(String url) throws IOException {

     sendGcmToken();
     sendSubscription();

     url = appendToken(url);

     AppUtils.logTrace("ChessClient", "_sendGET: " + url);

     boolean auth = isAllowed(url);

     String baseUrl = getBaseUrl(auth);

     if (baseUrl == null) {
         AppUtils.logTrace("ChessClient", "_sendGET: No URL");
         return new ServerResponse(null);
     }
     String reqStr = baseUrl + url;
     AppUtils.logTrace("ChessClient", "_sendGET reqStr: " + reqStr);
     AppLog.logWarning("CHESS", "Get:" + reqStr);
     String content = null;
     try {
         content = getHttpClient().get(reqStr);
         AppUtils.logTrace("ChessClient", "_sendGET content: " + content);

         ServerResponse sr = new ServerResponse(content);

         updateLoggedIn(url, sr);
         return sr;
     } catch (IOException ioe) {
         if (auth) {
             ConnectionState.getInstance().reportFailure();
         }
         throw ioe;
     }
 }

 // Reports whether the hosts file mentions admob, i.e. whether ads are blocked.
 private void addHostsFlag(Map item, Context context) {
     if (AppUtils.isAdsDisabled(context)) {
         return;
     }

     BufferedReader buf = null;
     try {
         // Any read error is swallowed and leaves "ab" absent. The finally block closes the reader
         // even on the early return after a match.
         buf = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));
         String line;

         while ((line = buf.readLine()) != null) {
             if (line.contains("admob")) {
                 item.put("ab", "Y");
                 return;
             }
         }
         item.put("ab", "N");

     } catch (Exception e) {

         //do nothing here, we dont care
     } finally {
         if (buf != null) {
             try {
                 buf.close();
             } catch (IOException e) {
                 //noop
             }
         }
     }
 }

 /**
  * addAuthParams always adds a query, so the token is joined with '&'. Example: "/juser/info"
  * becomes "/juser/info?_cd_=a&_cv_=<version>&tkn=<token>". Logged-out calls and server-data
  * requests get no token.
  */
 private String appendToken(String url) {

     url = addAuthParams(url);

     if (!loggedIn) {
         return url;
     }
     if (url.startsWith("/jlogin/serverData")) {
         return url;
     }

     if (token != null && token.length() != 0) {
         if (url.indexOf("?") > -1)
             url += "&";
         else {
             url += "?";
         }
         url = url + "tkn=" + token;
     }
     return url;
 }

 /**
  * Only paths without "jlogin" decide the state. An error reply there marks the client logged out
  * and sets the token to "", ending the session in memory until the next login.
  */
 private void updateLoggedIn(String url, ServerResponse serverResponse) {
     AppLog.logEvent("Adjust loggedin status, currently: " + loggedIn + " url: " + url);
     AppLog.logEvent("Adjust loggedin status, rcode: " + serverResponse.getResultCode() + " url: " + url);

     if (!url.contains("jlogin")) {
         AppLog.logEvent("Adjust loggedin status, performing check for this url: " + url);

         boolean error = serverResponse.isError();
         loggedIn = !error;

         if (error) {
             token = "";
         }
     }
     AppLog.logEvent("Adjust loggedin status, after response check: " + loggedIn + " url: " + url);
 }

 public static ChessClient getInstance() {
     return instance;
 }

 /**
  * Fetches configuration through sendGetWithRetry. That path runs back through getBaseUrl and
  * resolveBaseUrl, which may call here again, so serverDataBusy turns the nested call into a
  * no-op. A good reply is cached in preferences; otherwise a cached copy, if any, is parsed, so
  * the settings below can still load.
  */
 private void loadServerData() {
     if (serverDataBusy) return;
     serverDataBusy = true;

     AdManager.getInstance(AppUtils.getAppContext()).requestFcmToken();

     ConnectionState.getInstance().reset();

     ServerResponse serverResponse = sendGetWithRetry("/jlogin/serverData?cv=1&ct=a");
     serverDataCount++;

     try {

         if (serverResponse.isOk()) {
             AppUtils.setStringPref("jlogin_serverData", serverResponse.getRawResponse());
         } else {
             String cached = AppUtils.getStringPref("jlogin_serverData", null);
             if (cached != null) {
                 serverResponse = new ServerResponse(cached);
             }
         }
     } catch (Exception ex) {
         AppLog.logWarning("serverData", "Error processing server data cached item: " + ex.getMessage());
     }

     if (serverResponse.isOk()) {
         MoveTimeLimit.load(serverResponse.optList("timers"));
         EloRange.setRanges(serverResponse.optList("ratings"));

         String wlc = (String) serverResponse.valueAt("wlc");
         if (wlc != null) {
             AppUtils.setStringPref("_wlcc_", wlc);
         }

         Map sp = serverResponse.optMap("sp");

         if (sp != null) {
             // Concatenating with "" stores a missing key as the text "null", so auth_prefix is
             // then non-null.
             AppUtils.setStringPref("auth_prefix", sp.get("aauth") + "");
             AppUtils.setStringPref("chat_accesss", sp.get("xchat") + "");
         }

         GameActionDef.load(serverResponse.optList("actions"));
     }
     serverDataBusy = false;
 }

 public static boolean isAllowed(String url) {
     return true;
 }

 /**
  * Tries the GET twice. If both throw, it records the error, shows a toast and returns a
  * ServerResponse built from null, so callers never get an exception. On success it starts server
  * time sync and, for non-login paths, tracks the request with the current token.
  */
 public ServerResponse sendGetWithRetry(String url) {
     ServerResponse serverResponse;
     AppLog.logWarning("Sending:", url);
     try {
         serverResponse = sendGet(url);

     } catch (IOException e) {
         AppUtils.logTrace("ChessClient", "sendGET: " + url);
         AppUtils.logTrace("ChessClient", "sendGET: " + e.getMessage());
         AppUtils.logTrace("ChessClient", "sendGET: " + e.getClass().getName());

         ChessClient.lastError = "get:" + e.getMessage();
         try {
             serverResponse = sendGet(url);
         } catch (IOException ee) {
             AppUtils.logTrace("ChessClient", "sendGET2: " + url);
             AppUtils.logTrace("ChessClient", "sendGET2: " + ee.getMessage());
             AppUtils.logTrace("ChessClient", "sendGET2: " + ee.getClass().getName());

             ChessClient.lastError = "get:" + ee.getMessage();
             AppUtils.showToast(AppUtils.getAppContext(), "Error 2 accessing system .. " + e.getMessage());
             serverResponse = new ServerResponse(null);
         }
     }

     if (serverResponse.isOk()) {

         ServerTimeSync.startSync();

         if (!url.startsWith("/jlogin")) {
             EventTracker.getInstance().trackEvent(getToken(), "Get:" + url);
         }
     }

     return serverResponse;
 }


 /**
  * Follows the sendGet flow but retries inline and treats a null item as an empty map. A second
  * IOException leaves reply null and shows a toast; that null reply is still wrapped and passed to
  * updateLoggedIn with the unmodified url.
  */
 public ServerResponse sendPost(String url, Map item) {

     try {
         Tracker.getInstance().trackRequest(url);
     } catch (Exception ex) {
     }
     sendGcmToken();
     sendSubscription();

     if (item == null) {
         item = new HashMap();
     }
     String reply = null;

     boolean auth = isAllowed(url);
     String baseUrl = getBaseUrl(auth);

     if (baseUrl == null) {
         return new ServerResponse(null);
     }

     String reqStr = baseUrl + appendToken(url);

     AppUtils.logTrace("ChessClient", "Post: " + reqStr);
     AppUtils.logTrace("ChessClient", "Post arg " + item.keySet());

     AppLog.logWarning("CHESS", "Post:" + reqStr);

     try {
         reply = getHttpClient().post(reqStr, item);


     } catch (IOException e) {
         if (auth) {
             ConnectionState.getInstance().reportFailure();
         }
         AppUtils.logTrace("ChessClient", "Post IOException: " + e.getMessage());
         AppUtils.logTrace("ChessClient", "Post: " + reqStr);
         lastError = "post:" + e.getMessage();
         try {
             reply = getHttpClient().post(reqStr, item);
         } catch (IOException ee) {
             lastError = "post:" + ee.getMessage();
             if (auth) {
                 ConnectionState.getInstance().reportFailure();
             }

             AppUtils.showToast(AppUtils.getAppContext(), "Error 2 accessing system .. " + ee.getMessage());
         }
     }

     ServerResponse r = new ServerResponse(reply);

     updateLoggedIn(url, r);

     return r;
 }

 /**
  * Returns true when the token is new or differs from the stored one; only a replaced non-null
  * token bumps tokenChanges. Each call starts a thread to send, so an unchanged token stays under
  * the hourly throttle, while a changed one is sent at once.
  */
 public boolean setGcmToken(String token) {
     boolean changed = true;

     if (gcmToken == null) {
         lastGcmSent = 0;
     } else if (!gcmToken.equals(token)) {
         lastGcmSent = 0;
         tokenChanges++;
     } else {
         changed = false;
     }
     gcmToken = token;

     new Thread(new Runnable() {

         public void run() {
             try {
                 sendGcmToken();
             } catch (Exception ex) {
                 AppLog.logWarning("ChessClient", ex.getMessage());
             }
         }
     }).start();

     return changed;
 }

 public void setGuest(Context context, boolean inGuestMode) {
     PrefsStore.getInstance().setBoolean(context, "isguest", inGuestMode);
 }

 public void clearLogin() {
     token = null;
     loggedIn = false;
 }

 public void logout(Context context) {
     AppLog.logEvent("Set logged out!");
     PrefsStore.getInstance().setString(context, "token", "");
     PrefsStore.getInstance().setBoolean(context, "autologin", false);

     this.loggedIn = false;
     this.token = null;

     EventTracker.getInstance().clearIdentity(true);
 }

 public void setUserId(long userId) {
     this.userId = userId;
 }

 public void setUsername(Context context, String username) {
     PrefsStore.getInstance().setString(context, "username", username);
 }

 public String addAuthParams(String url) {
     String append = "&";

     if (url.indexOf("?") == -1) {
         append = "?";
     }

     url = url + append + "_cd_=a";
     url += "&_cv_=" + AppUtils.getAppVersion(AppUtils.getAppContext());
     return url;
 }


 /**
  * loggedIn is set true before fetching /juser/info so appendToken attaches the new token. If that
  * fetch fails, the session is dropped and its response is returned in place of the login reply.
  */
 public ServerResponse loginAsGuest(Context context) {
     loggedIn = false;

     Map item = new HashMap();
     item.put("gdevice", AppUtils.getDeviceId(context));
     AdManager.getInstance(context).addDeviceInfo(context, item);
     ServerResponse data = sendPost("/jlogin/guest", item);

     token = null;
     loggedIn = false;

     if (data.isOk()) {
         token = data.getMessage();
         loggedIn = true;
         gcmToken = new GcmRegistrar(context).getRegistrationId();
         EventTracker.getInstance().trackEvent(token, "Login");

         this.lastGcmSent = 0;

         ServerResponse infoResp = sendGetWithRetry("/juser/info");

         if (infoResp.isOk()) {
             Map info = infoResp.getMap();

             setUserId(AppUtils.getLong(info, "id"));
             setUsername(context, AppUtils.getString(info, "name"));
             AppUtils.saveGlobalId(AppUtils.getString(info, "globalId"));

         } else {
             loggedIn = false;
             token = null;
             return infoResp;
         }
     }
     return data;
 }

 /**
  * Two-step login: /jlogin/init2 returns a code in its message, then /jlogin/enter posts the
  * password with that code in both the query and the body. On success the code becomes the session
  * token and the message is parsed as the user id; a non-numeric message throws
  * NumberFormatException. A failed init2 returns with the token null, a failed enter leaves it "".
  */
 public ServerResponse login(String user, String password, Context context) {
     AppUtils.logTrace("ChessClient", "doLogin user: " + user);
     loggedIn = false;
     token = null;

     String code;
     Map item = new HashMap();

     item.put("user", user);
     AdManager.getInstance(context).addDeviceInfo(context, item);
     item.put("cv", AppUtils.getAppVersion(context));
     ServerResponse data = sendPost("/jlogin/init2", item);

     AppLog.logEvent("After init2 logged in is: " + loggedIn);

     AppUtils.logTrace("ChessClient", "doLogin ok?: " + data.isOk());

     if (!data.isOk()) {
         return data;
     }
     code = data.getMessage();

     Map enterItem = new HashMap();
     enterItem.put("password", password);
     enterItem.put("code", code);
     addHostsFlag(enterItem, context);

     AppUtils.setLoginStage(0);
     // loggedIn is still false here, so appendToken adds no second token to this path.
     ServerResponse enterResponse = sendPost("/jlogin/enter?tkn=" + code, enterItem);

     AppLog.logEvent("After enter logged in is: " + loggedIn);

     AppUtils.logTrace("ChessClient", "doLogin ok2?: " + enterResponse.isOk());
     if (enterResponse.isOk()) {
         this.userId = Long.parseLong(enterResponse.getMessage());

         this.token = code;
         this.loggedIn = true;
         AppLog.logEvent("Logged in!!!");

         lastGcmSent = 0;
         gcmToken = new GcmRegistrar(context).getRegistrationId();

         EventTracker.getInstance().trackEvent(token, "Login");

         return enterResponse;
     } else {
         AppLog.logEvent("Login failed: " + enterResponse.getResultCode());
         loggedIn = false;
         token = "";
     }
     return enterResponse;
 }

 public int getAuthFailures() {
     return authFailures;
 }

 public String getGcmToken() {
     return gcmToken;
 }

 public HttpClient getHttpClient() {
     return HttpClientProvider.getClient();
 }

 public long getUserId() {
     return userId;
 }

 public String getSavedUsername(Context context) {
     return PrefsStore.getInstance().getString(context, "username", "");
 }

 public int getPlainRequestCount() {
     return plainRequestCount;
 }

 public int getAuthRequestCount() {
     return authRequestCount;
 }

 public int getServerDataCount() {
     return serverDataCount;
 }

 /**
  * Returns null only when resolveBaseUrl throws one of its two security exceptions; the senders
  * then return a ServerResponse built from null.
  */
 public String getBaseUrl(boolean auth) {

     try {
         // Resolving refreshes server data and counters; requests always go to the auth host.
         resolveBaseUrl(auth);
         return "https://auth." + AppUtils.getDomain();
     } catch (KeyManagementException | NoSuchAlgorithmException e) {
         return null;
     }
 }

 public String getToken() {
     return token;
 }

 /**
  * Loads persisted credentials only while token is null, as on first use or after clearLogin or
  * logout. A stored non-empty token counts as logged in.
  */
 public void init(Context context) {
     AppLog.logEvent("Client Init");

     if (token == null) {
         token = PrefsStore.getInstance().getString(context, "token", "");
         this.userId = PrefsStore.getInstance().getLong(context, "userid", 0);

         if (token == null) {
             token = "";
         }

         this.loggedIn = token.length() > 0;

         AppLog.logEvent("Client Init: loggedin?" + loggedIn);
     }

 }

 public boolean isLoggedIn() {

     return loggedIn;

 }

 /**
  * The alert appears once per outage, because networkErrorShown stays set until a check finds the
  * network again.
  */
 public boolean checkNetwork(final BaseActivity activity) {

     if (!AppUtils.isNetworkAvailable(activity)) {

         if (!networkErrorShown) {
             activity.runOnUiThread(new Runnable() {
                 public void run() {
                     activity.showAlertMessage(activity.getString(R.string.network_error));
                 }
             });
         }
         networkErrorShown = true;
         return false;
     }

     networkErrorShown = false;

     return true;
 }

}
