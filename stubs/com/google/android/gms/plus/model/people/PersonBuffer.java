/*
 * Stand-in for the Google Play services PersonBuffer, for running PenArt under Robolectric: a list
 * of people.
 */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {
	private final List<Person> people;

	public PersonBuffer(List<Person> people) {
		this.people = new ArrayList<Person>(people);
	}

	public int getCount() {
		return people.size();
	}

	public Person get(int index) {
		return people.get(index);
	}

	public void close() {
		people.clear();
	}
}
