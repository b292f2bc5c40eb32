package com.dorviria.mal.util;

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
	 * An ArrayAdapter shows toString, so the spinner shows the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
