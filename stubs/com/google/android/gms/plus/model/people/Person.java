/*
 * Stand-in for the Google Play services Person, for running PenArt under Robolectric: a person
 * built from an id, a display name and an image url (null for none). The stand-in has no profile
 * url.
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

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean hasImage() {
		return image != null;
	}

	public Image getImage() {
		return image;
	}

	public String getUrl() {
		return null;
	}

	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
