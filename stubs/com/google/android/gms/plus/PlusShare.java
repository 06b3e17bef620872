/*
 * Stand-in for the Google Play services PlusShare, for running PenArt under Robolectric: the
 * builder makes a plain ACTION_SEND intent with the type, text (EXTRA_TEXT), stream (EXTRA_STREAM),
 * link (EXTRA_LINK) and recipients (EXTRA_RECIPIENT_IDS / EXTRA_RECIPIENT_NAMES) it was given.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Each setter writes straight into one ACTION_SEND intent, which getIntent hands back as it is;
 * the activity passed to the builder is ignored, whereas the library builder uses it to set up the
 * intent.
 */
public class PlusShare {
	public static final String EXTRA_LINK = "com.google.android.gms.plus.LINK";
	public static final String EXTRA_RECIPIENT_IDS = "com.google.android.gms.plus.RECIPIENT_IDS";
	public static final String EXTRA_RECIPIENT_NAMES = "com.google.android.gms.plus.RECIPIENT_NAMES";

	public static Person createPerson(String id, String displayName) {
		return new Person(id, displayName, null);
	}

	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND);

		public Builder(Activity activity) {
		}

		public Builder setType(String type) {
			intent.setType(type);
			return this;
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setStream(Uri stream) {
			intent.putExtra(Intent.EXTRA_STREAM, stream);
			return this;
		}

		public Builder setContentUrl(Uri link) {
			intent.putExtra(EXTRA_LINK, link.toString());
			return this;
		}

		public Builder setRecipients(List<Person> recipients) {
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<String> names = new ArrayList<String>();
			for (Person person : recipients) {
				ids.add(person.getId());
				names.add(person.getDisplayName());
			}
			intent.putStringArrayListExtra(EXTRA_RECIPIENT_IDS, ids);
			intent.putStringArrayListExtra(EXTRA_RECIPIENT_NAMES, names);
			return this;
		}

		public Intent getIntent() {
			return intent;
		}
	}
}
