/*
 * Stand-in for the Google Play services Person, for running PenArt under Robolectric: a person
 * built from an id, a display name and an image url (null for none). Obfuscated names: p() is the
 * id, n() the display name, s() tells whether there is an image, q() the image (whose f() is its
 * url), D() the profile url, which the stand-in does not have.
 */
package com.google.android.gms.plus.model.people;

public class Person {
	private final String id;
	private final String displayName;
	private final Image image;

	public Person(String id, String displayName, String imageUrl) {
		this.id = id;
		this.displayName = displayName;
		this.image = imageUrl == null ? null : new Image(imageUrl);
	}

	public String p() {
		return id;
	}

	public String n() {
		return displayName;
	}

	public boolean s() {
		return image != null;
	}

	public Image q() {
		return image;
	}

	public String D() {
		return null;
	}

	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String f() {
			return url;
		}
	}
}
