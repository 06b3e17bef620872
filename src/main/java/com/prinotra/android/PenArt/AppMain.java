/*
 * Runs the app's start screen and everything launched from it. onCreate measures the screen and
 * initializes the image loader, the helper singletons, sounds and the buttons. It then starts a
 * thread that hands a pen texture to native code, and an async task that fills the news feed.
 * onResume shows the feed's icons in turn and handles the first resume in release mode. That first
 * resume counts launches in SharedPreferences and picks at most one dialog: update, rating,
 * cross-promotion or new version. A second back press within two seconds schedules a reminder
 * alarm and kills the process. The static instance must be set before clearAlarmPush and the click
 * listeners run.
 */
package com.prinotra.android.PenArt;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.prinotra.android.cloud.FbMgr;
import com.prinotra.android.cloud.GPlusFriend;
import com.prinotra.android.cloud.GPlusMgr;
import com.prinotra.android.libapi.AdsMgr;
import com.prinotra.android.libapi.AppInfo;
import com.prinotra.android.libapi.BitmapHelper;
import com.prinotra.android.libapi.Log;
import com.prinotra.android.libapi.PrefSave;
import com.prinotra.android.libapi.ResMgr;
import com.prinotra.android.libapi.SysHelper;
import com.prinotra.android.libapi.TrackAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppMain extends Activity {
    private Dialog alertDialog = null;
    private ProgressDialog loadingDialog = null;
    
    /**
     * Static handle to the live activity, assigned in onCreate. Listeners, toasts and the static
     * clearAlarmPush use it as their Context, so it is null until onCreate has run.
     */
    public static AppMain instance = null;
    
    /**
     * When true, debug logging is off, the first-resume launch tracking runs and the reminder
     * alarm waits 48 hours. When false, launch tracking is skipped, a beta toast appears and the
     * alarm fires after 30 seconds. It is also passed to the Facebook and ads managers.
     */
    public static boolean release = true;
    
    /**
     * Default folder for saved photos on external storage. onCreate creates it when SaveMgr has no
     * last photo path.
     */
    public static String saveFolder = Environment.getExternalStorageDirectory() + "/PenArt/";    
    
    private int retryLimit = 4;
    /**
     * Set only when the offline launch counters reach their threshold; showUpdateDialog reads it
     * to hide the Update button and leave only Quit.
     */
    public boolean forceUpdate = false;

    /**
     * Cache of cross-promoted apps, filled by loadMoreApps. A null or empty list makes
     * launchMoreApps fetch again, while a non-empty one is shown without a network call.
     */
    public List<AppInfo> moreApps = null;
    public void launchMoreApps() {
    	if ((moreApps != null)&&(moreApps.size() > 0)) 
    		showMoreAppsDialog();    	
    	else loadMoreApps();  		
    }
    
    /**
     * Filled from the background task in onCreate; each entry's bitmap is decoded before the whole
     * list is swapped in.
     */
    public List<AppInfo> newsFeed = new ArrayList<AppInfo>();
    public ImageButton newsButton = null;
    /**
     * Index of the feed entry shown on newsButton, or -1 while no feed has loaded. The click
     * handler treats -1 as "open this app's own store page".
     */
    public int newsIndex = -1;
    static {
		// Loads the native library "PenArt" when the class initializes, before onCreate runs.
		System.loadLibrary("PenArt");
	}
    
    public boolean newDay=false;
    public static List<GPlusFriend> cloudItems = new ArrayList<GPlusFriend>();
    
    /**
     * Number of completed onResume calls since onCreate reset it. Zero marks the first resume,
     * which does launch tracking and never shows an interstitial ad.
     */
    public int resumeCount = 0;
    /**
     * Shared display options for the image loader, built in onCreate; it stays null until then.
     */
    public static DisplayImageOptions imageOptions = null;
	
    /* 
     * Call onCreate() once at first time created
     * Initializes screen size, image loader, cloud and ads managers and the main screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);      
    	Log.d("AppMain","## onCreate ...");
        
        setContentView(R.layout.app_main);
        // Set before Log.init and every helper init below, since the listeners and clearAlarmPush
        // use the static instance as their Context.
        instance = this;
        Log.init(!release, this);        
                
        // Step 1: Initialization
        
        forceUpdate = false;
        moreApps = null;
        resumeCount = 0;
                    	
    	// Get screen size for layout
        DisplayMetrics metrics = new DisplayMetrics();
        // Raw pixel sizes are stored in the static screen fields. Dialog sizing later subtracts
        // dp-converted margins from them, and SketchEditor limits are clamped against them.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = getResources().getDisplayMetrics().density;        
        Log.d("AppMain","* Screen Size (DP): " + screenWidth +", " +screenHeight +". Ratio: " + screenDensity);        

    	// Initialize ImageLoader
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.memoryCacheExtraOptions(170, 170)
			.discCacheExtraOptions(256, 256, Bitmap.CompressFormat.JPEG, 75, null)
			.threadPriority(3)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();    			
    	// The config caps decoded images in memory at 170×170 and writes disc copies at up to
    	// 256×256 as JPEG, quality 75. LIFO ordering loads the most recently requested image
    	// first, and MD5 names keep cache file names valid whatever the source URL.
    	ImageLoader.getInstance().init(config);    	
 		
    	// RGB_565 stores each pixel in 2 bytes instead of the 4 of ARGB_8888, halving memory per
    	// cached bitmap at the cost of alpha.
    	imageOptions = new DisplayImageOptions.Builder()    		
    		.cacheInMemory(true)
    		.cacheOnDisc(true)    		    		
    		.bitmapConfig(Bitmap.Config.RGB_565)    		
    		.build();		      	
		
    	SysHelper.init(this,"com.prinotra.android.PenArt");
    	SysHelper.createSaveFolder(new String[] { "files","downloads","items" });
    	BitmapHelper.getInstance();
        BitmapHelper.init(this);
        TrackAPI.init("penart");   	    	
        
        ResMgr.loadHeader(this,R.raw.texdata);    	
        
        PrefSave.getInstance();
        PrefSave.init(this);        
        
    	// Inits Cloud Facebook / Google Plus        
        FbMgr.getInstance();
        FbMgr.init(this,release);
    	       
        GPlusMgr.getInstance();
        GPlusMgr.init(this,2);
        
       	// Init Ads
        AdsMgr.getInstance();        
        AdsMgr.init(this,release);
        AdsMgr.initGsAds("ADMOB_UNIT_ID_1","ADMOB_UNIT_ID_2");
		AdsMgr.setAdsType(AdsMgr.AdsEnum.ADMOB_GS,AdsMgr.AdsEnum.ADMOB_GS);
		
        // The saved data must be loaded before lastPhotoPath is read. An empty path falls back to
        // saveFolder, and the folder is created if it does not exist.
        SaveMgr.Instance().loadData();
        if (SaveMgr.Instance().lastPhotoPath.equals("")) {
        	SaveMgr.Instance().lastPhotoPath = AppMain.saveFolder;
        	File f = new File(SaveMgr.Instance().lastPhotoPath);
        	if (!f.exists()) f.mkdirs();
        }
		
		// Sound IDs 0, 1 and 2 are registered here; other screens play them by these IDs.
		SoundManager.getInstance();
		SoundManager.initSounds(this, true, false);
		SoundManager.addSound(0, R.raw.click);
		SoundManager.addSound(1, R.raw.done);
		SoundManager.addSound(2, R.raw.nice);
		
    	TextView tvFooter = (TextView)findViewById(R.id.tvFooter);        
        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/Wedding.ttf");        
        tvFooter.setTypeface(typeface);
		tvFooter.setVisibility(View.VISIBLE);    
		
		// Both SketchEditor limits are capped at the longer screen side. For example, on a
		// 1080×1920 screen a maxWidth of 2048 becomes 1920, while a maxHeight of 1200 stays
		// unchanged.
		int maxScreenSize = (screenWidth > screenHeight) ? screenWidth: screenHeight;
		if (SketchEditor.maxWidth > maxScreenSize) SketchEditor.maxWidth = maxScreenSize;
		if (SketchEditor.maxHeight > maxScreenSize) SketchEditor.maxHeight = maxScreenSize;
    	
    	ImageButton btGift = (ImageButton)findViewById(R.id.btGift);
    	btGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gift button needs a network connection, because launchMoreApps may have to
				// fetch the list from the server.
				if (!SysHelper.hasInternet())
					Toast.makeText(instance,"No Internet connection!",Toast.LENGTH_SHORT).show();        	
				else launchMoreApps();												
			}    		
    	});
    	
    	ImageButton btFacebook = (ImageButton)findViewById(R.id.btFacebook);
    	btFacebook.setVisibility(View.VISIBLE);
    	btFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap while signed out only starts sign-in. The share then happens from
				// the auth listener that onResume registers.
				if (!SysHelper.hasInternet())
					Toast.makeText(instance,"No Internet connection!",Toast.LENGTH_SHORT).show();        	
	            else if (!FbMgr.isSignedIn()) FbMgr.signIn();
	            else FbMgr.shareOnWall("PenArt - The perfect Pencil Sketch!","https://play.google.com/store/apps/details?id=com.prinotra.android.PenArt");
			}        	
        });
    	
    	ImageButton btGPlus = (ImageButton)findViewById(R.id.btGPlus);
    	btGPlus.setVisibility(View.VISIBLE);
    	btGPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signed-in users post straight away. Otherwise authorization starts, and
				// onAuthSucceeded in onResume later shows the +1 button.
				if (!SysHelper.hasInternet())
					Toast.makeText(instance,"No Internet connection!",Toast.LENGTH_SHORT).show();        	
				else if (GPlusMgr.isSignedIn())									
		            GPlusMgr.postToWall("PenArt - The perfect Pencil Sketch!","https://play.google.com/store/apps/details?id=com.prinotra.android.PenArt");
		        else GPlusMgr.startAuthor();
			}        	
        });
    	        	
    	// Camera and gallery both open SketchCrop; the "Mode" extra tells it which image source to
    	// use.
    	ViewGroup vCamera = (ViewGroup)findViewById(R.id.vCamera);    	
    	vCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppMain.instance, SketchCrop.class);
				intent.putExtra("Mode","Camera");
		        startActivity(intent);				
			}    		
    	});
    	    
    	ViewGroup vGallery = (ViewGroup)findViewById(R.id.vGallery);
    	vGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppMain.instance, SketchCrop.class);
				intent.putExtra("Mode","Gallery");
		        startActivity(intent);			
			}    		
    	});
    	
    	ImageButton btOptions = (ImageButton)findViewById(R.id.btOptions);
    	btOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppMain.instance, SketchOptions.class);
				intent.putExtra("Mode","Start");
		        startActivity(intent);											
			}    		
    	});
    	
    	newsButton = (ImageButton)findViewById(R.id.btNewsFeed);
    	newsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store page of the feed entry currently on the button. With no feed
				// loaded, it opens this app's own store page instead, which needs no internet
				// check here.
				if (newsIndex != -1) {
					if (!SysHelper.hasInternet()) 
						Toast.makeText(instance,"No Internet connection!",Toast.LENGTH_SHORT).show();
        			else SysHelper.openMarketStore(newsFeed.get(newsIndex).appUrl);
        		}
        		else SysHelper.openMarketStore("market://details?id=com.prinotra.android.PenArt");				
			}    		
    	});    	
  
    	// Step 2: Download necessary files/data in Background
                
    	// Sets Pen Texture
    	Log.d("AppMain","## doSetPenTex() ...");
    	// The texture is decoded off the UI thread. Its pixels are then copied into an int array,
    	// row stride w, and passed to native code. For example, a 256×256 texture gives 65,536
    	// ints. A null bitmap skips the native call entirely.
    	Thread thread = new Thread() {
    	    @Override
    	    public void run() {    
    	    	Bitmap bmpPenTex = ResMgr.getBitmapPath("textures/pen_tex4.jpg",1);   
    	    	if (bmpPenTex != null) {
    		    	int w=bmpPenTex.getWidth();
    		    	int h=bmpPenTex.getHeight();
    		    	int [] pixels = new int[w*h];
    		    	bmpPenTex.getPixels(pixels,0,w,0,0,w,h);
    			    NativeFunc.setPenTex(pixels,w,h);
    			    // The bitmap is recycled only after getPixels has copied its data into the
    			    // array, so the native call receives the array, not the bitmap.
    			    bmpPenTex.recycle();
    	    	}
    	    }				    	    
    	};
		thread.start();			
		
		// Get News Feed info from the Server
		Log.d("AppMain","## doGetNewsFeed() ...");
		// doInBackground loads the feed and decodes each icon at sample size 1. onPostExecute runs
		// on the UI thread and shows the first icon only when loading succeeded and the list is
		// not empty.
		new AsyncTask<Void,Void,Boolean>() {
        	@Override
        	protected void onPreExecute() {
        	}
        	@Override
    		protected Boolean doInBackground(Void... params) {
        		return loadNewsFeed();
        	}
        	@Override
    		protected void onPostExecute(Boolean result) {
        		if (result && (newsFeed.size() > 0)) {
        			newsIndex = 0;        			
                	newsButton.setImageBitmap(newsFeed.get(newsIndex).bitmap);        			
        		}        		
        	}
        	
        	// Private functions
        	private Boolean loadNewsFeed()  {
        		Boolean result = false;
        		try {        			
        			// The whole list is replaced from the background thread once its bitmaps are
        			// decoded. onResume reads newsFeed.size().
        			List<AppInfo> feed = TrackAPI.doGetNewsFeed(SysHelper.appFolder +"files/");        			
    				for (int i = 0; i < feed.size(); i ++) {    	    			
    	    			AppInfo item = feed.get(i);    	    			
    	    			item.bitmap = BitmapHelper.decodeBitmapFromFile(item.iconUrl,1);
    	    		}        		
    				// Any exception or OutOfMemoryError before this line leaves the previous list
    				// in place and makes the task report false.
    				newsFeed = feed;
    	        	result = true;
        		} 
        		catch (OutOfMemoryError err) { err.printStackTrace();	}
        		catch (Exception e) { e.printStackTrace();	}
        		return result;
        	}
        }.execute();	
    		
		// Cancels any reminder alarm left over from the last exit. This works because it builds
		// the same broadcast PendingIntent that scheduleAlarmPush sets.
		clearAlarmPush();		
		if (!release) Toast.makeText(instance,"This is Beta version!",Toast.LENGTH_SHORT).show();				
    }
        
    @Override
	protected void onStart() {
		super.onStart();
		Log.d("AppMain","### onStart().....");
		// The Google+ client is started only when a network is available.
		if (SysHelper.hasInternet())
			GPlusMgr.onStart();
	}

	@Override
	protected void onPause() {
    	super.onPause();
    	Log.d("AppMain","### onPause().....");
    	// Forwards the pause to the ads manager so ads can pause with the activity.
    	AdsMgr.onPause();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("AppMain","### onResume().....");
		
		try {
			// Runs once per onCreate, on the first resume, and only in release builds. Later
			// resumes just rotate the news icon, re-register the auth listeners and may show an
			// ad.
			if ((resumeCount == 0)&&(release)) {
				
				Log.d("AppMain","## doActionFirstLaunch... ");
        		newDay = false;
        		try {
        			// newDay becomes true when the start of today is later than the stored
        			// "Launch_Today" value. A missing key reads as 0.
        			if (SysHelper.getStartOfDay() > getSharedPreferences("App_Launch",MODE_PRIVATE).getLong("Launch_Today", 0))
            			newDay = true;
        			clearAlarmPush();            		
            	}
            	catch (Exception e) { e.printStackTrace(); }       		
            	
            	// The fields below are loaded and updated in doInBackground and then read in
            	// onPostExecute. The task therefore decides which dialog to show from the counts
            	// after this launch has been recorded.
            	new AsyncTask<Void,Void,Boolean>() {	  
            		int offlineCount = 0;
            		int showForceCount = 0;
            		int launchTotal = 0;
                	@Override
                	protected void onPreExecute() {
        	    		
        	    	}
                	@Override
            		protected Boolean doInBackground(Void... params) {
                		return recordLaunch();	
                	}
                	@Override
            		protected void onPostExecute(Boolean result) {
                		if (result) {                			
                			// Fifteen or more offline launches in a row show the update dialog,
                			// which is forced from the fifth such offline launch on. For example,
                			// the 15th offline launch has showForceCount 1 and shows a normal
                			// update dialog. The 19th offline launch reaches 5 and sets
                			// forceUpdate. Any online launch resets both counters to zero.
                			if (offlineCount >= 15) {
                				if (showForceCount >= 5) forceUpdate = true;
                    			showUpdateDialog();
                			}
                			else {                				
                				if (SysHelper.hasInternet()) {
                					// The checks run in order, so a multiple of 10 wins.
                					// launchTotal 10 or 30 shows the rating dialog; 3, 6 or 9
                					// checks a promo; 2, 4 or 8 checks for a new version; 1, 5 or
                					// 7 shows nothing. A network connection is required.
                					if ((launchTotal % 10) == 0) showRatingDialog();
                					else if ((launchTotal % 3) == 0) checkXPromoApp();
                					else if ((launchTotal % 2) == 0) checkNewVersion();             				
                				}
                			}
                		}                	    		
                	}
                	
                	// Private functions
                	private Boolean recordLaunch() {
                		Boolean result = false;
                		try {
                			long currTime = System.currentTimeMillis();
                			
                			SharedPreferences prefs = getSharedPreferences("App_Launch",MODE_PRIVATE);
	                    	// All three counters are reloaded here, so the values in onPostExecute
	                    	// describe this launch.
	                    	offlineCount = prefs.getInt("Offline_Count", 0);
	                    	showForceCount = prefs.getInt("ShowForce_Count", 0);
	                    	launchTotal = prefs.getInt("Launch_Total", 0);
	                    	// The default equals the current time, so install time is written only
	                    	// when the key is missing, effectively on the first recorded launch.
	                    	long installTime = prefs.getLong("Install_Time", currTime);
	                    	
	                    	// An online launch reports the offline streak to TrackAPI, flagging it
	                    	// as the first launch when launchTotal is still 0, then clears both
	                    	// counters.
	                    	if (!SysHelper.hasInternet())	offlineCount ++;
                        	else {
                        		TrackAPI.logLaunchApp(offlineCount, (launchTotal > 0)?false:true);
                        		offlineCount = 0;
                        		showForceCount = 0;
                        	}
                        	
                        	try {
                        		// launchTotal is incremented in the field itself before saving, so
                        		// onPostExecute tests the new total. The first launch is seen as
                        		// 1.
                        		launchTotal ++;
                        		SharedPreferences.Editor editor = prefs.edit();
                            	editor.putInt("Launch_Total",launchTotal);
                            	editor.putInt("Offline_Count",offlineCount);  
                            	// The force counter grows only while the streak is at least 15 and
                            	// the device is still offline.
                            	if ((offlineCount >= 15)&&(!SysHelper.hasInternet())) showForceCount++;       
                            	editor.putInt("ShowForce_Count",showForceCount);
                            	if (installTime == currTime) editor.putLong("Install_Time", currTime);
                            	editor.commit(); 
                        	}
                        	catch (Exception e) { e.printStackTrace(); }
                        	
		                		
		                	result = true;
                		}
                		catch (Exception e) { 
                			e.printStackTrace();
                		}
                		return result;
                	}
                }.execute();
			}				
						
			// Advances the news icon on every resume and wraps at the end of the list. For
			// example, with 3 entries the index goes 0→1→2→0, and an index of -1 advances to 0.
			// Any exception here is caught so the listener and ad setup below still run.
			if (newsFeed.size() > 0) {
	    		newsIndex ++;
	    		if (newsIndex >= newsFeed.size()) newsIndex = 0;    		
	        	newsButton.setImageBitmap(newsFeed.get(newsIndex).bitmap);        			
			}	        	
		}
		catch (Exception e) {
			e.printStackTrace();
		} 		
		
        // Listeners are re-registered on every resume so that callbacks toast on the activity that
        // is now in front.
        FbMgr.setContext(this);
        FbMgr.setAuthListener(new FbMgr.AuthListener() {
			@Override
			public void onAuthSuccess(String userName) {
				Toast.makeText(instance,"Wellcome " + userName, Toast.LENGTH_SHORT).show();
				// A successful Facebook sign-in continues straight into the share that the button
				// tap asked for.
				FbMgr.shareOnWall("PenArt - The perfect Pencil Sketch!","https://play.google.com/store/apps/details?id=com.prinotra.android.PenArt");
			}
			@Override
			public void onAuthCancelled() {
				Toast.makeText(instance,"Login Failed", Toast.LENGTH_SHORT).show();
			}        	
        });
		
		GPlusMgr.setContext(this);
		GPlusMgr.setAuthListener(new GPlusMgr.AuthListener() {
			@Override
			public void onAuthSucceeded(String userName) {
				Toast.makeText(instance,"Wellcome " + userName, Toast.LENGTH_SHORT).show();
				// After Google+ sign-in, the +1 button is placed into plusLayout.
				GPlusMgr.showPlusOneButton("https://play.google.com/store/apps/details?id=com.prinotra.android.PenArt",(ViewGroup)findViewById(R.id.plusLayout));   			
			}
			@Override
			public void onAuthFailed() {
				Toast.makeText(instance,"Login Failed", Toast.LENGTH_SHORT).show();
			}
		});
		
		Random myRand = new Random();
		// nextInt(10) is even for 0, 2, 4, 6 and 8, so an interstitial appears on about half of
		// all resumes after the first. The banner is shown on every resume.
		if ((resumeCount > 0)&&((myRand.nextInt(10) % 2)==0))
			AdsMgr.showAdsInsters(this);		
		AdsMgr.showAdsBanner(this,(ViewGroup)findViewById(R.id.adsLayout));
		resumeCount ++;
	}

	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("AppMain","# onActivityResult");		
		// Only the request code commented as the Facebook login request goes to FbMgr. GPlusMgr
		// receives every result and filters by code itself.
		switch (requestCode) {
		    // Facebook login request
		    case 64206:
		    	FbMgr.onActivityResult(requestCode,resultCode,data);
		        break;
		    default:
		        break;
		}
		GPlusMgr.onActivityResult(requestCode,resultCode,data);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean result = false;		
  		if (keyCode == KeyEvent.KEYCODE_BACK) {						
			long currentTime = System.currentTimeMillis();			
			// The first back press only records its time and toasts. For example, a press at
			// t=10000 ms followed by one at 11500 ms is 1500 ms apart, which is under 2000, so the
			// app exits. A second press at 12500 ms would toast again and become the new reference
			// time.
			if ((lastBackPress > 0) && (currentTime - lastBackPress < 2000)) {
				NativeFunc.exit();
				try {
					// The alarm must be scheduled before killProcess, because nothing runs in this
					// process after the kill.
					scheduleAlarmPush();					
					finish();
					Process.killProcess(Process.myPid());
				}
				catch (Exception e) { e.printStackTrace(); }
			} else Toast.makeText(instance,"Press again to exit", Toast.LENGTH_SHORT).show();
			// Updated on every back press, so each press restarts the two-second window.
			lastBackPress = currentTime;
			result = true;
		} else result = super.onKeyDown(keyCode, event);
        return result;
    }
	/**
	 * Time of the previous back press in milliseconds; 0 means none yet, which keeps the very
	 * first press from exiting.
	 */
	private long lastBackPress = 0;
	
	private static void clearAlarmPush() {
		try {			
			Intent intent = new Intent(instance,AlarmReceiver.class);				
			// The request code and target class must match those in scheduleAlarmPush for cancel
			// to find the pending alarm. The message extra does not affect matching.
			PendingIntent sender = PendingIntent.getBroadcast(instance,12345,intent,PendingIntent.FLAG_UPDATE_CURRENT);			
			AlarmManager alarmManager = (AlarmManager)instance.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(sender);
		}
		catch (Exception e) { e.printStackTrace(); }		
	}

    private void scheduleAlarmPush() {		
		// The delay is given in seconds. The release value equals 48 hours, 48 × 3600. The alarm
		// time adds delay × 1000 ms to elapsed realtime, so 172800 seconds becomes 172,800,000 ms.
		long notifyTime = (release)? 172800: 30;		// 48 hours
		try {
			String[] msgArr ={ "The wonderful photo cartoon effect!", "The best pencil photo sketch!", "Make your photo into cute looking!" };
            // One of the three messages is chosen at random and passed to AlarmReceiver through
            // the "alarm_message" extra.
            String message = msgArr[new Random().nextInt(msgArr.length)];
			
			Intent intent = new Intent(instance,AlarmReceiver.class);				
        	intent.putExtra("alarm_message",message);        	
        	PendingIntent sender = PendingIntent.getBroadcast(instance,12345,intent,PendingIntent.FLAG_UPDATE_CURRENT);
						
        	AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);        	
        	// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
        	// device when the alarm fires. FLAG_UPDATE_CURRENT replaces the extra on an existing
        	// matching PendingIntent.
        	alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+notifyTime*1000,sender);	        	
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Filled in onCreate from the display metrics in pixels; they stay 0 until then, which would
	 * shrink dialogs sized from them.
	 */
	static public int screenWidth;
    static public int screenHeight;
    static public float screenDensity = 1.0f;
    
    /* 
     * Simple messaging dialog
     */    
	public static void showAlertDialog(Context context,String title,String message) {
    	// Uses the caller's Context rather than instance, so it works from any activity. OK is
    	// relabelled "Close", both visible buttons only dismiss, and No and Cancel are hidden.
    	final Dialog dialog = new Dialog(context,R.style.dialog_style);
		dialog.setContentView(R.layout.app_dialog);
	 	TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
	 	tvTitle.setText(title);
	 	TextView tvMessage = (TextView)dialog.findViewById(R.id.tvMessage);
	 	tvMessage.setText(message);
	 	Button btClose = (Button)dialog.findViewById(R.id.btClose);
	 	btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}	 		
	 	});
	 	Button btOK = (Button)dialog.findViewById(R.id.btOK);
	 	btOK.setText("Close");
	 	btOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}	 		
	 	});
	 	Button btNo = (Button)dialog.findViewById(R.id.btNo);
	 	btNo.setVisibility(View.GONE);
	 	Button btCancel = (Button)dialog.findViewById(R.id.btCancel);
	 	btCancel.setVisibility(View.GONE);
	 	dialog.show();
	}
	
    // Show rating app dialog
	public void showRatingDialog() {		
		String message = "Thank you for using our apps! If you enjoy this app, ";
		message += "please help us post a good review on Google Play as 5-stars. It's the best way to let everyone know. Thanks!";
				
		// Uses the static instance as Context, so it must only be called while AppMain exists. OK
		// dismisses and then opens this app's store page, while Close only dismisses.
		final Dialog dialog = new Dialog(instance,R.style.dialog_style);
		dialog.setContentView(R.layout.app_dialog);
	 	TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
	 	tvTitle.setText(" Do you enjoy our apps?");
	 	TextView tvMessage = (TextView)dialog.findViewById(R.id.tvMessage);
	 	tvMessage.setText(message);
	 	tvMessage.setGravity(Gravity.LEFT);
	 	Button btClose = (Button)dialog.findViewById(R.id.btClose);
	 	btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}	 		
	 	});
	 	Button btOK = (Button)dialog.findViewById(R.id.btOK);
	 	btOK.setText(" OK ");
	 	btOK.setVisibility(View.VISIBLE);
	 	btOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SysHelper.openMarketStore("market://details?id=com.prinotra.android.PenArt");
			}	 		
	 	});
	 	Button btNo = (Button)dialog.findViewById(R.id.btNo);
	 	btNo.setText("Later");
	 	btNo.setVisibility(View.GONE);
	 	btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}	 		
	 	});
	 	Button btCancel = (Button)dialog.findViewById(R.id.btCancel);
	 	btCancel.setVisibility(View.GONE);
	 	dialog.show();
	}
	
    // Show update dialog
	public void showUpdateDialog() {		
		// The message depends on forceUpdate. The forced version asks the user to go online
		// instead of offering an update.
		String message = "";
		if (!forceUpdate)	message = "You have not update the app for a long time. Some features were out of date and may not work properly any more. Do you want to update now?";
		else message = "You have not update the app for a long time. Some features were out of date and may not work properly any more. Please activate your Internet connection and try again!";
		
		final Dialog dialog = new Dialog(instance,R.style.dialog_style);
		dialog.setContentView(R.layout.app_dialog);
		// Not cancelable, so back and outside taps cannot close it. Close is hidden too, leaving
		// only the listed buttons.
		dialog.setCancelable(false);
	 	TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
	 	tvTitle.setText(" Update");
	 	TextView tvMessage = (TextView)dialog.findViewById(R.id.tvMessage);
	 	tvMessage.setText(message);
	 	Button btClose = (Button)dialog.findViewById(R.id.btClose);
	 	btClose.setVisibility(View.GONE);
	 	Button btOK = (Button)dialog.findViewById(R.id.btOK);
	 	// In the forced case OK is hidden, so Quit, which finishes the activity, is the only way
	 	// out.
	 	if (!forceUpdate) {
	 		btOK.setText("Update");
		 	btOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();					
					if (!SysHelper.hasInternet())
						Toast.makeText(instance,"Not Internet connection",Toast.LENGTH_SHORT).show();						
					else Toast.makeText(instance,"Updated Successfully!", Toast.LENGTH_LONG).show();						
				}	 		
		 	});	
	 	}
	 	else {
	 		btOK.setVisibility(View.GONE);	 			 		
	 	}
	 	Button btNo = (Button)dialog.findViewById(R.id.btNo);
	 	btNo.setText("Quit");
	 	btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				AppMain.this.finish();
			}	 		
	 	});
	 	Button btCancel = (Button)dialog.findViewById(R.id.btCancel);
	 	btCancel.setVisibility(View.GONE);
	 	dialog.show();
	}
    
	// Shows new version dialog
	public void showNewVersionDialog(String message,final String updateUrl, String needForce) {    	
    	final Dialog dialog = new Dialog(this,R.style.dialog_style);
		dialog.setContentView(R.layout.app_dialog);				
	 	TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
	 	tvTitle.setText("New version");
	 	TextView tvMessage = (TextView)dialog.findViewById(R.id.tvMessage);
	 	tvMessage.setText(message);
	 	
	 	Button btClose = (Button)dialog.findViewById(R.id.btClose);
	 	btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}	 		
	 	});
	 	Button btOK = (Button)dialog.findViewById(R.id.btOK);
	 	btOK.setText("Update");
	 	btOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				if (updateUrl.startsWith("http://"))	SysHelper.openBrowser(updateUrl);
				else if (updateUrl.startsWith("market://")) SysHelper.openMarketStore(updateUrl);
				else SysHelper.openMarketStore("market://details?id=com.prinotra.android.PenArt");
				dialog.dismiss();
			}	 		
	 	});
	 	Button btNo = (Button)dialog.findViewById(R.id.btNo);
	 	Button btCancel = (Button)dialog.findViewById(R.id.btCancel);
	 	btCancel.setVisibility(View.GONE);
	 	if (needForce.equals("1")) {
		 	btClose.setVisibility(View.GONE);
		 	btNo.setText("Quit");
		 	btNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					AppMain.this.finish();
				}	 		
		 	});
	 	}
	 	else {
	 		btNo.setText("Later");
		 	btNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					dialog.dismiss();
				}	 		
		 	});		 	
	 	}	 	
	 	dialog.show();
	}
			
	/*
	 *	New version checking
	 */
	public void checkNewVersion() {
		
		// Fetches the version list in the background. The dialog appears only when the fetch did
		// not throw and returned at least three entries, since indices 0 to 2 are read.
		Log.d("AppMain","## doCheckNewVersion... ");
		new AsyncTask<Void,Void,Boolean>() {	  
        	List<String> versions = null;        	
        	@Override
        	protected void onPreExecute() {
        	}      		
        	@Override
    		protected Boolean doInBackground(Void... params) { 
        		return loadVersions();
        	}
        	@Override
    		protected void onPostExecute(Boolean result) {    		
           		if (result && (versions != null) && (versions.size() >= 3)) { 
		                showNewVersionDialog(versions.get(0),versions.get(1),versions.get(2));			                	                	                    							                    
				}	    	    		
        	}        	
        	// Private functions
        	private Boolean loadVersions() {
        		Boolean result = false;
        		try {        			
        			versions = TrackAPI.doCheckNewVersion();
        			result = true;
        		}
        		catch (Exception e) { 
        			e.printStackTrace();
        		}
        		return result;
        	}
        }.execute();						
	}
	
	/**
	 * 	More Apps 
	 */
	
	public void showMoreAppsDialog() {
		// Requires moreApps to be non-null. launchMoreApps and loadMoreApps call it only after
		// checking the list is not empty.
		Log.d("AppMain","## showMoreAppsDialog ... ");    		
		Dialog dialog = new Dialog(this,R.style.dialog_style);
		
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup vGroup =(ViewGroup)inflater.inflate(R.layout.more_apps_dialog,null);		
		// Landscape keeps 120dp of horizontal and 60dp of vertical margin. Portrait swaps this to
		// 20dp of width and 120dp of height, so the list gets more vertical room.
		int width = screenWidth - SysHelper.dp2Px(120);
		int height = screenHeight - SysHelper.dp2Px(60);
		if (screenWidth < screenHeight) {
			width = screenWidth - SysHelper.dp2Px(20);
			height = screenHeight - SysHelper.dp2Px(120);
		}		
		dialog.addContentView(vGroup,new ViewGroup.LayoutParams(width,height));				
	 	
		TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
	 	tvTitle.setText("More Apps");	 	
	 	Button btClose = (Button)dialog.findViewById(R.id.btClose);
	 	btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}	 		
	 	});		
	 	
	 	LinearLayout appsLayout = (LinearLayout)dialog.findViewById(R.id.appsLayout);		
		// Each app becomes one bordered horizontal row holding a 40dp icon, the name, an optional
		// "NEW" badge and an action button. Inserting at index i keeps the rows in list order.
		for (int i =0; i < moreApps.size(); i ++) {
			final AppInfo item = moreApps.get(i);
			LinearLayout myLayout = new LinearLayout(this);
			myLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.setMargins(5,3,5,3);
			myLayout.setGravity(Gravity.CENTER);
			myLayout.setLayoutParams(lParams);		
			myLayout.setBackgroundResource(R.drawable.container_border);
			
			int w = SysHelper.dp2Px(40); 
			Bitmap bitmap = item.bitmap;
			ImageView imgView=new ImageView(this);			
			lParams = new LinearLayout.LayoutParams(w,w);
			lParams.setMargins(3, 3, 3, 3);
			imgView.setLayoutParams(lParams);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);			
			// Falls back to a built-in Android icon when the icon failed to decode.
			if (bitmap!=null) imgView.setImageBitmap(bitmap);
			else	imgView.setImageResource(R.drawable.app_android);			
			myLayout.addView(imgView);
            
            lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1);
            lParams.setMargins(3,3,3,3);
            TextView appLink=new TextView(this);
            appLink.setLayoutParams(lParams);            
            appLink.setTextColor(Color.BLUE);
            appLink.setText(item.name);
            myLayout.addView(appLink);
            
            // The badge appears only when the item's type starts with "NEW". Its size is given in
            // raw pixels, not dp.
            if (item.type.startsWith("NEW")) {
            	ImageView imgBadge=new ImageView(this);
                lParams = new LinearLayout.LayoutParams(50,50);
                lParams.setMargins(3,3,3,3);
                imgBadge.setLayoutParams(lParams);
                imgBadge.setScaleType(ImageView.ScaleType.FIT_XY);
                imgBadge.setImageResource(R.drawable.app_new);            
            	myLayout.addView(imgBadge);               
            }
            
            lParams = new LinearLayout.LayoutParams(SysHelper.dp2Px(80),SysHelper.dp2Px(35));
            lParams.setMargins(3, 3, SysHelper.dp2Px(5), 3);
            Button btAction=new Button(this);
            btAction.setLayoutParams(lParams);
            btAction.setBackgroundResource(R.drawable.btn_action_state);
            // The button state follows install status. An app not installed gets "Install",
            // another installed app gets "Open", and this app itself gets "Opened" disabled when
            // the versions match, otherwise "Update".
            if (!SysHelper.isAppInstalled(item.packageName)) {
            	btAction.setText("Install");
            	btAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SysHelper.openMarketStore(item.appUrl);										
					}            		
            	});            	
            }
            else if (!item.packageName.equals("com.prinotra.android.PenArt")) {
            	btAction.setText("Open");
            	btAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {							
						// Builds the launch intent at click time, so an app removed after the
						// dialog opened yields no intent.
						Intent launchIntent = getPackageManager().getLaunchIntentForPackage(item.packageName);
						startActivity(launchIntent);
					}            		
            	});
            }
            else {
            	if (item.version.equals(SysHelper.versionName)) {
            		btAction.setText("Opened");
            		btAction.setEnabled(false);
            	}
            	else {
            		btAction.setText("Update");
                	btAction.setOnClickListener(new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						SysHelper.openMarketStore(item.appUrl);	
    					}            		
                	});
            	}
            }
            myLayout.addView(btAction);
	        
	        appsLayout.addView(myLayout, i);	        
		}				
		dialog.show();	
	}
		
	/**
	 * Shows a loading dialog while the list and icons load, each icon decoded at sample size 2.
	 * The dialog is dismissed before the result is checked, so it closes on failure too.
	 */
	private void loadMoreApps() {
		new AsyncTask<Void,Void,Boolean>() {	  
        	@Override
        	protected void onPreExecute() {
        		showLoadingDialog("Loading...    ");
        	}      		
        	@Override
    		protected Boolean doInBackground(Void... params) {  	
        		return loadApps();
        	}
        	@Override
    		protected void onPostExecute(Boolean result) {    		
           		dismissLoadingDialog();            	
           		// && short-circuits, so moreApps.size() is only read after a successful load. Any
           		// exception, including a null list from TrackAPI, reports false and shows the
           		// error toast.
           		if (result && (moreApps.size() > 0)) 
           			showMoreAppsDialog();        		
           		else Toast.makeText(instance, "Network Or Server Error!",Toast.LENGTH_LONG).show();    	    		
        	}
        	// Private functions
        	private Boolean loadApps()  {
        		Boolean result = false;
        		try {        			
        			// moreApps is replaced on the background thread. The UI reads it only in
        			// onPostExecute, after the task finishes.
        			moreApps = TrackAPI.doGetMoreApps(SysHelper.appFolder +"files/");        			
    				for (int i =0; i < moreApps.size(); i ++) {    	    			
    	    			AppInfo item = moreApps.get(i);    	    			
    	    			item.bitmap = BitmapHelper.decodeBitmapFromFile(item.iconUrl,2);
    	    		}
    	        	result = true;
        		} 
        		catch (Exception e) { e.printStackTrace();	}        		
        		return result;
        	}
        }.execute();		
	}
	
	// Shows cross-promotion
	public void showXPromoDialog(final Bitmap bitmap,final String apkPkg) {
		// Sizes the dialog to fit the bitmap inside the screen minus margins, keeping its aspect
		// ratio. For example, with w=1000, h=1800 and a 600×800 bitmap, matching the height gives
		// 1350 px of width, which is over 1000. The height is therefore recomputed as 1000/600×800
		// ≈ 1333, giving a 1000×1333 dialog.
		Log.d("AppMain","## showXPromoApp ... ");    		
		try {
			Dialog dialog = new Dialog(this,R.style.dialog_style);
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup vGroup =(ViewGroup)inflater.inflate(R.layout.xpromo_dialog,null);			
			int w = screenWidth - SysHelper.dp2Px(40);
			int h = screenHeight - SysHelper.dp2Px(100);
			
			int popWidth = (int)((float)h/bitmap.getHeight() * bitmap.getWidth());			
			int popHeight = h;
			if (popWidth > w) {
				popHeight = (int)((float)w/bitmap.getWidth() * bitmap.getHeight());
				popWidth = w;
			}
			dialog.addContentView(vGroup,new ViewGroup.LayoutParams(popWidth,popHeight));			
			
			Button btClose = (Button)dialog.findViewById(R.id.btClose);
			btClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the close button and an image tap recycle the bitmap as they dismiss.
					// The bitmap belongs to this dialog and is not used after it closes.
					bitmap.recycle();
					dialog.dismiss();
				}	 		
		 	});
		 
			ImageView imgView = (ImageView)dialog.findViewById(R.id.ivPromo);
			imgView.setImageBitmap(bitmap);			
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bitmap.recycle();
					dialog.dismiss();					
					SysHelper.openMarketStore("market://details?id=" + apkPkg);
				}
			});
			dialog.show();						
		}		
		catch(Exception ex) {
			ex.printStackTrace();
		}			
	}
		
	/*
	 * Check promo info from server
	 */
	public void checkXPromoApp() {
		// Asks the server for a promo, downloads and caches its image if needed, and shows
		// showXPromoDialog only when fetchPromoApp succeeded and a bitmap was decoded.
		Log.d("AppMain","## doCheckXPromoApp... ");
		new AsyncTask<Void,Void,Boolean>() {
			String promoName;
        	String promoImageUrl;        			
			String promoPackage;
			String promoInstalledFlag = "0";
			Bitmap promoBitmap = null;        	
        	@Override
        	protected void onPreExecute() {
        	}      		
        	@Override
    		protected Boolean doInBackground(Void... params) { 
        		return fetchPromoApp();
        	}
        	@Override
    		protected void onPostExecute(Boolean result) {    		
        		if (result) {        			        			
        			if (promoBitmap != null) showXPromoDialog(promoBitmap,promoPackage);
				}	    	    		
        	}        	
        	// Private functions
        	private Boolean fetchPromoApp() {
        		Boolean result = false;
        		try {
        			List<String> tokens = TrackAPI.doCheckPromoApp();
        			// Fewer than 4 tokens counts as failure and leaves result false.
        			if ((tokens == null)||(tokens.size() < 4)) Log.d("AppMain","# Getting X-Promo info failed!");        				        			
        			else {
            			// The tokens are the promo name, image URL, package and an installed flag.
            			// A flag of "0" skips the promo when that package is already installed.
            			// Any other flag shows it regardless of install state.
            			promoName = tokens.get(0);
            			promoImageUrl = tokens.get(1);
            			promoPackage = tokens.get(2);
                		promoInstalledFlag = tokens.get(3);
                		// Now check and download the promo image
                		if ((promoInstalledFlag.equals("0"))&&(SysHelper.isAppInstalled(promoPackage))) {
                			Log.d("AppMain","App promo was already installed!");
                			result = false;
                		}
                		else {
                			// The cache file name is the URL text after its last '/'. For example,
                			// "img/banner.png" gives "banner.png" in the app's files folder. When
                			// no '/' follows the first character, nothing is decoded and the
                			// dialog is not shown.
                			int index = promoImageUrl.lastIndexOf('/');
                			if (index > 0) {
                				String fileName = promoImageUrl.substring(index+1);
                				String filePath = SysHelper.appFolder +"files/" +fileName;
                				Log.d("AppMain","Checking file: " +filePath);                				
                				File file = new File(filePath);
                				// The image is downloaded only when not already cached, so later
                				// promos with the same file name reuse the copy on disk.
                				if (!file.exists()) SysHelper.downloadFile(file,promoImageUrl);                					                				                				                					                				
                				promoBitmap = BitmapHelper.decodeBitmapFromFile(filePath,1);                				             					                				
                			}
                			result = true;
                		}        			       				
        			}
        		} 
        		catch (Exception e) { 
        			e.printStackTrace();
        		}        		
        		return result;
        	}
        }.execute();		
	}
	
	//--------------------------------------------------------------	
	// Showing Loading
	//--------------------------------------------------------------
			    
    public void showLoadingDialog(String message) {
    	// A dialog that is still showing is reused and only its message changes. A new
    	// indeterminate one is created when none exists or the last one was closed.
    	if((loadingDialog == null)||(!loadingDialog.isShowing())) {
    		loadingDialog = new ProgressDialog(this);
    		loadingDialog.setIndeterminate(true);    		
    	} 
    	loadingDialog.setMessage(message);
    	loadingDialog.show();
    }    	
    /**
     * Dismisses the dialog and clears the reference, so the next showLoadingDialog call creates a
     * new dialog.
     */
    public void dismissLoadingDialog() {
    	if (loadingDialog != null) loadingDialog.dismiss();
    	loadingDialog = null;
    }
	    
}
