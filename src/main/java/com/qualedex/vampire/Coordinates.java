package com.qualedex.vampire;

/**
 * An x/y cell position on the playfield, kept in preallocated List slots. A cleared pair holds -1
 * in both coordinates.
 */
public class Coordinates {
	private int x = -1;
	private int y = -1;

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void clear() {
		x = -1;
		y = -1;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
