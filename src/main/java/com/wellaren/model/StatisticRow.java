/*
 * Pairs a label with its value, both held as strings.
 */
package com.wellaren.model;

public final class StatisticRow {
	public String label;
	public String value;
}
