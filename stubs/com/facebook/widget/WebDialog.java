/*
 * Stand-in for the Facebook SDK 3 WebDialog, for running PenArt under Robolectric: the feed dialog
 * is a plain alert dialog showing the message and link it was given. Share completes with a new
 * "post_id"; Cancel (or back) completes with a FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends AlertDialog {
	private static int postCount = 0;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final OnCompleteListener listener;

	private WebDialog(Context context, Bundle params, OnCompleteListener listener) {
		super(context);
		this.listener = listener;
		String text = params.getString("message", "");
		if (params.getString("link") != null) {
			text = text + "\n" + params.getString("link");
		}
		setTitle("Share on Facebook");
		setMessage(text);
		setButton(BUTTON_POSITIVE, "Share", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Bundle values = new Bundle();
				values.putString("post_id", "stand-in-post-" + (++postCount));
				complete(values, null);
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				complete(new Bundle(), new FacebookOperationCanceledException("User canceled the dialog"));
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				complete(new Bundle(), new FacebookOperationCanceledException("User canceled the dialog"));
			}
		});
	}

	private void complete(Bundle values, FacebookException error) {
		if (listener != null) {
			listener.onComplete(values, error);
		}
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener = null;

		/**
		 * The session is dropped, while the SDK's builder uses it for the app id and access token
		 * of the feed dialog.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, params, listener);
		}
	}
}
