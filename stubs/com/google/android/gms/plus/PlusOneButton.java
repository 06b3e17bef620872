/*
 * Stand-in for the Google Play services PlusOneButton, for running PenArt under Robolectric: a
 * frame holding one plain "+1" button. A click hands the listener an ACTION_VIEW intent for the
 * url the button was given. The annotation and size are ignored: the button looks the same.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
	public interface OnPlusOneClickListener {
		void onPlusOneClick(Intent intent);
	}

	private String url = null;
	private OnPlusOneClickListener listener = null;

	public PlusOneButton(Context context) {
		super(context);
		Button button = new Button(context);
		button.setText("+1");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null && url != null) {
					listener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
		addView(button);
	}

	public void setAnnotation(int annotation) {
	}

	public void setSize(int size) {
	}

	public void setOnPlusOneClickListener(OnPlusOneClickListener listener) {
		this.listener = listener;
	}

	public void initialize(String url, OnPlusOneClickListener listener) {
		this.url = url;
		this.listener = listener;
	}
}
