/*
 * Stand-in for the Google Play services People API, for running PenArt under Robolectric: answers
 * from the account and people put on Plus, for a connected client only.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;

public class People {
	public Person getCurrentPerson(GoogleApiClient client) {
		return client.isConnected() ? Plus.getAccount() : null;
	}

	// Every person comes on one page, so pageToken is not used
	public PendingResult loadVisible(GoogleApiClient client, String pageToken) {
		if (!client.isConnected()) {
			return new PendingResult(new LoadPeopleResult(new Status(Status.SIGN_IN_REQUIRED, "not connected"), new PersonBuffer(new ArrayList<Person>())));
		}
		return new PendingResult(new LoadPeopleResult(new Status(Status.SUCCESS, "ok"), new PersonBuffer(Plus.getPeople())));
	}

	public static class LoadPeopleResult implements Result {
		private final Status status;
		private final PersonBuffer buffer;

		LoadPeopleResult(Status status, PersonBuffer buffer) {
			this.status = status;
			this.buffer = buffer;
		}

		public Status getStatus() {
			return status;
		}

		public PersonBuffer getPersonBuffer() {
			return buffer;
		}
	}
}
