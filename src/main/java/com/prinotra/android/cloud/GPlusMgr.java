/*
 * Wraps a Google Plus sign-in helper, the +1 button and Plus share and people calls behind static
 * methods tied to one Activity. init must run first: it stores the activity and client flags,
 * builds the GPlusHelper with callbacks that save the profile to PrefSave and notify the
 * AuthListener, and creates the +1 button. The Activity forwards its lifecycle through onStart,
 * onStop, onResume and onActivityResult. Share methods build PlusShare intents on the UI thread
 * and start them for a result, while the friend list loads asynchronously into a static list that
 * getFriendList hands out once filled.
 */
package com.prinotra.android.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusOneButton;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.prinotra.android.libapi.Log;
import com.prinotra.android.libapi.PrefSave;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GPlusMgr {
	public static GPlusMgr instance = null;
	
	/**
	 * onAuthSucceeded gets an empty name when the sign-in callback's profile lookup throws, and
	 * the saved PrefSave name when startAuthor finds the user already signed in.
	 */
	public interface AuthListener {
		void onAuthSucceeded(String strName);
		void onAuthFailed();
	}
	
	/**
	 * Every field and method is static, so the object created here only gives instance-style
	 * access to the same shared state.
	 */
	public static GPlusMgr getInstance() {
		if (instance == null) {
			instance = new GPlusMgr();
		}
		
		return instance;
	}
	
	/**
	 * Every runOnUiThread and startActivityForResult call goes through this field, so init or
	 * setContext must run before any method that uses it.
	 */
	static Activity activity = null;
	
	/**
     * The connection helper.
     */
    private static GPlusHelper helper = null;
    
    /** Flag requested clients */
    protected static int requestedClients = 2;
    
    private static String[] scopes = null;

    /**
     * The helper is built from requestedClients here, so a later setRequestedClients call changes
     * only the flag checks in the share and friend methods, not this helper.
     */
    public static void init(Activity a, int requestFlags){
    	activity = a;
        // Save requested client from configuration.
        requestedClients = requestFlags;
        
        // The helper calls these after a sign-in attempt, which may finish later through
        // onActivityResult.
        GPlusHelper.ConnectionCallbacks callback = new GPlusHelper.ConnectionCallbacks() {
            @Override
            public void onSignInFailed() {
                // Sign in failed.
            	if (authListener != null) authListener.onAuthFailed();
            }

            @Override
            public void onSignInSucceeded() {
                // Sign in success
            	String strPlusName = "";
            	// The lookup is wrapped so that any failure still reaches the listener below, with
            	// an empty name.
            	try{
	            	if (Plus.PeopleApi.getCurrentPerson(getApiClient()) != null) {
	            		Person currentPerson = Plus.PeopleApi.getCurrentPerson(getApiClient());
	                	strPlusName = currentPerson.getDisplayName();
	                	
	                	currentPerson.getImage().getUrl();
	                	currentPerson.getUrl();
	                	// The display name is passed for both name arguments; getUserName and
	                	// startAuthor read it back later.
	                	PrefSave.saveGPlusSession(currentPerson.getId(), strPlusName, strPlusName);
	                }
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            	
            	if (authListener != null) authListener.onAuthSucceeded(strPlusName);
            }
        };

        // Create a helper.
        helper = new GPlusHelper(activity, requestedClients);
        // Callbacks are registered before any signIn so that the first result is delivered.
        helper.setConnectionCallbacks(callback);
        
        // PlusOneButton
        plusOneButton = new PlusOneButton(activity.getApplicationContext());
        // The annotation is set again each time showPlusOneButton runs.
        plusOneButton.setAnnotation(2);
    }
    
    public static void setContext(Context context){
    	// Throws ClassCastException when the context is not an Activity.
    	activity = (Activity)context;
    }
    
    private static AuthListener authListener = null;
    
    public static void setAuthListener(AuthListener listener){
    	authListener = listener;
    }
    
    /**
     * Reads only what the success callback saved in PrefSave and does not query the live session.
     */
    public static String getUserName(){
    	return PrefSave.getGPlusName();
    }
    
    /**
     * When not signed in, the listener is called later from the helper's callback; when signed in,
     * it is called at once with the saved name. init must have run, since helper is used
     * unguarded.
     */
    public static void startAuthor(){
    	if (!helper.isSignedIn()){
    		helper.signIn();
    	}else{
    		if (authListener != null)
    			authListener.onAuthSucceeded(PrefSave.getGPlusName());
    	}
    }
    
    /**
     * Configures the client to be requested when the connection helper is
     * created.
     * 
     * @param clients
     *            One or more client flags.
     */
    public static void setRequestedClients(int clients, String... scopes) {
        // Only the bit with value 2 is read in the shown code, by the share and friend methods at
        // call time.
        requestedClients = clients;
        GPlusMgr.scopes = scopes;
    }

    /**
     * Call from Activity.onStart();
     * 
     * @see GPlusHelper#onStart(Activity)
     */
    public static void onStart() {
        // Before init there is no helper, so the call is ignored.
        if(helper == null){
        	return;
        }
        // Uses the stored activity, so setContext or init must already have set it.
        helper.onStart(activity);
    }

    /**
     * Call from Activity.onStop();
     * 
     * @see GPlusHelper#onStop()
     */
    public static void onStop() {
    	if (helper != null){
    		helper.onStop();
    	}

    }

    /**
     * Call from Activity.onActivityResult(int, int, Intent) to pass the
     * result on to the connection helper.
     * 
     * @param requestCode
     *            An int indicating a request for sign in or resolving a
     *            connection failure.
     * @param responseCode
     *            The result code of the activity.
     * @see GPlusHelper#onActivityResult(int, int)
     */
    public static void onActivityResult(int requestCode, int responseCode, Intent intent) {
    	if (helper != null){
    		// Only the two codes are forwarded; the intent is not passed on.
    		helper.onActivityResult(requestCode, responseCode);
    	}
    }
    
    /**
     * Plus-one button and its state.
     */
    private static PlusOneButton plusOneButton = null;
    /**
     * These let onResume re-initialize the button with the same URL and let hidePlusOneButton know
     * whether there is anything to remove.
     */
    public static boolean plusOneShown = false;
    public static String plusOneUrl = "";
    
    /**
     * Before init the button is null; IsVoted then throws inside its try and returns false.
     */
    public static boolean checkIsVoted(){
    	return IsVoted(plusOneButton);    	
    }
    
    /**
     * Searches depth first and decides from the first Button it reaches, judging the vote by how
     * gray that button's pixels are; any exception gives false.
     */
    public static boolean IsVoted(ViewGroup view) {
    	try{
    		int nCount = view.getChildCount();
    		for (int i = 0; i < nCount; i++) {
    			final View child = view.getChildAt(i);
    	
    			if (child instanceof ViewGroup) {
    				// A false result from a nested group does not stop the search, so later
    				// siblings are still checked.
    				if (IsVoted((ViewGroup)child)) 
    					return true;
    			}
    			else if (child instanceof Button) {
    				Log.d("Button", "IsVoted(android.view.ViewGroup view)");
    				// 각 픽셀이 Gray 인 개수 추출
    				child.buildDrawingCache();  				
    				// If the drawing cache is null, the next line throws and the catch makes the
    				// result false.
    				Bitmap grayImg = child.getDrawingCache();
    				int nWidth = grayImg.getWidth();
    				int nHeight = grayImg.getHeight();
    				int nGrayCnt = 0;
    				
    				// Example: a 100 by 30 button has 3000 pixels; 1100 gray pixels give 36.7
    				// percent, below 40, so true; 1500 give 50 percent, so false. A zero-size
    				// bitmap gives 0/0, which is NaN, and the comparison is false.
    				for (int y = 0; y < nHeight; y++) {
    				    for (int x = 0; x < nWidth; x++) {
    					   int p = grayImg.getPixel(x, y);
    					   int r = Color.red( p );
    					   int g = Color.green( p );
    					   int b = Color.blue( p );
    					   // A pixel counts as gray when red, green and blue are equal, so pure
    					   // white and pure black count too; alpha is ignored.
    					   if ((r == g) && (r == b)) {
    						   nGrayCnt++;
    					   }
    				    }
    				}
    				
    				// Voted when less than 40% of the button's pixels are gray
    				if ((((float)nGrayCnt/(float)(nWidth*nHeight))*100.0F) < 40F) 	
    					return true;
    				else
    					return false;
    			}
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return false;
    }
    
    /**
     * Does nothing unless init has built the helper and the user is signed in. Removing the button
     * from plusLayout first lets the same view be added again without an already-has-a-parent
     * error, provided it is not attached to a different layout.
     */
    public static void showPlusOneButton(final String strUrl, final ViewGroup plusLayout){
    	activity.runOnUiThread(new Runnable() {			
			public void run() {
				if (helper == null || helper.isSignedIn() == false){
					return;
				}
								
				plusOneButton.setSize(3);
				plusOneButton.setAnnotation(2);
				plusOneButton.setOnPlusOneClickListener(plusOneClickListener);
				plusOneUrl = strUrl;
				// Clicks are routed to plusOneClickListener, which starts the intent the button
				// supplies.
				plusOneButton.initialize(strUrl, plusOneClickListener);
				plusOneShown = true;
				
				plusLayout.removeViewInLayout(plusOneButton);
				plusLayout.addView(plusOneButton);
				// The cast requires plusLayout to be a RelativeLayout. It runs outside any try,
				// so another layout type throws on the UI thread. Zero margins pin the button to
				// the top-left.
				ViewGroup.LayoutParams params = plusOneButton.getLayoutParams();
				((RelativeLayout.LayoutParams)params).leftMargin = 0;
				((RelativeLayout.LayoutParams)params).topMargin = 0;
				plusOneButton.setLayoutParams(params);
			}
		});
    }
    
    /**
     * Does nothing unless the button is currently shown; removeView, unlike removeViewInLayout,
     * also requests a new layout.
     */
    public static void hidePlusOneButton(final ViewGroup plusLayout){
    	activity.runOnUiThread(new Runnable() {			
			public void run() {
				if (helper == null) return;
				if (!plusOneShown) return;
				plusOneShown = false;
				plusLayout.removeView(plusOneButton);
			}
    	});
    }
    
    /**
     * Re-initializes the shown button with the saved URL so it refreshes its state after the
     * Activity resumes; call from Activity.onResume.
     */
    public static void onResume(){
    	activity.runOnUiThread(new Runnable() {			
			public void run() {
				if (plusOneShown) {
					if (helper == null || helper.isSignedIn() == false){
						return;
					}				
					plusOneButton.initialize(plusOneUrl, plusOneClickListener);
				}
			}
    	});
    }
    
    /**
     * Starts the intent from the button on the UI thread with request code 1006; a failure to
     * start it is silently ignored.
     */
    public static PlusOneButton.OnPlusOneClickListener plusOneClickListener = new PlusOneButton.OnPlusOneClickListener() {
		@Override
		public void onPlusOneClick(final Intent intent) {
			// Called when click
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						activity.startActivityForResult(intent, 1006);
					} catch (Exception e) {
					}
				}
			});

		}
	};
    
    /**
     * Gets the connection helper's api client.
     * 
     * @return A configured instance of GoogleApiClient
     * @see GPlusHelper#getApiClient()
     */
    protected static GoogleApiClient getApiClient() {
        // helper is used unguarded here and in the next three methods, so init must run first.
        return helper.getApiClient();
    }

    /**
     * Checks if the user is currently signed in.
     * 
     * @return true if currently signed in; otherwise, false.
     * @see GPlusHelper#isSignedIn()
     */
    public static boolean isSignedIn() {
        return helper.isSignedIn();
    }

    /**
     * Signs the current user in.
     * 
     * @see GPlusHelper#signIn()
     */
    public static void signIn() {
        helper.signIn();
    }

    /**
     * Signs the current user out.
     * 
     * @see GPlusHelper#signOut()
     */
    public static void signOut() {
        helper.signOut();
    }
       
    public static void showLeadearboard(String sID){
    }
    
    public static void showAllLeaderBoard(){
    	
    }
    
    public static void submitScore(String sID, int value){
    }
    
    public static void submitScoreImmediate(String sID, int value){
    }
    
    /**
	 * Post to User's Wall
	 */
    public static void postPhotoToWall(final String msg, final String fileName) {	
    	Log.d("GPlusMgr", "# postPhotoToWall msg = " + msg);
  		// When the bit with value 2 is clear, nothing is shared and only a log line is written.
  		if ((requestedClients & 2) == 0) {
  			Log.d("GPlusMgr", "No Plus Client");
  		} else {
  			activity.runOnUiThread(new Runnable() {
  				public void run() {
  					try {
  						// fileName is turned into a file URI; a null msg or fileName throws and is
  						// only printed.
  						Intent shareIntent = new PlusShare.Builder(activity)
						.setType("image/jpeg")
						.setText(msg)
						.setStream(Uri.fromFile(new File(fileName)))
						.getIntent();
						
						shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The result comes back through onActivityResult with request code 1002.
						activity.startActivityForResult(shareIntent, 1002);
  					    
  					} catch (Exception e) {
  						e.printStackTrace();
  					}
  				}
  			});
  		}
    }
    
    public static void postToWall(final String msg, final String link) {
    	Log.d("GPlusMgr", "# postToWall msg = " + msg);
  		if ((requestedClients & 2) == 0) {
  			Log.d("GPlusMgr", "No Plus Client");
  		} else {
  			activity.runOnUiThread(new Runnable() {
  				public void run() {
  					try {
  						// A null link makes Uri.parse throw, and the exception is only printed.
  						Intent shareIntent = new PlusShare.Builder(activity)
						.setType("text/plain")
						.setText(msg)
						.setContentUrl(Uri.parse(link))
						.getIntent();
						
						shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivityForResult(shareIntent, 1001);

  					} catch (Exception e) {
  						e.printStackTrace();
  					}
  				}
  			});
  		}
    }
    
    /**
	 * Gets a list of the user's friends. This method returns null and starts
	 * loading the friends when the list has not been loaded yet or is empty.
	 * 
	 * @return The list of the user's friends, or null.
	 */
    static List<GPlusFriend> friends = null;
    
    /**
     * The first call returns null and starts an asynchronous load, and later calls return the list
     * once the callback has filled it. If the load gives no people, every call returns null and
     * starts another load.
     */
    public static List<GPlusFriend> getFriendList() {
    	if (friends == null || friends.size() == 0) {
			loadFriendList();
			return null;
		}
		return friends;
    }
    
    public static void loadFriendList(){
    	Log.d("GPlusMgr", "# loadFriendList ...");
		if ((GPlusMgr.requestedClients & 2) == 0) {
			Log.d("GPlusMgr", "No Plus Client");
		} else {
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onResult(Result result) {
					People.LoadPeopleResult loadPeopleResult = (People.LoadPeopleResult) result;
					Log.d("GPlusMgr", "LoadPeopleResult: " + loadPeopleResult.getStatus());
					// Status code 0 is success; any other status leaves friends unchanged.
					if (loadPeopleResult.getStatus().getStatusCode() == 0) {
						final PersonBuffer response = loadPeopleResult.getPersonBuffer();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// Replaces any earlier list rather than adding to it.
									friends = new ArrayList<GPlusFriend>();
									int nFriends = response.getCount();
									for (int i = 0; i < nFriends; i++) {
										Person user = response.get(i);
										GPlusFriend friend = new GPlusFriend();
										friend.id = user.getId();
										friend.displayName = user.getDisplayName();
										if (user.hasImage()) {
											friend.imageUrl = user.getImage().getUrl();
										}
										Log.d("GPlusMgr", "User: " + friend.id + ". Name: "
												+ friend.displayName);
										friends.add(friend);
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// Fields are copied into GPlusFriend objects because the
									// buffer is released here, even when reading a person throws.
									response.close();
								}
							}
						});
					}
				}
			};
			// A null page token asks for the first page; the callback runs later, and the list is
			// built on the UI thread.
			Plus.PeopleApi.loadVisible(helper.getApiClient(), null).setResultCallback(callback);
		}
    }
    
    /**
     * strIds and strNames are comma-separated lists matched by position; the share intent uses
     * request code 1001, the same as postToWall.
     */
    public static void postToFriends(final String strIds, final String strNames, 
    		                         final String msg, final String link){
    	Log.d("GPlusMgr", "# inviteFriends msg = " + msg);
		if ((requestedClients & 2) == 0) {
			Log.d("GPlusMgr", "No Plus Client");
		} else {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						ArrayList<Person> shareWithPeople = new ArrayList<Person>();
						
						// Example: ids "a,b" with names "Ann,Bob" gives recipients (a, Ann) and
						// (b, Bob). With an empty strNames each id is also its own name. With
						// names "Ann" only, names[1] throws, the catch prints it, and nothing is
						// shared.
						String ids[] = strIds.split(",");
						int nLen = ids.length;
						
						String names[] = ids;
						if (strNames != null && !strNames.equals(""))
							names = strNames.split(",");
						
						for (int i = 0 ; i < nLen ; i ++)
							shareWithPeople.add(PlusShare.createPerson(ids[i], names[i]));
						
						Intent shareIntent = new PlusShare.Builder(activity)
								.setText(msg)
								.setType("text/plain")
								.setRecipients(shareWithPeople)
								.setContentUrl(Uri.parse(link))
								.getIntent();
						
						shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivityForResult(shareIntent, 1001);						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
    }
    
}
