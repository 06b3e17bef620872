package com.prinotra.android.PenArt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prinotra.android.cloud.GPlusFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of FacePhotos: one grid_image_item per item, its picture (url) loaded through the
 * image loader with AppMain.imageOptions. Positions index the list given to setItems.
 */
public class PhotoAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<GPlusFriend> items = new ArrayList<GPlusFriend>();

	public PhotoAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	public void setItems(List<GPlusFriend> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_image_item, parent, false);
		}
		ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
		// A reused cell still shows its old picture until the loader replaces it.
		ImageLoader.getInstance().displayImage(items.get(position).url, ivPhoto, AppMain.imageOptions);
		return convertView;
	}
}
