package com.prinotra.android.cloud;

/**
 * One cloud entry: a friend, an album or a photo. FbMgr, GPlusMgr and InstaMgr each fill the
 * fields their service gives; FacePhotos reads url, type and size of the items it shows.
 */
public class GPlusFriend {
	public String id;
	public String name;
	public String displayName;
	public String pictureUrl;
	public String imageUrl;
	public String thumbUrl;
	public String sourceUrl;
	public String url;
	public int photoCount;
	public int likeCount;
	public int width;
	public int height;
	public int type;
	public int size;
}
