/*
 * Stand-in for the Facebook SDK 3 AccessToken, for running PenArt under Robolectric: a token string
 * with its expiry and permissions, which Session.open takes over.
 */
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken {
	final String token;
	final Date expires;
	final List<String> permissions;

	private AccessToken(String token, Date expires, List<String> permissions) {
		this.token = token;
		this.expires = expires;
		this.permissions = permissions;
	}

	// lastRefresh and source (where the token came from) are not used by the stand-in
	public static AccessToken createFromExistingAccessToken(String token, Date expires, Date lastRefresh, Object source, List<String> permissions) {
		return new AccessToken(token, expires, permissions);
	}
}
