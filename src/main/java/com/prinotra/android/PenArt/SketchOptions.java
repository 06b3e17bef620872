/*
 * Shows the app's options screen: back and close navigation, fan page links, login, logout and
 * share controls for Google+ and Facebook, rating, an about dialog and an email contact. onCreate
 * finds the views, sets each social row from the current sign-in state and attaches the click
 * handlers. onResume registers login listeners that update those same views, refreshes the
 * Facebook row and shows ads. onActivityResult passes results back to the two login managers. The
 * static instance field is the Context the handlers and managers use; it is set in onCreate and
 * cleared in onDestroy.
 */
package com.prinotra.android.PenArt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prinotra.android.cloud.FbMgr;
import com.prinotra.android.cloud.GPlusMgr;
import com.prinotra.android.libapi.AdsMgr;
import com.prinotra.android.libapi.Log;
import com.prinotra.android.libapi.SysHelper;

import java.util.Random;

public class SketchOptions extends Activity {
	/**
	 * Null before onCreate and after onDestroy; the click handlers and listeners read it when they
	 * run, not when they are created.
	 */
	public static SketchOptions instance = null;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("AppMain", "## onCreate ...");

		setContentView(R.layout.sketch_options);
		// Must be set before any handler or onResume runs, because those pass instance to Toast
		// and to the managers' setContext.
		instance =this;
		Log.d("AppMain", "## showOptionsDialog ... ");
		
		// footer ------------------------------------------------
		TextView tvFooter=(TextView)findViewById(R.id.tvFooter);
		// The font is loaded from the app assets each time the activity is created.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Wedding.ttf");
		tvFooter.setTypeface(tf);
		tvFooter.setVisibility(View.VISIBLE);
		
