package com.prinotra.android.libapi;

import android.graphics.Bitmap;

/**
 * One entry of a server list (news feed, more apps, frames, assets), as TrackAPI fills it.
 */
public class AppInfo {
	public String name;
	public String type;
	public String version;
	public String description;
	public String packageName;
	/** The icon's URL; after a news feed or more apps call, the local file it was cached to. */
	public String iconUrl;
	public String appUrl;
	
	/** Decoded icon, set by the caller. */
	public Bitmap bitmap;
}
