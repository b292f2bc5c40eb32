/*
 * Pairs a displayed name with a stored value for spinners, and grows a year list on demand.
 */
package com.dorviria.mal.util;

import android.widget.ArrayAdapter;

/**
 * One spinner entry: the name it shows and the value that is saved.
 */
public class SpinnerValue {
	private String name;
	private String value;

	public SpinnerValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Adds older years to a year list, which holds a placeholder and then this year and the years
	 * before it, newest first, until the list has an entry at position.
	 */
	public static void addOlderYears(ArrayAdapter<SpinnerValue> years, int thisYear, int position) {
		// Does nothing when the list already has an entry at position; a negative position adds
		// nothing.
		while (years.getCount() <= position) {
			// Position p holds thisYear - p + 1: after the placeholder at 0, a count of 1 adds
			// thisYear, and a count of 2 adds thisYear - 1.
			int older = thisYear - years.getCount() + 1;
			years.add(new SpinnerValue(String.valueOf(older), String.valueOf(older)));
		}
	}

	/**
	 * An ArrayAdapter shows toString, so the spinner shows the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
