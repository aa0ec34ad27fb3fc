/*
 * Holds a fixed pool of 256 preallocated Coordinates that are filled in order and can be shuffled
 * in place. addCoordinates writes into the next slot with set, so the stored objects are reused
 * and not replaced.
 */
package com.qualedex.vampire;

import java.util.Random;

public class List {
    private final int MAX_ELEMENTS = 256;
    Coordinates[] elements;
    private final Random random = new Random();
    private int numberOfElements = 0;

    public List() {
        elements = new Coordinates[MAX_ELEMENTS];
        for (int index = 0; index < MAX_ELEMENTS; index++) {
            elements[index] = new Coordinates();
        }
    }

    public void clearList() {
        numberOfElements = 0;
        for (int index = 1; index < MAX_ELEMENTS; index++) {
            elements[index].clear();
        }
    }

    public void addCoordinates(int x, int y) {
        elements[numberOfElements].set(x, y);
        numberOfElements++;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    /**
     * Makes five times the element count of random swaps, each between two different indices. With
     * 4 elements that is 20 swaps.
     */
    public void shuffleList() {
        // two distinct indices are needed for a swap
        if (numberOfElements < 2) {
            return;
        }
        Coordinates temp = new Coordinates();
        int index0 = 0;
        int index1 = 0;

        for (int index = 0; index < numberOfElements * 5; index++) {
            // The remainder lies between -(n-1) and n-1, so its absolute value is a valid index
            // from 0 to n-1.
            index0 = Math.abs(random.nextInt() % numberOfElements);
            index1 = index0;
            while (index1 == index0) {
                index1 = Math.abs(random.nextInt() % numberOfElements);
            }
            // Values are copied through temp, so each slot keeps its own Coordinates object.
            temp.set(elements[index0].getX(), elements[index0].getY());
            elements[index0].set(elements[index1].getX(), elements[index1].getY());
            elements[index1].set(temp.getX(), temp.getY());
        }
    }
}
