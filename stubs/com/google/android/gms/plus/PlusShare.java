/*
 * Stand-in for the Google Play services PlusShare, for running PenArt under Robolectric: the
 * builder makes a plain ACTION_SEND intent with the type, text (EXTRA_TEXT), stream (EXTRA_STREAM),
 * link (EXTRA_LINK) and recipients (EXTRA_RECIPIENT_IDS / EXTRA_RECIPIENT_NAMES) it was given.
 * Obfuscated builder names: a(String) type, a(CharSequence) text, a(Uri) stream, b(Uri) link,
 * a(List) recipients, a() builds the intent.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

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

		public Builder a(String type) {
			intent.setType(type);
			return this;
		}

		public Builder a(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder a(Uri stream) {
			intent.putExtra(Intent.EXTRA_STREAM, stream);
			return this;
		}

		public Builder b(Uri link) {
			intent.putExtra(EXTRA_LINK, link.toString());
			return this;
		}

		public Builder a(List<Person> recipients) {
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<String> names = new ArrayList<String>();
			for (Person person : recipients) {
				ids.add(person.p());
				names.add(person.n());
			}
			intent.putStringArrayListExtra(EXTRA_RECIPIENT_IDS, ids);
			intent.putStringArrayListExtra(EXTRA_RECIPIENT_NAMES, names);
			return this;
		}

		public Intent a() {
			return intent;
		}
	}
}