		// Navigation ------------------------------------------------
		ViewGroup vBack = (ViewGroup)findViewById(R.id.vBack);
		// The back area and the close button both just finish this activity and return to the
		// screen that started it.
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		((Button)findViewById(R.id.btClose)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		
		// Fan pages ------------------------------------------------
		((Button)findViewById(R.id.btFbFans)).setOnClickListener( new View.OnClickListener() {
			@Override public void onClick(View v) {
				SysHelper.showFacebookLike();
			}
		});
		((Button)findViewById(R.id.btGFans)).setOnClickListener( new View.OnClickListener() {
			@Override public void onClick(View v) {
				SysHelper.showGPlusLike();
			}
		});

		// Social ------------------------------------------------
 		final ViewGroup vGPlus = (ViewGroup)findViewById(R.id.vGPlus);
 		final TextView tvGPlus = (TextView)findViewById(R.id.tvGPlus);
 		final Button btGPlus = (Button)findViewById(R.id.btGPlus);
 		final Button btGShare = (Button)findViewById(R.id.btGShare);
 		vGPlus.setVisibility(View.VISIBLE);
		// The row shows the sign-in state at creation time, and the share button is shown only
		// while signed in.
		if(GPlusMgr.isSignedIn()) {
			tvGPlus.setText(GPlusMgr.getUserName());
			btGPlus.setText("Logout");
			btGShare.setVisibility(View.VISIBLE);
		} else {
			tvGPlus.setText("Google+");
			btGPlus.setText("Login");
			btGShare.setVisibility(View.GONE);
		}
		btGPlus.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Check Connection
				if(!SysHelper.hasInternet()) {
					Toast.makeText(instance, "No Internet connection", Toast.LENGTH_SHORT).show();
					return;
				}
				if(GPlusMgr.isSignedIn()) {
			    	// Sign-out updates the labels at once, while sign-in finishes asynchronously
			    	// and updates them through the listener set in onResume.
			    	GPlusMgr.signOut();
					tvGPlus.setText("Google+");
					btGPlus.setText("Login");
					btGShare.setVisibility(View.GONE);
				} else {
					// A successful login is reported through the listener registered in onResume,
					// which updates the labels.
					GPlusMgr.startAuthor();
				}
			}
		});
		btGShare.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Check Connection
				if(!SysHelper.hasInternet()) {
					Toast.makeText(instance, "No Internet connection", Toast.LENGTH_SHORT).show();
					return;
				}
				// Passing true selects the Google+ branch in shareOnMyWall.
				shareOnMyWall(true);
			}
		});

 		final ViewGroup vFacebook = (ViewGroup)findViewById(R.id.vFacebook);
 		final TextView tvFacebook = (TextView)findViewById(R.id.tvFacebook);
 		final Button btFacebook = (Button)findViewById(R.id.btFacebook);
 		final Button btFbShare = (Button)findViewById(R.id.btFbShare);
 		vFacebook.setVisibility(View.VISIBLE);
		// This mirrors the Google+ row, with Logout, the user name and the share button shown only
		// while signed in.
		if(FbMgr.isSignedIn()) {
			tvFacebook.setText(FbMgr.getUserName());
			btFacebook.setText("Logout");
			btFbShare.setVisibility(View.VISIBLE);
		} else {
			tvFacebook.setText("Facebook");
			btFacebook.setText("Login");
			btFbShare.setVisibility(View.GONE);
		}
		btFacebook.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Check Connection
				if(!SysHelper.hasInternet()) {
					Toast.makeText(instance, "No Internet connection", Toast.LENGTH_SHORT).show();
					return;
				}

				if(FbMgr.isSignedIn()) {
		    		FbMgr.signOut();
					tvFacebook.setText("Facebook");
					btFacebook.setText("Login");
					btFbShare.setVisibility(View.GONE);
				} else {
					// After a Facebook login the labels can be set by the listener in onResume and
					// also by the signed-in refresh that onResume runs.
					FbMgr.startAuthor();
				}
			}
		});
		btFbShare.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Check Connection
				if(!SysHelper.hasInternet()) {
					Toast.makeText(instance, "No Internet connection", Toast.LENGTH_SHORT).show();
					return;
				}
				shareOnMyWall(false);
			}
		});

		// Instagram
 		ViewGroup vInstagram = (ViewGroup)findViewById(R.id.vInstagram);
 		TextView tvInsta = (TextView)findViewById(R.id.tvInsta);
 		Button btInsta = (Button)findViewById(R.id.btInsta);
 		// Because the flag is the constant false, all three Instagram views are hidden and btInsta
 		// gets no handler.
 		boolean _showInstagram = false;
 		vInstagram.setVisibility(_showInstagram?View.VISIBLE:View.GONE);
 		tvInsta.setVisibility(_showInstagram?View.VISIBLE:View.GONE);
 		btInsta.setVisibility(_showInstagram?View.VISIBLE:View.GONE);
 		
		((Button)findViewById(R.id.btMoreApps)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
			}
		});
		((Button)findViewById(R.id.btRateUs)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The market URI is built from the package name and opened through SysHelper.
				SysHelper.openMarketStore("market://details?id=" + "com.prinotra.android.PenArt");
			}
		});
		((Button)findViewById(R.id.btHelp)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				showHelpDialog(instance);
			}
		});
		((Button)findViewById(R.id.btAbout)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				showAboutDialog();
			}
		});
		((Button)findViewById(R.id.btContact)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				try {
					// The chooser lets the user pick the sending app; any exception thrown while
					// starting it is printed and the tap does nothing else.
					Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
					mailIntent.setType("plain/text");
					mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@sketchstudio.example"});
					mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "I'd like contact to Sketchstudio");
					mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "About Pencil Photo Sketch");
					startActivity(Intent.createChooser(mailIntent, "Send Message"));
				} catch(Exception ex)   {
					ex.printStackTrace();
			    }
			}
		});
	}
	
	// About dialog
	public final void showAboutDialog() {
		Log.d("AppMain", "## showAboutDialog ... ");
		// A new dialog with the custom style is built on each call, and its close button only
		// dismisses it.
		final Dialog dialogAbout = new Dialog(this, R.style.dialog_style);
		dialogAbout.setContentView(R.layout.about_dialog);
		
		((Button)dialogAbout.findViewById(R.id.btClose)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dialogAbout.dismiss();
			}
		});
		dialogAbout.show();
	}

	/**
	 * Because it is static, any Context can call it; its body only writes a log line.
	 */
	public static void showHelpDialog(Context context) {
		Log.d("AppMain", "## showHelpDialog ... ");
	}

	@Override
	protected void onStart() {
    	super.onStart();
		Log.d("AppMain","### onStart().....");
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference so the destroyed activity is no longer reachable through it.
		instance = null;
	}

	@Override
	protected void onPause() {
		super.onPause(); 
		Log.d("AppMain","### onPause().....");

		// Ads are paused here and shown again in onResume.
		AdsMgr.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		Log.d("AppMain","### onResume().....");

		// Google+ Client
		GPlusMgr.setContext(instance);
		GPlusMgr.setAuthListener(new GPlusMgr.AuthListener() {
			@Override public void onAuthSucceeded(String gDispayName) {
				// On success the listener sets the same views as the signed-in branch in onCreate
				// and then asks the manager for the friend list.
				Toast.makeText(instance, "Wellcome " + gDispayName, Toast.LENGTH_SHORT).show();
				((TextView)findViewById(R.id.tvGPlus)).setText(gDispayName);
				((Button)findViewById(R.id.btGPlus)).setText("Logout");
				findViewById(R.id.btGShare).setVisibility(View.VISIBLE);
				GPlusMgr.getFriendList();
			}

			// On failure only a toast appears and the labels keep their logged-out text.
			@Override public void onAuthFailed() {
				Toast.makeText(instance, "Login Failed", Toast.LENGTH_SHORT).show();
			}
		});
		
		// Facebook Client
		FbMgr.setContext(instance);
		FbMgr.setAuthListener(new FbMgr.AuthListener() {
			@Override public void onAuthSuccess(String fbDisplayName) {
				Toast.makeText(instance, "Wellcome " + fbDisplayName, Toast.LENGTH_SHORT).show();
				((TextView)findViewById(R.id.tvFacebook)).setText(fbDisplayName);
				((Button)findViewById(R.id.btFacebook)).setText("Logout");
				findViewById(R.id.btFbShare).setVisibility(View.VISIBLE);
				FbMgr.getFriendList();
			}

			@Override public void onAuthCancelled() {
				Toast.makeText(instance, "Login Failed", Toast.LENGTH_SHORT).show();
			}
		});

		// After a login this refreshes the name, the button label and the share button.
		try {
			if(FbMgr.isSignedIn()) {
				final TextView tvFacebook = (TextView)findViewById(R.id.tvFacebook);
				tvFacebook.setText(FbMgr.getUserName());
				Button btFacebook = (Button)findViewById(R.id.btFacebook);
				btFacebook.setText("Logout");
				findViewById(R.id.btFbShare).setVisibility(View.VISIBLE);
	    	}

		} catch (Exception e) {
			e.printStackTrace();
    	}

		//	ADS
		Random r=new Random();
		// nextInt(10) returns 0 to 9. The five even values 0, 2, 4, 6 and 8 show an interstitial,
		// so this happens on about half of resumes; for example n=4 shows one and n=7 does not.
		int n=r.nextInt(10);
		if((n%2)==0) {
			AdsMgr.showAdsInsters(this);
		}
		
		// The banner is requested on every resume and placed in the adsLayout container.
		AdsMgr.showAdsBanner(this, (ViewGroup)findViewById(R.id.adsLayout));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("AppMain", "# onActivityResult");

		switch (requestCode) {
		// Only this request code is passed to FbMgr; every other code reaches default and is
		// ignored by the switch.
		case 64206:
			FbMgr.onActivityResult(requestCode, resultCode, data);
			break;

		default:
			break;
		}

		// GPlusMgr gets every result, including the one already passed to FbMgr.
		GPlusMgr.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * Static and independent of activity state, so it works even when instance is null. Both
	 * services get the same title and store link, and any exception is printed and swallowed, so
	 * the caller is never told of a failure.
	 */
	public static void shareOnMyWall(boolean google) {
		try {
			if(google) {
				GPlusMgr.postToWall("PenArt - The perfect Pencil Sketch!", "https://play.google.com/store/apps/details?id=com.prinotra.android.PenArt");
			} else {
				FbMgr.shareOnWall("PenArt - The perfect Pencil Sketch!", "https://play.google.com/store/apps/details?id=com.prinotra.android.PenArt");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
