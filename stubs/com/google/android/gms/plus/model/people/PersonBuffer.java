/*
 * Stand-in for the Google Play services PersonBuffer, for running PenArt under Robolectric: a list
 * of people. Obfuscated names: a() is the count, b(i) the person at i, b() releases the buffer.
 */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {
	private final List<Person> people;

	public PersonBuffer(List<Person> people) {
		this.people = new ArrayList<Person>(people);
	}

	public int a() {
		return people.size();
	}

	public Person b(int index) {
		return people.get(index);
	}

	public void b() {
		people.clear();
	}
}
