/*
 * Keeps ad settings in static fields and shows Google Mobile Ads banners and interstitials. init
 * stores the Activity and the enabled flag. initGsAds then builds the banner view and the
 * interstitial from that Activity, so it must follow init, and both show methods need it to have
 * run. parseServerAdsTypes overwrites provider types and rates from a JSON object. The show
 * methods draw a random number against those rates, then hand the actual display to
 * showGsAdsBanner or showGsAdsInters, which do their work on the UI thread.
 */
package com.prinotra.android.libapi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

import org.json.JSONObject;

public class AdsMgr {	
	public static enum AdsEnum {
		RANDOM,
		YUBIAPPS,
		ADMOB_GS,
		ADMOB,
		REVMOB,
		MOBILECORE,
		CHARTBOOST,
		TAPJOY,
		STARTAPP,
		LEADBOLT
	};
	
	public static AdsMgr instance = null;
	/**
	 * When false, parseServerAdsTypes returns at once and the defaults below stay in place; set by
	 * init.
	 */
	public static boolean adsEnabled = true;
	
	public static AdsEnum moreAppsType = AdsEnum.LEADBOLT;
	public static int moreAppsRate = 0;
	
	public static AdsEnum adsType = AdsEnum.ADMOB_GS;
	public static AdsEnum adsTypeFallback = AdsEnum.ADMOB_GS;
	/**
	 * Share of banner draws that keep adsType: a draw r from 0 to 9 keeps it when r <= adsRate. So
	 * 4 keeps it 5 times in 10, and 9 or more, like the default 10, always keeps it.
	 */
	public static int adsRate = 10;
	
	public static long lastAdTime = 0;
	
	public static AdsEnum fullAdsType = AdsEnum.ADMOB_GS;
	public static AdsEnum fullAdsTypeFallback = AdsEnum.ADMOB_GS;
	/**
	 * Same rule as adsRate, applied to fullAdsType in showAdsInsters.
	 */
	public static int fullAdsRate = 10;
	
	
	/**
	 * Set by init; initGsAds builds both ad objects from it, so it must be set first.
	 */
	public static Activity activity = null;
	
	/**
	 * Container the banner was last added to, kept so the next showGsAdsBanner can detach the
	 * banner from it.
	 */
	public static ViewGroup bannerContainer = null;
	
	public static com.google.android.gms.ads.AdView adView = null;
	public static com.google.android.gms.ads.InterstitialAd interstitialAd = null;
	
	public static AdsMgr getInstance() {
		
		if (instance == null) {
			instance = new AdsMgr();
		}
		
		return instance;
	}
	
	public AdsMgr() {
	}
	
	/**
	 * Starts loading the first interstitial at once, so a later showGsAdsInters can find it
	 * loaded; the banner is only requested when it is shown.
	 */
	public static void initGsAds(String bannerId, String interId) {		
		adView = new com.google.android.gms.ads.AdView(activity);		
		adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
		adView.setAdUnitId(bannerId);

		// initial interstitial ads
		interstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
		interstitialAd.setAdUnitId(interId);

		interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
	}
	
	public static void setAdsType(AdsEnum bannerType, AdsEnum fullType) {
		adsType = bannerType;
		fullAdsType = fullType;
	}
	
	/**
	 * Maps a server name to a provider by its prefix. Names that match nothing give ADMOB_GS, and
	 * so does null, because the NullPointerException is caught.
	 */
	public static AdsEnum getAdsType(String typeAds) {
		AdsEnum adType = AdsEnum.ADMOB_GS;
		
		try {
			if (typeAds.startsWith("Admob")) {
				adType = AdsEnum.ADMOB;
			} else if (typeAds.startsWith("AdmobGS")) {
				adType = AdsEnum.ADMOB_GS;
			} else if (typeAds.startsWith("LeadBolt")) {
				adType = AdsEnum.LEADBOLT;
			} else if (typeAds.startsWith("Revmob")) {
				adType = AdsEnum.REVMOB;
			} else if (typeAds.startsWith("Chartboost")) {
				adType = AdsEnum.CHARTBOOST;
			} else if (typeAds.startsWith("Tapjoy")) {
				adType = AdsEnum.TAPJOY;
			} else if (typeAds.startsWith("MobileCore")) {
				adType = AdsEnum.MOBILECORE;
			}
		} catch (Exception e) {			
		}
		
		return adType;
	}
	
