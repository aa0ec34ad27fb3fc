/*
 * Groups a fixed number of Field objects, added in order through addField, and runs set-wide
 * operations on them: highlighting, conflict marking through isConsistent, and three hints that
 * only add exclusions. highlight, downlight and clearConflict touch only the fields added so far,
 * while hint, the survivor hints and isConsistent index all fieldsPerSet slots and need every slot
 * filled. The hints use userExclude and excludeAllBut, which do not set the fields' repaint flag.
 */
package com.qualedex.vampire;

public class FieldSet {

    Field[] content;

    /**
     * Capacity; numberOfFieldsContained counts the fields added so far.
     */
    int fieldsPerSet;
    private int numberOfFieldsContained;

    public void highlight() {
        for (int i = 0; i < this.numberOfFieldsContained; i++) {
            this.content[i].highlight();
        }
    }

    public void downlight() {
        for (int i = 0; i < this.numberOfFieldsContained; i++) {
            this.content[i].downlight();
        }
    }

    public void clearConflict() {
        for (int i = 0; i < numberOfFieldsContained; i++) {
            content[i].clearConflict();
        }
    }

    public void clearSet() {
        for (int i = 0; i < fieldsPerSet; i++) {
            this.content[i] = null;
        }
    }

    public void hint () {
        // Removes each set field's value from every empty field in the set. Example: set values 3
        // and 7 become excluded in all the empty fields.
        for (int i = 0; i < fieldsPerSet; i++) {
            if (this.content[i].isSet()) {
                for (int j = 0; j < fieldsPerSet; j++) {
                    if (!this.content[j].isSet()) {
                        this.content[j].userExclude(this.content[i].getContent());
                    }
                }
            }
        }
    }
// Tupel stuff here ! #######################################################################################
// ##########################################################################################################

    public void soleSurvivorHint() {
        // For each empty field, takes the values below numberOfFieldsContained that stay open
        // there and in no other empty field; if exactly one such value exists, every other value
        // is excluded in that field. A second such value keeps proceed false.
        for (int i = 0; i < fieldsPerSet; i++) {
            if (!content[i].isSet()) {
                boolean proceed = false;
                int sole = -1;
                int candidate;
                for (int j = 0; j < this.numberOfFieldsContained; j++) {
                    if (!content[i].isUserExcluded(j)) {
                        candidate = j;
                        for (int k = 0; k< this.fieldsPerSet; k++) {
                            if (i != k) {
                                if (!content[k].isUserExcluded(j) && !content[k].isSet()) {
                                    candidate = -1;
                                }
                            }
                        }
                        if (candidate > -1) {
                            if (sole == -1) {
                                sole = candidate;
                                proceed = true;
                            } else {
                                proceed = false;
                            }
                        }
                    }
                }

                if (proceed) {
                    for (int j = 0; j < this.numberOfFieldsContained; j++) {
                        if (j != sole) {
                            content[i].userExclude(j);
                        }
                    }
                }
            }
        }
    }

    /**
     * For each empty field, scores each of its tuples by summing isTupelPossible over the empty
     * fields, and any partial overlap makes the score -1. A score equal to the tuple size means
     * exactly that many fields hold all the tuple values and no other empty field holds any of
     * them, so those fields are reduced to the tuple. Example: only A and B keep 2 and 5 open, so
     * {2,5} scores 2. It stops after the first field that yields a match and returns true even if
     * nothing changed.
     */
    public boolean tupelSurvivorHint(int cardinality) {
        int[] score;
        Tupel sole;
        TupelList possibleTupels;
        boolean isSole;
        boolean ret = false;
        // The number of tuples for any one field must not exceed MAXIMUM_TUPELS.
        score = new int[GameConstants.MAXIMUM_TUPELS];

        sole = new Tupel();
        isSole = false;
        for (int i = 0; i < fieldsPerSet && !isSole; i++) {
            if (!content[i].isSet()) {
                possibleTupels = content[i].getPossibleTupels(cardinality, 0);
                for (int j = 0; j < possibleTupels.getNumberOfElements(); j++) {
                    score[j] = 0;
                    for (int k = 0; k < fieldsPerSet && score[j] != -1; k++) {
                        if (!content[k].isSet()) {
                            int possibility = content[k].isTupelPossible(possibleTupels.elements[j]);
                            if (possibility != -1 && score[j] != -1) {
                                score[j] = score[j] + possibility;
                            } else {
                                score[j] = -1;
                            }
                        }
                    }
                }

                for (int j = 0; j < possibleTupels.getNumberOfElements(); j++) {
                    if (possibleTupels.elements[j].getCardinality() == score[j]) {
                        sole = possibleTupels.elements[j];
                        isSole = true;
                    }
                }

                if (isSole) {
                    for (int j = 0; j < fieldsPerSet; j++) {
                        if (content[j].isTupelPossible(sole) == 1) {
                            content[j].excludeAllBut(sole);
                        }
                    }
                    ret = true;
                }
            }
        }
        return ret;
    }
// ##########################################################################################################
    public boolean isConsistent(boolean markInconsistencies, boolean unfilledIsBad) {
        // ids maps a value to the first field holding it, so values must be below fieldsPerSet. A
        // duplicate returns false and, when marking, flags both fields; empty fields count only
        // when unfilledIsBad. Existing conflict flags are never cleared here.
        boolean ret = true;
        int[] ids = new int[fieldsPerSet];

        for (int i = 0; i < fieldsPerSet; i++) {
            ids[i] = -1;
        }

        for (int i = 0; i < fieldsPerSet; i++) {
            if (!content[i].isSet()) {
                if (unfilledIsBad) {
                    ret = false;
                    if (markInconsistencies) {
                        content[i].setConflict();
                    }
                }
            } else {
                if (ids[content[i].getContent()] == -1) {
                    ids[content[i].getContent()] = i;
                } else {
                    ret = false;
                    if (markInconsistencies) {
                        content[i].setConflict();
                    }
                    if (markInconsistencies) {
                        content[ids[content[i].getContent()]].setConflict();
                    }
                }
            }
        }
        return ret;
    }

    public void addField(Field f) {
        // Adding more than fieldsPerSet fields throws ArrayIndexOutOfBoundsException.
        content[numberOfFieldsContained] = f;
        numberOfFieldsContained++;
    }

    public FieldSet (int n) {
        super();
        fieldsPerSet = n;
        content = new Field[n];
        numberOfFieldsContained = 0;
        clearSet();
    }
}
