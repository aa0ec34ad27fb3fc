/*
 * Stores int values in a fixed array of 16 slots with a count; addValue writes at the count and
 * advances it, and clear fills every slot with -1 and resets the count.
 */
package com.qualedex.vampire;

public class Tupel {
	private final int MAX_ELEMENTS = 16;
	
	int[] elements;
	
	private int	cardinality;
	
	public Tupel() {
		elements = new int[MAX_ELEMENTS];
		cardinality = 0;
	}
	
	public void clear() {
		for (int i = 0; i < MAX_ELEMENTS; i++)
			elements[i] = -1;
		cardinality = 0;
	}
	
	public void addValue(int value) {
		elements[cardinality++] = value;
	}
	
	public int getCardinality() { return cardinality; }
	
}
