/*
 * Wraps the Facebook SDK session so the app can sign users in and out, post to walls and Open
 * Graph, post and read scores, and read friends, albums and photos. All state is static and
 * shared: the context (cast to Activity for UI work and permission requests), the active session,
 * and the authorizing, loggingOut and requestingPermission flags, which tell onSessionStateChange
 * which flow a state change belongs to. A publish call made without publish_actions stores its
 * arguments in the pending fields and asks for the permission, and handlePendingAction replays it
 * when the session later reports OPENED_TOKEN_UPDATED. Most network calls run in an AsyncTask that
 * shows the loading dialog, runs the request synchronously in the background, then hides the
 * dialog and passes the Response to parseServerResponse, which shows toasts or stores the user's
 * profile through PrefSave and notifies the AuthListener.
 */
package com.prinotra.android.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.prinotra.android.PenArt.R;
import com.prinotra.android.libapi.BitmapHelper;
import com.prinotra.android.libapi.Log;
import com.prinotra.android.libapi.PrefSave;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static. getInstance returns an object, but that object holds no state of its
 * own, so callers can use the static methods directly with the same effect.
 */
public class FbMgr {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FbMgr instance = null;
    /**
     * Cast to Activity in signIn, signOut, showToast, the dialog and share methods and every
     * permission request, so it must be an Activity and must be set through init or setContext
     * before any of these run.
     */
    private static Context context = null;

    /**
     * Chooses the login behaviour in signIn and requestPublishPermission: true gives
     * SSO_WITH_FALLBACK, false gives SUPPRESS_SSO. init overwrites it.
     */
    public static boolean useSso = true;
    /**
     * Copied from the session's application id in init and signIn. It is sent as app_id with the
     * feed posts and dialogs, and getAppScores uses it as the default scores path.
     */
    private static String appId = null;
    /**
     * Records which publish call is waiting for publish_actions. handlePendingAction reads it and
     * resets it to PENDING_NONE, and a session error clears it as well.
     */
    private static PendingAction pendingAction = PendingAction.PENDING_NONE;
    /**
     * Set by signIn so that the next state change without an error is read as the login result. It
     * is cleared on OPENED, OPENED_TOKEN_UPDATED, CLOSED, CLOSED_LOGIN_FAILED or any exception.
     */
    private static boolean authorizing = false;
    /**
     * Set by signOut. It is cleared only when a state change reports CLOSED, and only if
     * authorizing is not set at that moment.
     */
    private static boolean loggingOut = false;
    /**
     * Set only by requestPermission. The next state change without an error clears it and does
     * nothing more, so a pending action that is waiting at the same time is not replayed by that
     * change.
     */
    private static boolean requestingPermission = false;
    /**
     * This field and the ones below hold the arguments of the last deferred call, so
     * handlePendingAction can repeat it. pendingMessage is shared by the wall, friend-wall and
     * photo posts, and a newer deferral overwrites it.
     */
    private static String pendingMessage = null;
    private static String pendingLink = null;
    private static String pendingFriendId = null;
    private static String pendingPhotoPath = null;
    private static String pendingOgNamespace;
    private static String pendingOgAction;
    private static String pendingOgValue;
    private static String pendingOgField;
    /**
     * The score stored by updateScore when it defers; it stays 0 until the first deferral.
     */
    private static int pendingScore = 0;

    /**
     * Told the stored user name after a successful login, or told that the login was cancelled.
     * When it is null, results show only as logs and toasts.
     */
    private static AuthListener authListener = null;

    /**
     * The single permission that hasPublishPermission checks and that every deferred publish call
     * asks for.
     */
    private static final List<String> publishPermissions = Arrays.asList("publish_actions");
    private static final List<String> streamPermissions = Arrays.asList("publish_stream");

    /**
     * Filled only by loadFriendList and cleared by init. It is always replaced by a complete new
     * list and never changed in place.
     */
    private static List<GPlusFriend> cachedFriends = null;

    /**
     * One shared callback, attached to new sessions and open requests, so every session state
     * change reaches onSessionStateChange.
     */
    private static Session.StatusCallback sessionCallback = new Session.StatusCallback() {
        @Override
        public final void call(final Session session, final SessionState state, final Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * The single loading-dialog slot. showLoading dismisses any dialog already in it before
     * showing a new one, and hideLoading empties it.
     */
    private static Dialog loadingDialog = null;
    private static ProgressDialog progressDialog = null;

    /**
     * Lazy creation: the first call builds the instance and later calls return the same one.
     */
    public static FbMgr getInstance(){
        if(instance==null){
            instance = new FbMgr();
        }
        return instance;
    }

    public static void setContext(final Context iContext) {
        // Replaces only the context; the active session and all flags stay as they are, so this is
        // how a new Activity takes over.
        context = iContext;
    }

    public static void setAuthListener(final AuthListener listener) {
        authListener = listener;
    }

    // Initialize all stuff for using the Facebook service
    public static void init(final Context iContext, final boolean iUseSso) {
        // Runs once per setup. The context and the SSO choice are stored before the session is
        // built, because Session.Builder and the later casts read the static context.
        Log.d("FbMgr", "## Init ...");

        context = iContext;
        useSso = iUseSso;

        // Cleared so that the next getFriendList after a new init loads friends again instead of
        // returning an earlier user's list.
        cachedFriends = null;

        // A session is built only when none is active. An existing active session is kept as it
        // is, so calling init again does not attach sessionCallback a second time.
        Session session = Session.getActiveSession();
        if (session == null) {
            Log.d("FbMgr", "Create new Session...");
            session = new Session.Builder(context).build();
            session.addCallback(sessionCallback);
            // CREATED_TOKEN_LOADED means the builder found a token cached from an earlier login.
            // Opening with it restores the login without showing any UI.
            if (session.getState() == SessionState.CREATED_TOKEN_LOADED) {
                Log.d("FbMgr", "CREATED_TOKEN_LOADED");
                // Rebuilds the AccessToken from the session's cached token string, expiry date and
                // permission list.
                final AccessToken accessToken = AccessToken.createFromExistingAccessToken(session.getAccessToken(), session.getExpirationDate(), null, null, session.getPermissions());
                session.open(accessToken, sessionCallback);
            }
            // Made active so that every later Session.getActiveSession() call in this class finds
            // this session.
            Session.setActiveSession(session);
        }
        // Read from whichever session is active, whether it was just built or already existed.
        appId = session.getApplicationId();
    }

    // Call this from the activity's onActivityResult.
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("FbMgr", "onActivityResult");
        try {
            final Session session = Session.getActiveSession();
            // Passes the login or permission result back to the session, which then reports the
            // new state through sessionCallback. Any exception, including one from a null active
            // session, is printed and swallowed.
            session.onActivityResult((Activity) context, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAccessToken() {
        // Expects an active session. Most request builders put this value in their access_token
        // parameter.
        Session session = Session.getActiveSession();
        return session.getAccessToken();
    }

    public static String getUserName() {
        // The name shown here is whatever PrefSave holds. parseServerResponse writes it after a
        // getMeInfo response.
        return PrefSave.getFacebookName();
    }

    // If not logged in, ask the user to log in; otherwise report the stored user name
    public static void startAuthor() {
        // When already signed in, the listener gets the stored name at once and no request is
        // made. That name comes from an earlier profile fetch.
        if (isSignedIn()) {
            if (authListener != null) {
                authListener.onAuthSuccess(getUserName());
            }
        } else {
            signIn();
        }
    }

    // Login to Facebook service
    public static void signIn() {
        // Only queues work on the UI thread, so it returns before any login happens. The result
        // arrives later through onSessionStateChange.
        Log.d("FbMgr", "## signIn ...");

        // Task that executes on main thread
        Activity activity = (Activity) context;
        // The session work runs on the UI thread because the open request may start the login
        // activity or dialog.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Only read permissions are asked for at login. Publish rights are requested
                    // later, by each call that needs them.
                    final String permitStr = "user_photos,friends_photos";
                    List<String> permits = Arrays.asList(permitStr.split(","));

                    Session session = Session.getActiveSession();
                    // When no session is active, a new one is built and made active here.
                    // sessionCallback is attached later, through the open request.
                    if (session == null) {
                        session = new Session.Builder(context).build();
                        appId = session.getApplicationId();
                        Session.setActiveSession(session);
                    }
                    SessionState state = session.getState();
                    Log.d("FbMgr", "session.state = " + state);

                    // Set before opening, so the state change that follows goes to the login
                    // branch of onSessionStateChange.
                    authorizing = true;

                    // An opened or closed session is replaced by a newly built one with
                    // sessionCallback attached. Calling signIn while signed in therefore starts a
                    // new login instead of reusing the old session.
                    if (session.isOpened() || session.isClosed()) {
                        Log.d("FbMgr", "FBMgr: re-create a Session");
                        session = new Session.Builder(context).build();
                        session.addCallback(sessionCallback);
                        Session.setActiveSession(session);
                    }
                    // After the replacement the session is normally neither opened nor closed, so
                    // this branch is the usual path and openActiveSession is the fallback.
                    if (!session.isOpened() && !session.isClosed()) {
                        Log.d("FbMgr", "FBMgr: permissions");
                        Session.OpenRequest builder = new Session.OpenRequest((Activity) context);

                        if (useSso) {
                            builder.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
                        } else {
                            builder.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
                        }

                        Log.d("FbMgr", "FBMgr: statusCallback");
                        builder.setCallback(sessionCallback);
                        builder.setPermissions(permits);
                        // openForRead asks for the read permissions listed above, using the login
                        // behaviour chosen by useSso.
                        session.openForRead(builder);
                    } else {
                        Session.openActiveSession((Activity) context, true, sessionCallback);
                    }
                } catch (Exception e) {
                    // A failure here is only printed. authorizing stays true until a later state
                    // change or error clears it.
                    e.printStackTrace();
                }
            }
        });
    }

