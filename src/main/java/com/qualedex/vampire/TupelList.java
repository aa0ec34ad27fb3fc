/*
 * Holds Tupel references in a fixed array of 3360 slots, appended in order with a count. clearList
 * resets the count and clears each stored Tupel in place, so the objects stay in their slots.
 */
package com.qualedex.vampire;

public class TupelList {
	private final int MAX_ELEMENTS = 3360;
	
	Tupel[] elements;

	private int numberOfElements;
	
	public TupelList() {
		numberOfElements = 0;
		elements = new Tupel[MAX_ELEMENTS];
		for (int i = 0; i < MAX_ELEMENTS; i++)
			elements[i] = null;
	}
	
	public void clearList() {
		numberOfElements = 0;
		for (int i = 0; i < MAX_ELEMENTS; i++)
			if (elements[i] != null) elements[i].clear();
	}
	
	public void addTupel(Tupel tupel) {
		elements[numberOfElements] = tupel;
		numberOfElements++;
	}

	public int getNumberOfElements() {
		return numberOfElements;
	}
}
