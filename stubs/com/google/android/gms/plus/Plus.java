/*
 * Stand-in for the Google Play services Plus entry point, for running PenArt under Robolectric.
 * A test or trial puts the signed-in account with setAccount (no account: connections fail) and
 * the people in the user's circles with setPeople.
 */
package com.google.android.gms.plus;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public class Plus {
	public static final People PeopleApi = new People();

	private static volatile Person account = null;
	private static volatile List<Person> people = new ArrayList<Person>();

	public static void setAccount(Person person) {
		account = person;
	}

	public static Person getAccount() {
		return account;
	}

	public static void setPeople(List<Person> list) {
		people = new ArrayList<Person>(list);
	}

	public static List<Person> getPeople() {
		return people;
	}
}