	/**
	 * Reads three groups of keys in separate try blocks, so a missing or bad key in one group
	 * leaves that group partly or wholly unchanged but does not stop the others.
	 */
	public static void parseServerAdsTypes(JSONObject json) {
		if (!adsEnabled) {
			Log.d("AdsMgr", "# parseServerAdsTypes Skipping!!!");
			return;
		}
		
		Log.d("AdsMgr", "# parseServerAdsTypes...");
		
		try {
			// Both keys are read before anything is assigned, so a missing one keeps the old type
			// and rate. A name that matches no branch keeps moreAppsType but still updates the
			// rate.
			String typeMoreApps = json.getString("MoreApps");
			String rateMoreApps = json.getString("MoreRate");
			
			if (typeMoreApps.startsWith("YubiApps")) {
				moreAppsType = AdsEnum.YUBIAPPS;
			} else if (typeMoreApps.startsWith("MobileCore")) {
				moreAppsType = AdsEnum.MOBILECORE;		
			} else if (typeMoreApps.startsWith("Startapp")) {
				moreAppsType = AdsEnum.STARTAPP;
			} else if (typeMoreApps.startsWith("Chartboost")) {
				moreAppsType = AdsEnum.CHARTBOOST;
			} else if (typeMoreApps.startsWith("LeadBolt")) {
				moreAppsType = AdsEnum.LEADBOLT;
			}
			
			moreAppsRate = Integer.parseInt(rateMoreApps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try {
			String adsTypeBanner = json.getString("AdsType");
			String adsRateBanner = json.getString("AdsRate");
			String adsTypeFallbackBanner = json.getString("AdsType2");
			
			// If AdsRate is not an integer, adsType is already replaced here while adsRate and
			// adsTypeFallback keep their old values.
			adsType = getAdsType(adsTypeBanner);
			adsRate = Integer.parseInt(adsRateBanner);
			adsTypeFallback = getAdsType(adsTypeFallbackBanner);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			String adsTypeBannerFull = json.getString("AdsFullType");
			String adsRateBannerFull = json.getString("AdsFullRate");
			String adsTypeFallbackFull = json.getString("AdsFullType2");
			
			fullAdsType = getAdsType(adsTypeBannerFull);
			fullAdsRate = Integer.parseInt(adsRateBannerFull);
			fullAdsTypeFallback = getAdsType(adsTypeFallbackFull);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public static boolean showMoreApps() {
		AdsEnum type = moreAppsType;
		Random rand = new Random();
		int rInt = rand.nextInt(10);
		
		
		if (moreAppsType == AdsEnum.LEADBOLT) {
			if (rInt <= moreAppsRate) {
				type = AdsEnum.LEADBOLT;
			} else {
				type = AdsEnum.YUBIAPPS;
			}
		} else if (moreAppsType == AdsEnum.MOBILECORE) {
			if (rInt <= moreAppsRate) {
				type = AdsEnum.MOBILECORE;
			} else {
				type = AdsEnum.YUBIAPPS;
			}	
		} else if (moreAppsType == AdsEnum.CHARTBOOST) {
			if (rInt <= moreAppsRate) {
				type = AdsEnum.CHARTBOOST;
			} else {
				type = AdsEnum.YUBIAPPS;
			}
		} else if (moreAppsType == AdsEnum.STARTAPP) {
			if (rInt <= moreAppsRate) {
				type = AdsEnum.STARTAPP;
			} else {
				type = AdsEnum.YUBIAPPS;
			}
		}
		
		// no more-apps provider is shown
		return false;
	}
	
	public static void init(Activity actParam, boolean enabledAds) {
		activity = actParam;
		adsEnabled = enabledAds;
	}
	
	public static void onPause() {
	}
	
	public static void onResume() {
	}
	
	public static void showAdsBanner(Activity actParam, ViewGroup containerParam) {
		AdsEnum type = adsType;		
		Random rand = new Random();
		// nextInt(100) % 10 gives 0 to 9 with equal chance; for example, 47 becomes 7.
		int rInt = (rand.nextInt(100)) % 10;
		
		
		if (adsType == AdsEnum.ADMOB) {
			if (rInt <= adsRate) {
				type = AdsEnum.ADMOB;
			} else {
				type = adsTypeFallback;
			}
		} else if (adsType == AdsEnum.LEADBOLT) {
			if (rInt <= adsRate) {
				type = AdsEnum.LEADBOLT;
			} else {
				type = adsTypeFallback;
			}			
		} else if (adsType == AdsEnum.REVMOB) {
			if (rInt <= adsRate) {
				type = AdsEnum.REVMOB;
			} else {
				type = adsTypeFallback;
			}			
		} else if (adsType == AdsEnum.TAPJOY) {
			if (rInt <= adsRate) {
				type = AdsEnum.TAPJOY;
			} else {
				type = adsTypeFallback;
			}
		} else {
			type = AdsEnum.ADMOB_GS;
		}
		
		// the banner is always served by Google Services
		showGsAdsBanner(actParam, containerParam);
	}
	
	public static void showAdsInsters(Activity actParam) {		
		
		
		AdsEnum type = fullAdsType;
		
		Random rand = new Random();
		int rInt = (rand.nextInt(100)) % 10;
		
		
		if (fullAdsType == AdsEnum.ADMOB) {
			if (rInt <= fullAdsRate) {
				type = AdsEnum.ADMOB;
			} else {
				type = fullAdsTypeFallback;
			}
		} else if (fullAdsType == AdsEnum.LEADBOLT) {
			if (rInt <= fullAdsRate) {
				type = AdsEnum.LEADBOLT;
			} else {
				type = fullAdsTypeFallback;
			}			
		} else if (fullAdsType == AdsEnum.REVMOB) {
			if (rInt <= fullAdsRate) {
				type = AdsEnum.REVMOB;
			} else {
				type = fullAdsTypeFallback;
			}			
		} else if (fullAdsType == AdsEnum.MOBILECORE) {
			if (rInt <= fullAdsRate) {
				type = AdsEnum.MOBILECORE;
			} else {
				type = fullAdsTypeFallback;
			}	
		} else if (fullAdsType == AdsEnum.CHARTBOOST) {
			if (rInt <= fullAdsRate) {
				type = AdsEnum.CHARTBOOST;
			} else {
				type = fullAdsTypeFallback;
			}	
		} else if (fullAdsType == AdsEnum.TAPJOY) {
			if (rInt <= fullAdsRate) {
				type = AdsEnum.TAPJOY;
			} else {
				type = fullAdsTypeFallback;
			}
		} else {
			type = AdsEnum.ADMOB_GS;
		}		
		
		// the interstitial is always served by Google Services
		showGsAdsInters(actParam);
	}
	
	/**
	 * Posts to the UI thread because views may only be changed there; a later call moves the one
	 * shared adView into the new container.
	 */
	public static void showGsAdsBanner(final Activity actParam, final ViewGroup containerParam) {
		Log.d("AdsMgr", "### showGsAdsBanner().....");
		
		actParam.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Errors, such as adView still being null because initGsAds has not run, are
				// printed and the call does nothing more.
				try {
					// Both the new and the previous container are emptied so adView has no parent
					// when it is added; addView throws if the view is still attached elsewhere.
					containerParam.removeAllViews();
					if (bannerContainer != null) {
						bannerContainer.removeAllViews();						
					}
					
					bannerContainer = containerParam;
					bannerContainer.setVisibility(View.VISIBLE);			
					bannerContainer.addView(adView);
					
					// A new ad request is made on each call, even when the same container is
					// passed again.
					adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}	
			}
		});
	}
	
	public static void showGsAdsInters(final Activity actParam) {
		
		Log.d("AdsMgr", "### showGsAdsInters().....");
		
		actParam.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Shows an interstitial only if one has finished loading; otherwise this call
					// shows nothing.
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					}
					
					// A new load is always started afterwards, so the next call can have an ad
					// ready.
					interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
}