    // Logout from Facebook service
    public static void signOut() {
        // Like signIn, this only queues work on the UI thread, and the logout toast appears when
        // the session reports CLOSED.
        Log.d("FbMgr", "## signOut ...");

        // Task that executes on main thread
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Set before closing so that the CLOSED state is read as the logout result and
                // shown as a toast.
                loggingOut = true;

                Session session = Session.getActiveSession();
                // closeAndClearTokenInformation also removes the cached token, so a later init
                // cannot restore this login from CREATED_TOKEN_LOADED. A session that is already
                // closed is left alone.
                if (!session.isClosed()) {
                    session.closeAndClearTokenInformation();
                }
            }
        });
    }

    // Check login state to Facebook service
    public static boolean isSignedIn() {
        Log.d("FbMgr", "## isSignedIn() ...");
        // True only when a session is active and opened. A session that has loaded a cached token
        // but is not yet opened counts as signed out.
        return (Session.getActiveSession() == null) ? false : Session.getActiveSession().isOpened();
    }

    // Parse data received from server
    public static void parseServerResponse(final Response response, String task) {
        // Shared result handler for the asynchronous calls. task is a tag that decides what a
        // successful body means.
        Log.d("FbMgr", "## parseServerResponse ... " + response);

        try {
            // Errors reported by the SDK are handled before the body is read, so a failed response
            // never reaches the JSON parsing below.
            if (response.getError() != null) {
                FbMgr.showToast("Facebook Error! " + response.getError().getErrorMessage());
            } else {
                // Any exception while reading the body, such as a missing key or a missing graph
                // object, goes to the catch and shows the generic network toast.
                final JSONObject mJsonObj = response.getGraphObject().getInnerJSONObject();
                Log.d("FbMgr", "Response data: " + mJsonObj.toString(0));
                // A body that carries an "error" key is also treated as a failure, even though the
                // SDK reported none.
                if(mJsonObj.has("error")) {
                    FbMgr.showToast("Facebook Error! " + mJsonObj.getString("error"));
                } else {
                    // Tags are matched by prefix. "getFriendListAsync" from getFriendListBG
                    // therefore lands in the getFriendList branch. Tags that match no prefix, such
                    // as "getUserData", "getAppScores" or "updateScore", show nothing on success.
                    if (task.startsWith("postToWall")) {
                        FbMgr.showToast("Posted Successfully");
                    } else if (task.startsWith("postToFriendWall")) {
                        FbMgr.showToast("Invited Successfully");
                    } else if (task.startsWith("postPhotoToWall")) {
                        FbMgr.showToast("Photo posted Successfully");
                    } else if (task.startsWith("getFriendList")) {
                        // Parse json result
                        final JSONArray mDataJsonArray = mJsonObj.getJSONArray("data");
                        // The friend rows are only logged. Every row must have uid, name and
                        // pic_square, or a JSONException stops at that row.
                        for (int i = 0; i < mDataJsonArray.length(); i++) {
                            final JSONObject mUserJsonObj = mDataJsonArray.getJSONObject(i);
                            Log.d("FbMgr", "-Friend uid: " + mUserJsonObj.getString("uid"));
                            Log.d("FbMgr", " name: " + mUserJsonObj.getString("name"));
                            Log.d("FbMgr", " pic_square: " + mUserJsonObj.getString("pic_square"));
                        }
                    } else if (task.startsWith("getMeInfo")) {
                        // Parse json result
                        final String UserID = mJsonObj.getString("id");
                        final String fname = mJsonObj.getString("name");
                        final JSONObject mPicJsonObj = mJsonObj.getJSONObject("picture");
                        final JSONObject mDataJsonObj = mPicJsonObj.getJSONObject("data");
                        final String picUrl  = mDataJsonObj.getString("url");

                        Log.d("FbMgr", "*User id: " + UserID);
                        Log.d("FbMgr", " fname: " + fname);
                        Log.d("FbMgr", " picUrl: " + picUrl);

                        // Stored so that getUserName, and through it startAuthor, can return fname
                        // later without a network call.
                        PrefSave.saveFacebookSession(UserID, picUrl, fname);

                        // Callback
                        if (authListener != null) {
                            // The listener gets the name read back from PrefSave, not the fname
                            // local.
                            authListener.onAuthSuccess(getUserName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            FbMgr.showToast("Network or Facebook Error!");
            e.printStackTrace();
        }
    }

    // Parse data for showing dialog result received from server
    public static void parseShowServerResult(Bundle results, final FacebookException error, String task) {
        // Result handler for the web feed dialogs. task is the tag the dialog method passed in.
        Log.d("FbMgr", "## parseShowServerResult ...");

        if (error != null) {
            // A cancellation exception and any other exception each get their own toast; neither
            // reads the bundle.
            if (error instanceof FacebookOperationCanceledException) {
                FbMgr.showToast("User Canceled!");
            } else {
                FbMgr.showToast("Network or Facebook Error!");
            }
        } else {
            // An empty result bundle with no error is also treated as the user cancelling.
            if (results.isEmpty()) {
                FbMgr.showToast("User Canceled!");
            } else {
                // An error code in the bundle is only logged; no toast is shown.
                if (results.getString("error_code") != null) {
                    Log.d("FbMgr", "Facebook Error : " + results.getString("error_msg"));
                } else if (task.equals("postToWallDlg")) {
                    FbMgr.showToast("Share Successfully");
                }
            }
        }
    }

    public static void shareOnFriendsWall(final String uids, final String msg, final String appLink) {
        // Opens the web feed dialog addressed to uids on the UI thread and returns at once. The
        // outcome is handled by parseShowServerResult.
        Log.d("FbMgr", "postToFriendsWallDlg uids = " + uids);

        // Task that executes on main thread
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Session session = Session.getActiveSession();
                    Bundle params = new Bundle();
                    params.putString("app_id", appId);
                    // String.valueOf turns a null uids into the text "null" instead of leaving the
                    // key out.
                    params.putString("to", String.valueOf(uids));
                    params.putString("message", msg);
                    params.putString("link", appLink);
                    params.putString("description", msg);
                    params.putString("caption", "by Example Apps");

                    // Unlike postToWall, this path neither checks nor requests publish_actions;
                    // the user confirms the post inside the web dialog.
                    WebDialog.FeedDialogBuilder wdlg = new WebDialog.FeedDialogBuilder(context, session, params);
                    wdlg.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                        public void onComplete(Bundle values, FacebookException error) {
                            parseShowServerResult(values, error, "postToFriendsWallDlg");
                        }
                    });

                    WebDialog dialog = wdlg.build();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void postToWall(final String msg, final String appLink) {
        // Publishes straight to the user's feed. Without publish_actions it defers, and the post
        // then runs only after the permission flow finishes.
        Log.d("FbMgr", "## postToWall msg = " + msg);

        // The arguments are stored and PENDING_POST_WALL is set before the request, because the
        // permission reply can arrive through sessionCallback only after this method has returned.
        if (!hasPublishPermission()) {
            Log.d("FbMgr", "!hasPublishPermission()");
            pendingAction = PendingAction.PENDING_POST_WALL;
            pendingMessage = msg;
            pendingLink = appLink;
            requestPublishPermission(Session.getActiveSession());
        } else {
            // onPreExecute runs on the UI thread and shows the dialog. doInBackground runs the
            // blocking request off the UI thread, and onPostExecute returns to the UI thread.
            new AsyncTask() {
                // Set up task before execution
                protected void onPreExecute() {
                    FbMgr.showLoading("Loading...");
                }

                // The code to be executed in a background thread.
                protected Object doInBackground(Object[] params) {
                    return fetch();
                }

                // Once the data is received, hide the loader and parse the result
                protected void onPostExecute(Object responseData) {
                    // The Object override passes the result to the private typed overload of the
                    // same name; the two differ only in parameter type.
                    onPostExecute((Response) responseData);
                }

                private Response fetch() {
                    Response response = null;
                    try {
                        Session session = Session.getActiveSession();
                        final Bundle params = new Bundle();
                        params.putString("app_id", appId);
                        params.putString("link", appLink);
                        params.putString("message", msg);
                        params.putString("caption", "by Example Apps");

                        // executeAndWait blocks until the reply arrives, which is why it sits in
                        // doInBackground. An error reply still returns a Response object.
                        response = new Request(session, "me/feed", params, HttpMethod.POST).executeAndWait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return response;
                }

                private void onPostExecute(Response response) {
                    FbMgr.hideLoading();

                    // A null response means an exception was thrown before any Response existed.
                    // Server-side errors come back non-null and are reported by
                    // parseServerResponse.
                    if (response != null) {
                        parseServerResponse(response, "postToWall");
                    } else {
                        FbMgr.showToast("Network Or Facebook Error!");
                    }
                }
            }.execute();
        }
    }

    // Share a link through the feed dialog
    public static void shareOnWall(final String msg, final String appLink) {
        // Same dialog flow as shareOnFriendsWall, but without a recipient, so the post goes to the
        // user's own wall.
        Log.d("FbMgr", "# postToWallDlg msg = " + msg);

        // Task that executes on main thread
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Session session = Session.getActiveSession();
                    Bundle params = new Bundle();
                    params.putString("app_id", appId);
                    params.putString("link", appLink);
                    params.putString("message", msg);
                    params.putString("description", msg);

                    WebDialog.FeedDialogBuilder wdlg = new WebDialog.FeedDialogBuilder(context, session, params);
                    wdlg.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                        public void onComplete(Bundle values, FacebookException error) {
                            // "postToWallDlg" is the one tag that parseShowServerResult turns into
                            // a success toast.
                            parseShowServerResult(values, error, "postToWallDlg");
                        }
                    });

                    WebDialog dialog = wdlg.build();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void sharePhotoOnWall(final String filePath, final String message, final String appLink) {
        // Builds the feed dialog on the UI thread, so decoding and compressing the image also
        // happen on that thread.
        Log.d("FbMgr", "# sharePhotoOnWall filePath = " + filePath);

        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Session session = Session.getActiveSession();
                    Bundle params = new Bundle();
                    params.putString("app_id", appId);
                    // message and link are added only when they are non-null, so null arguments
                    // leave those keys out of the dialog.
                    if(message!=null) {
                        params.putString("message", message);
                    }
                    if(appLink!=null) {
                        params.putString("link", appLink);
                    }

                    // The file is decoded to a Bitmap, re-encoded as JPEG at quality 100 and
                    // passed to the dialog under "picture". If any step throws, the catch prints
                    // it and no dialog is shown.
                    Bitmap bm = BitmapHelper.decodeBitmapFromFile (filePath, 1);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] byteArray = baos.toByteArray();

                    params.putByteArray("picture", byteArray);

                    WebDialog.FeedDialogBuilder wdlg = new WebDialog.FeedDialogBuilder(context, session, params);
                    wdlg.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                        public void onComplete(Bundle values, FacebookException error) {
                            parseShowServerResult(values, error, "sharePhotoOnWall");
                        }
                    });

                    WebDialog dialog = wdlg.build();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void postToFriendsWall(final String uid, final String msg) {
        // Posts to another user's feed. It defers for publish_actions in the same way as
        // postToWall, but stores the friend id.
        Log.d("FbMgr", "## postToFriendWall msg = " + msg);

        // The deferred case stores msg and uid in the fields that handlePendingAction passes back
        // in this order: pendingFriendId, pendingMessage.
        if (!hasPublishPermission()) {
            Log.d("FbMgr", "!hasPublishPermission()");
            pendingAction = PendingAction.PENDING_POST_FRIEND_WALL;
            pendingMessage = msg;
            pendingFriendId = uid;
            requestPublishPermission(Session.getActiveSession());
        } else {
            new AsyncTask() {
                // Set up task before execution
                protected void onPreExecute() {
                    FbMgr.showLoading("Loading...");
                }

                // The code to be executed in a background thread.
                protected Object doInBackground(Object[] params) {
                    return fetch();
                }

                // Once the data is received, hide the loader and parse the result
                protected void onPostExecute(Object responseData) {
                    onPostExecute((Response) responseData);
                }

                private Response fetch() {
                    Response response = null;
                    try {
                        Session session = Session.getActiveSession();
                        Bundle params = new Bundle();
                        params.putString("app_id", appId);
                        params.putString("message", msg);
                        params.putString("caption", "by Example Apps");

                        // The path is built from the uid, so uid "123" posts to "123/feed". Unlike
                        // postToWall, no link is sent.
                        response = new Request(session, uid + "/feed", params, HttpMethod.POST).executeAndWait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return response;
                }

                private void onPostExecute(Response response) {
                    FbMgr.hideLoading();

                    if (response != null) {
                        // The "postToFriendWall" tag makes a successful post show the "Invited
                        // Successfully" toast.
                        parseServerResponse(response, "postToFriendWall");
                    } else {
                        FbMgr.showToast("Network Or Facebook Error!");
                    }
                }
            }.execute();
        }
    }

    // Post photo to facebook's wall
    public static void postPhotoToWall(final String msg, final String filePath) {
        Log.d("FbMgr", "## postPhotoToWall() msg: " + msg);

        // The deferred case keeps the file path, not the image bytes, so the file is read only
        // when the upload actually runs.
        if (!hasPublishPermission()) {
            Log.d("FbMgr", "!hasPublishPermission()");
            pendingAction = PendingAction.PENDING_POST_PHOTO_WALL;
            pendingMessage = msg;
            pendingPhotoPath = filePath;
            requestPublishPermission(Session.getActiveSession());
        } else {
            new AsyncTask() {
                // Set up task before execution
                protected void onPreExecute() {
                    FbMgr.showLoading("Loading...");
                }

                // The code to be executed in a background thread.
                protected Object doInBackground(Object[] params) {
                    return fetch();
                }

                // Once the data is received, hide the loader and parse the result
                protected void onPostExecute(Object responseData) {
                    onPostExecute((Response) responseData);
                }

                private Response fetch() {
                    Response response = null;
                    try {
                        Session session = Session.getActiveSession();

                        // Decoding and compressing happen inside doInBackground, so a large image
                        // does not block the UI thread. If the bitmap cannot be used, the
                        // exception leaves response null.
                        Bitmap bm = BitmapHelper.decodeBitmapFromFile (filePath, 1);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] byteArray = baos.toByteArray();

                        // Unlike the feed posts, no app_id is sent with the upload.
                        Bundle params = new Bundle();
                        params.putString("message", msg);
                        params.putByteArray("picture", byteArray);
                        params.putString("caption", "by Example Apps");

                        // An upload to "me/photos" sends the JPEG bytes as the picture parameter
                        // of a POST request.
                        response = new Request(session, "me/photos", params, HttpMethod.POST).executeAndWait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return response;
                }

                private void onPostExecute(Response response) {
                    FbMgr.hideLoading();

                    if (response != null) {
                        parseServerResponse(response, "postPhotoToWall");
                    } else {
                        FbMgr.showToast("Network Or Facebook Error!");
                    }
                }
            }.execute();
        }
    }

    // To post an action to Open Graph; ogValue is sent under the key ogField
    public static void postOpenGraphAction(final String ogNamespace, final String ogAction, final String ogValue, final String ogField) {
        // The publish_actions check happens inside fetch, on the background thread, so the loading
        // dialog is shown even when the call ends up deferred.
        Log.d("FbMgr", "## postOpenGraphAction action = " + ogAction);

        new AsyncTask() {
            // Set when the action is only stored for replay after the permission request
            boolean deferred = false;

            // Set up task before execution
            protected void onPreExecute() {
                FbMgr.showLoading("Loading...");
            }

            // The code to be executed in a background thread.
            protected Object doInBackground(Object[] params) {
                return fetch();
            }

            // Once the data is received, hide the loader and parse the result
            protected void onPostExecute(Object responseData) {
                onPostExecute((Response) responseData);
            }

            private Response fetch() {
                Response response = null;

                try {
                    // In the deferred case the four arguments are stored for handlePendingAction,
                    // and the permission is requested without the login behaviour that
                    // requestPublishPermission would set.
                    if (!hasPublishPermission()) {
                        Session session = Session.getActiveSession();
                        Log.d("FbMgr", "requestNewPublishPermissions hasPublishPermission...");
                        // The null result in this case is expected, so this flag keeps
                        // onPostExecute from showing the error toast.
                        deferred = true;
                        pendingAction = PendingAction.PENDING_POST_OPENGRAPH;
                        pendingOgNamespace = ogNamespace;
                        pendingOgAction = ogAction;
                        pendingOgValue = ogValue;
                        pendingOgField = ogField;
                        session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity) context, publishPermissions));
                    } else {
                        Session session = Session.getActiveSession();
                        final String accessToken = getAccessToken();
                        final Bundle params = new Bundle();
                        params.putString("access_token", accessToken);
                        // The caller chooses both the key and the value, so the action's
                        // properties are whatever ogField names.
                        params.putString(ogField, ogValue);

                        Log.d("FbMgr", "postOpenGraphAction");

                        // Namespace and action are joined with a colon. For example, namespace
                        // "myapp" and action "draw" give "/me/myapp:draw".
                        final String path = "/me/" + ogNamespace + ":" + ogAction;
                        response = new Request(Session.getActiveSession(), path, params, HttpMethod.POST).executeAndWait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }

            private void onPostExecute(Response response) {
                FbMgr.hideLoading();

                if (response != null) {
                    // The tag matches no prefix in parseServerResponse, so a successful action
                    // shows no toast; only errors are reported.
                    parseServerResponse(response, "postOpenGraphAction");
                } else if (!deferred) {
                    FbMgr.showToast("Network Or Facebook Error!");
                }
            }
        }.execute();
    }

    public static void getMeInfo() {
        // Called from onSessionStateChange once login succeeds. Its response is what stores the
        // profile and tells the listener.
        Log.d("FbMgr", "## getMeInfo ..");

        Activity activity = (Activity) context;
        // The request is started on the UI thread with executeAsync, so nothing here blocks; the
        // callback handles the reply.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final String accessToken = getAccessToken();
                    final Bundle params = new Bundle();

                    params.putString("access_token", accessToken);
                    // Asking for picture returns a nested object, which parseServerResponse reads
                    // as picture.data.url.
                    params.putString("fields", "id,name,picture");

                    Request.Callback callback = new Request.Callback() {
                        public void onCompleted(Response response) {
                            Log.d("FbMgr", "Received Response = " + response);
                            // The "getMeInfo" tag makes parseServerResponse save the profile to
                            // PrefSave and call onAuthSuccess.
                            parseServerResponse(response, "getMeInfo");
                        }
                    };

                    Session session = Session.getActiveSession();
                    final Request request = new Request(session, "me", params, HttpMethod.GET, callback);
                    request.executeAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void loadMeInfo() {
        // A blocking profile fetch run in doInBackground. Its completion notifies the listener
        // whatever the request returned.
        Log.d("FbMgr", "## loadMeInfo ..");

        new AsyncTask() {
            // Set up task before execution
            protected void onPreExecute() {
                FbMgr.showLoading("Loading...");
            }

            // The code to be executed in a background thread.
            protected Object doInBackground(Object[] params) {
                return fetchMeInfo();
            }

            // Once the data is received, hide the loader and notify the listener
            protected void onPostExecute(Object responseData) {
                // The result object is ignored, so the listener is called even when the fetch
                // failed or threw.
                onPostExecute();
            }

            private Boolean fetchMeInfo() {
                Boolean retVal = null;

                try {
                    final String accessToken = getAccessToken();
                    final Bundle params = new Bundle();
                    params.putString("access_token", accessToken);
                    // Asks for username on top of the fields that getMeInfo requests.
                    params.putString("fields", "id,name,username,picture");

                    Session session = Session.getActiveSession();
                    Response response = new Request(session, "me", params, HttpMethod.GET).executeAndWait();
                    // This check runs on the background thread; showToast posts the message to the
                    // UI thread.
                    if (response.getError() != null) {
                        FbMgr.showToast("Facebook Error! " + response.getError().getErrorMessage());
                    } else {
                        JSONObject mJsonObj = response.getGraphObject().getInnerJSONObject();
                        Log.d("FbMgr", "Response data: " + mJsonObj.toString(0));

                        // The JSON is parsed on the background thread. A missing key throws, skips
                        // retVal = true and leaves it null.
                        PrefSave.saveFacebookSession(mJsonObj.getString("id"), mJsonObj.getString("username"), mJsonObj.getString("name"));
                    }

                    // Reached after an error reply as well, so retVal is null only when an
                    // exception was thrown.
                    retVal = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return retVal;
            }

            private void onPostExecute() {
                FbMgr.hideLoading();

                // Callback
                if (authListener != null) {
                    // Called on every completion, success or not, with whatever name PrefSave
                    // holds at that moment.
                    authListener.onAuthSuccess(getUserName());
                }
            }
        }.execute();
    }

    /**
     * Does not wait. When the cache is empty it starts a full background load and returns null, so
     * callers must call again after the load has finished to get the list.
     */
    public static List<GPlusFriend> getFriendList() {
        List<GPlusFriend> result = null;
        // An empty list counts as not loaded. A user with no friends therefore starts a new load
        // on every call and always gets null back.
        if( cachedFriends==null || cachedFriends.size()==0 ){
            // Passing (0, 0) means no LIMIT or OFFSET clause, so every friend is requested.
            loadFriendList(0,0);
        }
        else{
            result = cachedFriends;
        }
        return result;
    }

    public static void loadFriendList(int offset, int count){
        // Runs with no loading dialog and no callback. The only visible effect is the new contents
        // of cachedFriends.
        Log.d("FbMgr", "## loadFriends ...");

        new AsyncTask() {
            protected void onPreExecute() {
            }

            // The code to be executed in a background thread.
            protected Object doInBackground(Object[] params) {
                return fetch();
            }

            protected void onPostExecute(Object responseData) {}

            private Boolean fetch() {
                Boolean retVal = false;
                try {
                    final String accessToken = getAccessToken();
                    final Bundle params = new Bundle();

                    params.putString("access_token", accessToken);
                    // An FQL query sent to the "/fql" endpoint as the "q" parameter. It selects
                    // users whose uid is in the current user's friend table.
                    String qStr = "SELECT uid,name,sex,pic_square,username,first_name,last_name FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";
                    // A positive count adds paging. For example, offset 20 and count 10 append "
                    // LIMIT 10 OFFSET 20", while a count of 0 or less leaves out both clauses.
                    if( count>0 ){
                        qStr = qStr + " LIMIT " + count + " OFFSET " + offset;
                    }
                    params.putString("q", qStr);

                    Session session = Session.getActiveSession();
                    Response response = new Request(session, "/fql", params, HttpMethod.GET).executeAndWait();
                    // An error reply or a missing key throws here or in the loop, and the catch
                    // leaves the previous cachedFriends in place.
                    final JSONObject mJsonObj = response.getGraphObject().getInnerJSONObject();

                    // cachedFriends is replaced once the whole list is parsed, so a reader never
                    // sees it half filled and a failure partway keeps the old list.
                    Log.d("FbMgr", "Response data: " + mJsonObj.toString(0));
                    // Init friend list
                    List<GPlusFriend> friends = new ArrayList<GPlusFriend>();

                    // Parse json result
                    final JSONArray mDataJsonArray = mJsonObj.getJSONArray("data");
                    for (int i = 0; i < mDataJsonArray.length(); i++) {
                        final JSONObject mUserJsonObj = mDataJsonArray.getJSONObject(i);
                        GPlusFriend user = new GPlusFriend();
                        // Only uid, name and pic_square are copied into each GPlusFriend; the
                        // other selected columns are not read.
                        user.id = mUserJsonObj.getString("uid");
                        user.name = mUserJsonObj.getString("name");
                        user.pictureUrl = mUserJsonObj.getString("pic_square");

                        Log.d("FbMgr", "User: " + user.id + ". Name: " + user.name);
                        // Add User Info
                        friends.add(user);
                    }
                    cachedFriends = friends;

                    retVal = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // onPostExecute ignores this value, so success and failure look the same to
                // callers.
                return retVal;
            }
        }.execute();
    }

    public static void getFriendListBG(int appUser, int offset, int count) {
        // Sends a similar friend query, but the reply only goes to parseServerResponse, where the
        // rows are logged and not stored.
        Log.d("FbMgr", "## getFriendListLimit ...");

        new AsyncTask() {
            // Set up task before execution
            protected void onPreExecute() {
                FbMgr.showLoading("Loading...");
            }

            // The code to be executed in a background thread.
            protected Object doInBackground(Object[] params) {
                return fetch();
            }

            // Once the data is received, hide the loader and parse the result
            protected void onPostExecute(Object responseData) {
                onPostExecute((Response) responseData);
            }

            private Response fetch() {
                Response response = null;
                try {
                    final String accessToken = getAccessToken();
                    final Bundle params = new Bundle();

                    params.putString("access_token", accessToken);
                    String query = "SELECT uid,name,sex,pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";
                    // A negative appUser means no filter. For example, 1 appends " AND is_app_user
                    // = 1" to the outer user query. The filter must come before the LIMIT clause
                    // for the query to be valid.
                    if(appUser>=0){
                        query = query + " AND is_app_user = " + appUser;
                    }
                    if(count>0){
                        query = query + " LIMIT " + count + " OFFSET " + offset;
                    }

                    params.putString("q", query);

                    Session session = Session.getActiveSession();
                    response = new Request(session, "/fql", params, HttpMethod.GET).executeAndWait();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }

            private void onPostExecute(Response response) {
                FbMgr.hideLoading();

                if (response != null) {
                    // "getFriendListAsync" starts with "getFriendList", so the friend branch logs
                    // each row.
                    parseServerResponse(response, "getFriendListAsync");
                } else {
                    FbMgr.showToast("Network Or Facebook Error!");
                }
            }
        }.execute();
    }

    public static void getUserData(final String uids) {
        // uids is expected to be a comma-separated list of ids, sent as the "ids" parameter.
        Log.d("FbMgr", "## getUserData() ids: " + uids);

        new AsyncTask() {
            // Set up task before execution
            protected void onPreExecute() {
                FbMgr.showLoading("Loading...");
            }

            // The code to be executed in a background thread.
            protected Object doInBackground(Object[] params) {
                return fetch();
            }

            // Once the data is received, hide the loader and parse the result
            protected void onPostExecute(Object responseData) {
                onPostExecute((Response) responseData);
            }

            private Response fetch() {
                Response response = null;
                try {
                    final String accessToken = getAccessToken();
                    final Bundle params = new Bundle();
                    params.putString("access_token", accessToken);
                    params.putString("ids", uids);
                    params.putString("fields", "id,name,picture,gender");

                    // An empty graph path together with the "ids" parameter asks for several
                    // objects in a single request.
                    response = new Request(Session.getActiveSession(), "", params, HttpMethod.GET).executeAndWait();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }

            private void onPostExecute(Response response) {
                FbMgr.hideLoading();

                if (response != null) {
                    // The "getUserData" tag matches no branch in parseServerResponse, so only
                    // errors are shown.
                    parseServerResponse(response, "getUserData");
                } else {
                    FbMgr.showToast("Network Or Facebook Error!");
                }
            }
        }.execute();
    }

    // Get the scores of a user, or of the current user when none is given
    public static void getUserScore(final String uid) {
        Log.d("FbMgr", "## getUserScore() userId: " + uid);

        new AsyncTask() {
            // Set up task before execution
            protected void onPreExecute() {
                FbMgr.showLoading("Loading...");
            }

            // The code to be executed in a background thread.
            protected Object doInBackground(Object[] params) {
                return fetch();
            }

            // Once the data is received, hide the loader and parse the result
            protected void onPostExecute(Object responseData) {
                onPostExecute((Response) responseData);
            }

            private Response fetch() {
                Response response = null;
                try {
                    String path = "me/scores";
                    // A null or empty uid reads the current user's scores from "me/scores".
                    if(uid != null && !uid.isEmpty()){
                        path = uid + "/scores";
                    }
                    final String accessToken = getAccessToken();
                    final Bundle params = new Bundle();

                    params.putString("access_token", accessToken);
                    response = new Request(Session.getActiveSession(), path, params, HttpMethod.GET).executeAndWait();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }

            private void onPostExecute(Response response) {
                FbMgr.hideLoading();

                if (response != null) {
                    // "getUserScore" matches no branch, so a successful reply is not used beyond
                    // the error checks.
                    parseServerResponse(response, "getUserScore");
                } else {
                    FbMgr.showToast("Network Or Facebook Error!");
                }
            }
        }.execute();
    }

    public static List<GPlusFriend> getUserAlbums(String uid) {
        // Runs synchronously on the caller's thread and blocks on the network, so it must be
        // called from a background thread. Toasts are still posted to the UI thread.
        Log.d("FbMgr", "## getUserAlbums() userId: " + uid);

        List<GPlusFriend> albums = new ArrayList<GPlusFriend>();
        try {
            String path = "me/albums";
            // A null or empty uid lists the current user's albums.
            if(uid != null && !uid.isEmpty()){
                path = uid + "/albums";
            }

            final String accessToken = getAccessToken();
            final Bundle params = new Bundle();

            params.putString("access_token", accessToken);
            Response response = new Request(Session.getActiveSession(), path, params, HttpMethod.GET).executeAndWait();
            if (response.getError() != null) {
                FbMgr.showToast("Facebook Error! " + response.getError().getErrorMessage());
                // Returns null for an error reply or an error body. A successful reply with no
                // albums gives an empty list.
                albums = null;
            } else {
                JSONObject mJsonObj = response.getGraphObject().getInnerJSONObject();
                Log.d("FbMgr", "Response data: " + mJsonObj.toString(0));
                if(mJsonObj.has("error")) {
                    FbMgr.showToast("Facebook Error! " + mJsonObj.getString("error"));
                    albums = null;
                } else {
                    final JSONArray dataArr = mJsonObj.getJSONArray("data");
                    for (int i = 0; i < dataArr.length(); i++) {
                        final JSONObject albumJsonObj = dataArr.getJSONObject(i);
                        // Each album is carried in a GPlusFriend using only id, name and
                        // photoCount.
                        GPlusFriend gPlusAlbum = new GPlusFriend();
                        gPlusAlbum.id = albumJsonObj.getString("id");
                        gPlusAlbum.name = albumJsonObj.getString("name");
                        // An album without a count key throws here. The catch then returns the
                        // albums parsed so far rather than null.
                        gPlusAlbum.photoCount = albumJsonObj.getInt("count");

                        Log.d("FbMgr", "album = " + gPlusAlbum.name);
                        albums.add(gPlusAlbum);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return albums;
    }

    public static void getUserAlbumsBG(final String uid) {
        // The background variant of getUserAlbums. Its reply only goes through the error checks in
        // parseServerResponse and is not returned anywhere.
        Log.d("FbMgr", "## getUserAlbums() userId: " + uid);
        new AsyncTask() {
            // Set up task before execution
            protected void onPreExecute() {
                FbMgr.showLoading("Loading...");
            }

            // The code to be executed in a background thread.
            protected Object doInBackground(Object[] params) {
                return fetch();
            }

            // Once the data is received, hide the loader and parse the result
            protected void onPostExecute(Object responseData) {
                onPostExecute((Response) responseData);
            }

            private Response fetch() {
                Response response = null;
                try {
                    String path = "me/albums";
                    if(uid != null && !uid.isEmpty()){
                        path = uid + "/albums";
                    }

                    final String accessToken = getAccessToken();
                    final Bundle params = new Bundle();
                    params.putString("access_token", accessToken);

                    response = new Request(Session.getActiveSession(), path, params, HttpMethod.GET).executeAndWait();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }

            private void onPostExecute(Response response) {
                FbMgr.hideLoading();
                if (response != null) {
                    parseServerResponse(response, "getUserAlbums");
                } else {
                    FbMgr.showToast("Network Or Facebook Error!");
                }
            }
        }.execute();
    }

    /**
     * Appends to the caller's list and returns the number of photos added, or -1 for an error
     * reply, an error body or any exception.
     */
    public static int getAlbumPhotos(String albumId, List<GPlusFriend> photos) {
        Log.d("FbMgr", "## getAlbumPhotos() getAlbumPhotos: " + albumId);
        int count = -1;

        try {
            String path = albumId + "/photos";

            final String accessToken = getAccessToken();
            final Bundle params = new Bundle();

            params.putString("access_token", accessToken);
            Response response = new Request(Session.getActiveSession(), path, params, HttpMethod.GET).executeAndWait();
            if (response.getError() != null) {
                FbMgr.showToast("Facebook Error! " + response.getError().getErrorMessage());
            } else {
                JSONObject mJsonObj = response.getGraphObject().getInnerJSONObject();
                Log.d("FbMgr", "Response data: " + mJsonObj.toString(0));
                // Photos added before an exception stay in the caller's list even though -1 is
                // returned, so callers cannot rely on the list being unchanged after a failure.
                if (mJsonObj.has("error")) {
                    FbMgr.showToast("Facebook Error! " + mJsonObj.getString("error"));
                } else {
                    // The count is only reported once every photo has been parsed
                    int added = 0;
                    final JSONArray dataArr = mJsonObj.getJSONArray("data");
                    for (int i = 0; i < dataArr.length(); i++) {
                        final JSONObject photoJsonObj = dataArr.getJSONObject(i);
                        GPlusFriend gPlusPhoto = new GPlusFriend();

                        gPlusPhoto.pictureUrl = photoJsonObj.getString("picture");
                        gPlusPhoto.sourceUrl = photoJsonObj.getString("source");
                        // width and height are read as text and then parsed. Text that is not an
                        // integer throws NumberFormatException and leads to the -1 result.
                        gPlusPhoto.width = Integer.parseInt(photoJsonObj.getString("width"));
                        gPlusPhoto.height = Integer.parseInt(photoJsonObj.getString("height"));

                        Log.d("FbMgr", "+ thumb: " + gPlusPhoto.pictureUrl);
                        Log.d("FbMgr", "  link: " + gPlusPhoto.sourceUrl + " (" + gPlusPhoto.width + ", " + gPlusPhoto.height + ")");
                        photos.add(gPlusPhoto);

                        added++;
                    }
                    count = added;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    public static void getAlbumPhotosBG(final String aId) {
        // The background variant of getAlbumPhotos. The reply is only checked for errors; nothing
        // is added to any list.
        Log.d("FbMgr", "## getAlbumPhotos() userId: " + aId);
        new AsyncTask() {
            // Set up task before execution
            protected void onPreExecute() {
                FbMgr.showLoading("Loading...");
            }

            // The code to be executed in a background thread.
            protected Object doInBackground(Object[] params) {
                return fetch();
            }

            // Once the data is received, hide the loader and parse the result
            protected void onPostExecute(Object responseData) {
                onPostExecute((Response) responseData);
            }

            private Response fetch() {
                Response response = null;
                try {
                    String path = aId + "/photos";

                    final String accessToken = getAccessToken();
                    final Bundle params = new Bundle();
                    params.putString("access_token", accessToken);

                    response = new Request(Session.getActiveSession(), path, params, HttpMethod.GET).executeAndWait();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }

            private void onPostExecute(Response response) {
                FbMgr.hideLoading();
                if (response != null) {
                    parseServerResponse(response, "getAlbumPhotos");
                } else {
                    FbMgr.showToast("Network Or Facebook Error!");
                }
            }
        }.execute();
    }

    // Get the scores of an app, the current one when none is given
    public static void getAppScores(final String aId) {
        Log.d("FbMgr", "## getAppScores() appId: " + aId);

        new AsyncTask() {
            // Set up task before execution
            protected void onPreExecute() {
                FbMgr.showLoading("Loading...");
            }

            // The code to be executed in a background thread.
            protected Object doInBackground(Object[] params) {
                return fetch();
            }

            // Once the data is received, hide the loader and parse the result
            protected void onPostExecute(Object responseData) {
                onPostExecute((Response) responseData);
            }

            private Response fetch() {
                Response response = null;
                try {
                    // An empty aId falls back to this app's id, so "" gives appId + "/scores". A
                    // null aId throws, leaves response null and leads to the error toast.
                    String path = (aId.isEmpty()) ? (appId + "/scores") : (aId + "/scores");

                    final String accessToken = getAccessToken();
                    final Bundle params = new Bundle();

                    params.putString("access_token", accessToken);
                    response = new Request(Session.getActiveSession(), path, params, HttpMethod.GET).executeAndWait();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }

            private void onPostExecute(Response response) {
                FbMgr.hideLoading();

                if (response != null) {
                    // "getAppScores" matches no branch, so only errors are shown.
                    parseServerResponse(response, "getAppScores");
                } else {
                    FbMgr.showToast("Network Or Facebook Error!");
                }
            }
        }.execute();
    }

    // Update score
    public static void updateScore(final int score) {
        Log.d("FbMgr", "## updateScore() score = " + score);

        new AsyncTask() {
            // Set up task before execution
            protected void onPreExecute() {
                FbMgr.showLoading("Loading...");
            }

            // The code to be executed in a background thread.
            protected Object doInBackground(Object[] params) {
                return fetch();
            }

            // Once the data is received, hide the loader and parse the result
            protected void onPostExecute(Object responseData) {
                onPostExecute((Response) responseData);
            }

            private Response fetch() {
                Response response = null;

                try {
                    // As in postOpenGraphAction, the permission check runs on the background
                    // thread. In the deferred case the score is stored and the request is made
                    // without a login behaviour.
                    if (!hasPublishPermission()) {
                        Session session = Session.getActiveSession();
                        Log.d("FbMgr", "!hasPublishPermission()");
                        pendingAction = PendingAction.PENDING_UPDATE_SCORE;
                        pendingScore = score;
                        session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity) context, publishPermissions));
                    } else {
                        Session session = Session.getActiveSession();
                        final String accessToken = getAccessToken();
                        final Bundle params = new Bundle();

                        params.putString("access_token", accessToken);
                        // The score is posted as an int under "score" to the current user's
                        // scores.
                        params.putInt("score", score);

                        response = new Request(Session.getActiveSession(), "me/scores", params, HttpMethod.POST).executeAndWait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }

            private void onPostExecute(Response response) {
                FbMgr.hideLoading();

                // A null response, whether from deferral or an exception, shows nothing, since
                // this method has no else branch for errors.
                if (response != null) {
                    parseServerResponse(response, "updateScore");
                }
            }
        }.execute();
    }

    public static void deleteScore() {
        // Deletes the current user's score. It defers for publish_actions like updateScore but has
        // no arguments to store.
        Log.d("FbMgr", "## deleteScore() ... ");

        new AsyncTask() {
            // Set up task before execution
            protected void onPreExecute() {
                FbMgr.showLoading("Loading...");
            }

            // The code to be executed in a background thread.
            protected Object doInBackground(Object[] params) {
                return fetch();
            }

            protected void onPostExecute(Object responseData) {
                onPostExecute((Response) responseData);
            }

            private Response fetch() {
                Response response = null;

                try {
                    // Only PENDING_DELETE_SCORE needs to be recorded, because handlePendingAction
                    // calls deleteScore without arguments.
                    if (!hasPublishPermission()) {
                        Session session = Session.getActiveSession();
                        Log.d("FbMgr", "!hasPublishPermission()");
                        pendingAction = PendingAction.PENDING_DELETE_SCORE;
                        session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity) context, publishPermissions));
                    } else {
                        Session session = Session.getActiveSession();
                        final String accessToken = getAccessToken();
                        final Bundle params = new Bundle();

                        params.putString("access_token", accessToken);
                        response = new Request(Session.getActiveSession(), "me/scores", params, HttpMethod.DELETE).executeAndWait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }

            private void onPostExecute(Response response) {
                FbMgr.hideLoading();

                // As in updateScore, a null result is silent.
                if (response != null) {
                    parseServerResponse(response, "deleteScore");
                }
            }
        }.execute();
    }

    /**
     * Takes a comma-separated list such as "user_photos,friends_photos". Returns true only when
     * every name is contained in session.getPermissions(), and false when no session is active.
     */
    public static boolean hasPermission(String permission) {
        Session session = Session.getActiveSession();
        // The list is split only on commas. "user_photos,friends_photos" becomes two names, but
        // "user_photos, friends_photos" keeps the leading space and would not match.
        final List<String> myPermits = Arrays.asList(permission.split(","));
        return (session != null && session.getPermissions().containsAll(myPermits));
    }

    public static void requestPermission(String permission, boolean isPublish) {
        // Expects an active session. The requested names are split on commas in the same way as in
        // hasPermission.
        Session session = Session.getActiveSession();
        final List<String> myPermits = Arrays.asList(permission.split(","));
        Session.NewPermissionsRequest requestBuilder = new Session.NewPermissionsRequest((Activity) context, myPermits);

        // Set before the request so the following state change is consumed by the permission
        // branch of onSessionStateChange.
        requestingPermission = true;

        // isPublish chooses between a publish request and a read request. Neither sets a login
        // behaviour, unlike requestPublishPermission.
        if (isPublish) {
            session.requestNewPublishPermissions(requestBuilder);
        } else {
            session.requestNewReadPermissions(requestBuilder);
        }
    }

    // A callback function of active session
    private static void onSessionStateChange(final Session session, SessionState state, Exception exception) {
        // The branches are exclusive and checked in order: error, authorizing, loggingOut,
        // requestingPermission, pending action. For example, when requestingPermission and a
        // pending action are both set, the permission branch consumes the change and the action
        // waits for a later OPENED_TOKEN_UPDATED.
        Log.d("FbMgr", "## onSessionStateChange ...");

        if (exception != null) {
            Log.d("FbMgr", "Error while authorizing:" + exception.toString());
            // Any error clears the pending action and both flags, so a deferred call is dropped
            // and not retried. loggingOut is not changed here.
            if (pendingAction != PendingAction.PENDING_NONE || authorizing || requestingPermission) {
                pendingAction = PendingAction.PENDING_NONE;
                authorizing = false;
                requestingPermission = false;
            }
        } else if (authorizing) {
            Log.d("FbMgr", "Authorization call");
            // A successful login fetches the profile. The listener hears about it only later, from
            // parseServerResponse.
            if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
                authorizing = false;

                // Get Me information
                getMeInfo();
            } else if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) {
                Log.d("FbMgr", "User Canceled Authorization");
                authorizing = false;

                // Callback
                if (authListener != null) {
                    authListener.onAuthCancelled();
                }
            }
        } else if (loggingOut) {
            Log.d("FbMgr", "Logout called");
            // Other states seen during logout are ignored, and loggingOut stays set until CLOSED
            // arrives.
            if (state == SessionState.CLOSED) {
                FbMgr.showToast("Logout Successfully");
                loggingOut = false;
            }
        } else if (requestingPermission) {
            // The flag is cleared whatever the state, so even a state that is neither allowed nor
            // denied ends the permission flow.
            requestingPermission = false;
            Log.d("FbMgr", "Request permission call");
            if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
                Log.d("FbMgr", "User allowed permissions");
                requestingPermission = false;
            } else if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) {
                Log.d("FbMgr", "User denied permissions");
                requestingPermission = false;
            }
        } else if (pendingAction != PendingAction.PENDING_NONE) {
            // Only OPENED_TOKEN_UPDATED, the state reported when the token changes after a
            // permission grant, replays the action. Any other state leaves pendingAction set.
            if (state == SessionState.OPENED_TOKEN_UPDATED) {
                handlePendingAction();
            }
        }
    }

    /**
     * Checks only publish_actions and returns false when no session is active.
     */
    private static boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }

    private static void requestPublishPermission(Session session) {
        // Asks for publish_actions using the login behaviour chosen by useSso. Callers pass the
        // active session, which must not be null.
        Session.NewPermissionsRequest requestBuilder = new Session.NewPermissionsRequest((Activity) context, publishPermissions);

        if (useSso) {
            requestBuilder.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
        } else {
            requestBuilder.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        }

        session.requestNewPublishPermissions(requestBuilder);
    }

    // Run the action that waited for the publish permission
    private static void handlePendingAction() {
        // The pending action is reset before dispatch, so a replayed call that still lacks the
        // permission can set a new pending action without it being cleared afterwards.
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.PENDING_NONE;

        switch (previouslyPendingAction) {
            case PENDING_POST_WALL:
                Log.d("FbMgr", "handlePendingAction: call postToWall");
                // Each replayed call checks publish_actions again and defers once more if it is
                // still missing.
                postToWall(pendingMessage, pendingLink);
                break;
            case PENDING_POST_FRIEND_WALL:
                Log.d("FbMgr", "handlePendingAction: call postToFriendsWall");
                postToFriendsWall(pendingFriendId, pendingMessage);
                break;
            case PENDING_POST_PHOTO_WALL:
                Log.d("FbMgr", "handlePendingAction: call postPhotoToWall");
                postPhotoToWall(pendingMessage, pendingPhotoPath);
                break;
            case PENDING_POST_OPENGRAPH:
                Log.d("FbMgr", "handlePendingAction: call postOpenGraphAction");
                postOpenGraphAction(pendingOgNamespace, pendingOgAction, pendingOgValue, pendingOgField);
                break;
            case PENDING_UPDATE_SCORE:
                Log.d("FbMgr", "handlePendingAction: call updateScore");
                updateScore(pendingScore);
                break;
            case PENDING_DELETE_SCORE:
                Log.d("FbMgr", "handlePendingAction: call deleteScore");
                deleteScore();
                break;
            case PENDING_NONE:
            default:
                break;
        }
    }

    /**
     * Safe to call from background threads, because the toast is posted to the UI thread; it needs
     * context to be an Activity.
     */
    public static void showToast(final String msg) {
        // Task that executes on main thread
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Must run on the UI thread; the AsyncTasks call it from onPreExecute. Any dialog already
     * showing is dismissed first, so there is never more than one.
     */
    public static void showLoading(final String msg) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog = new Dialog(context, R.style.dialog_style);
        loadingDialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The user can cancel the dialog, but the task keeps running and still calls hideLoading
        // when it finishes.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Clears the shared slot. When two tasks overlap, the second one's dialog replaced the
     * first's, and the first task to finish hides it.
     */
    public static void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * onAuthSuccess receives the name stored in PrefSave. It is called from startAuthor, from the
     * getMeInfo reply and from loadMeInfo. onAuthCancelled is called when a login ends in CLOSED
     * or CLOSED_LOGIN_FAILED.
     */
    public interface AuthListener {
        void onAuthSuccess(String username);
        void onAuthCancelled();
    }

    /**
     * One value for each publish call that can wait for publish_actions, matching the cases in
     * handlePendingAction. PENDING_NONE means nothing is waiting.
     */
    private enum PendingAction {
        PENDING_NONE,
        PENDING_POST_WALL,
        PENDING_POST_FRIEND_WALL,
        PENDING_POST_PHOTO_WALL,
        PENDING_POST_OPENGRAPH,
        PENDING_UPDATE_SCORE,
        PENDING_DELETE_SCORE
    }
}
