/*
 * Models one cell of a square puzzle grid. It holds a value in content (-1 when empty), a
 * per-value userExcluded mark array, a preset lock that fill, clear and reset respect, and
 * highlight and conflict flags. Each mutator that changes appearance sets wasChanged, and draw
 * repaints only when that flag is set or the call is forced, then clears it. setDrawField must run
 * before drawing because it computes the pixel rectangle that every drawing method uses. The tupel
 * methods enumerate and test groups of candidate values for the hints in FieldSet, and the string
 * methods encode the value, lock and marks as text.
 */
package com.qualedex.vampire;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Field {

    /**
     * Drawing resources handed unchanged to fields made by copy(), so paint settings left by one
     * draw are seen by the next; baseDraw and fillRect set each color, alpha, stroke, text size
     * and shader before they use it.
     */
    private GraphicsConstants gc;
    /**
     * Scratch text for the number baseDraw is currently drawing.
     */
    private String currentString = "?";
    private int maxValue;
    /**
     * One flag per value, indexed by value from 0 to maxValue-1; set entries are drawn as small
     * numbers in an empty field.
     */
    private boolean[] userExcluded;
    private int xCoordinate, yCoordinate;
    private boolean editMode;

    /**
     * -1 means empty; otherwise a value below maxValue.
     */
    private int content;

    /**
     * Grid dimension: a container holds (type+1)*(type+1) fields across, and an empty field shows
     * a (type+1) by (type+1) grid of marks.
     */
    private int type;

    private boolean isHighlighted;

    private boolean isPreSet;

    private boolean conflicts;

    /**
     * Starts true so the first draw call paints the field.
     */
    private boolean wasChanged = true;

    /**
     * Reused by every baseDraw call instead of being allocated per draw.
     */
    Rect sourceRect;
    Rect destRect;


    private int fieldStartX, fieldStartY, fieldSizeX, fieldSizeY;

    private Paint.FontMetrics fontMetrics;

    /**
     * Loop state of baseDraw's mark grid, kept as fields; currentCount is the value index of the
     * cell being drawn.
     */
    int currentCount;
    int rowIndex;
    int columnIndex;

    /**
     * Copies state into this existing field, reusing its own arrays; the loop runs to the copied
     * maxValue, so this.userExcluded must be at least that long. gc and the rects are not copied,
     * and the result is left unhighlighted, conflict-free and dirty.
     */
    public void copy (Field f) {
        this.xCoordinate = f.xCoordinate;
        this.yCoordinate = f.yCoordinate;
        this.fieldStartX = f.fieldStartX;
        this.fieldStartY = f.fieldStartY;
        this.fieldSizeX = f.fieldSizeX;
        this.fieldSizeY = f.fieldSizeY;
        this.editMode = f.editMode;
        this.content = f.content;
        this.maxValue = f.maxValue;
        this.type = f.type;
        for (int i = 0; i < this.maxValue; i++) {
            this.userExcluded[i] = f.userExcluded[i];
        }
        this.isHighlighted = false;
        this.isPreSet = f.isPreSet;
        this.conflicts = false;
        this.wasChanged = true;
    }

    /**
     * Returns a new field with the same gc; the constructor's reset runs first and the assignments
     * below then overwrite what it cleared.
     */
    public Field copy() {
        Field retField = new Field(this.xCoordinate, this.yCoordinate, this.maxValue, this.type, this.gc);
        retField.xCoordinate = this.xCoordinate;
        retField.yCoordinate = this.yCoordinate;
        retField.fieldStartX = this.fieldStartX;
        retField.fieldStartY = this.fieldStartY;
        retField.fieldSizeX = this.fieldSizeX;
        retField.fieldSizeY = this.fieldSizeY;
        retField.editMode = this.editMode;
        retField.content = this.content;
        retField.maxValue = this.maxValue;
        retField.type = this.type;
        for (int i = 0; i < this.maxValue; i++) {
            retField.userExcluded[i] = this.userExcluded[i];
        }
        retField.isHighlighted = false;
        retField.isPreSet = this.isPreSet;
        retField.conflicts = false;
        retField.wasChanged = true;

        return retField;

    }

    public void invalidate() {
        this.wasChanged = true;
    }
    public boolean isSet() {
        return content != -1;
    }

    public boolean isPreSet() {
        return this.isPreSet;
    }

    /**
     * True when at least one value is not excluded; the loop stops at the first open value, and it
     * returns false when maxValue is 0.
     */
    public boolean isPossible () {
        boolean ret = false;

        for (int i = 0; i < maxValue && !ret; i++) {
            ret = !userExcluded[i];
        }

        return ret;
    }
    public void toggleUserExclusion(int number) {
        // Out-of-range numbers and preset fields are ignored, which is why excludesFromString
        // leaves preset fields with no marks.
        if (number < this.maxValue && !this.isPreSet && number >= 0) {
            this.userExcluded[number] = !this.userExcluded[number];
            this.wasChanged = true;
        }
    }

    /**
     * reset runs while isPreSet still has its default false, so it empties content, marks,
     * highlight and conflict; the draw rectangle stays zero-sized until setDrawField.
     */
    public Field(int x, int y, int maxValue, int type, GraphicsConstants gc) {
        this.gc = gc;
        this.maxValue = maxValue;
        this.type = type;
        this.userExcluded = new boolean[maxValue];

        this.xCoordinate = x;
        this.yCoordinate = y;

        this.reset();

        this.fieldStartX = 0;
        this.fieldStartY = 0;
        this.fieldSizeX = 0;
        this.fieldSizeY = 0;

        sourceRect = new Rect();
        destRect = new Rect();

    }

    // get methods
    public int getMaxValue() { return this.maxValue; }

    // set methods

    public void highlight() {
        // Only sets flags; the yellow tint appears on the next draw.
        this.isHighlighted = true;
        this.wasChanged = true;
    }

    public void downlight() {
        this.isHighlighted = false;
        this.wasChanged = true;
    }

    /**
     * Sets the value and locks it against fill, clear and reset; a number not below maxValue is
     * ignored and does not lock.
     */
    public void preset(int number) {
        if (number < this.maxValue) {
            this.content = number;
            this.isPreSet = true;
            this.wasChanged = true;
        }
    }

    /**
     * Has no effect on preset fields; fill(-1) empties the field, which fromString relies on for
     * "0". The conflict flag is left as it was.
     */
    public void fill(int number) {
        if (!this.isPreSet) {
            if (number < this.maxValue) {
                this.content = number;
                this.wasChanged = true;
            }
        }
    }


    /**
     * The conflict flag is cleared and a repaint requested even on preset fields, whose content
     * stays.
     */
    public void clear() {
        if (!this.isPreSet) {
            this.content = -1;
        }
        this.clearConflict();
        this.wasChanged = true;
    }

    // get methods
    public int getContent() {
        return this.content;
    }

    // set methods
    public void setConflict() {
        this.conflicts = true;
        this.wasChanged = true;
    }

    public boolean hasConflict() {
        return this.conflicts;
    }

    public void clearConflict() {
        this.conflicts = false;
        this.wasChanged = true;
    }


    public void clearUserExclude() {
        for (int i = 0; i < this.maxValue; i++) {
            this.userExcluded[i] = false;
        }
        this.wasChanged = true;
    }

    public void invertUserExclude() {
        for (int i = 0; i < this.maxValue; i++) {
            this.userExcluded[i] = !(this.userExcluded[i]);
        }
        this.wasChanged = true;
    }

    public boolean setIfPossible() {
        // Fills the field only when exactly one value is still open. Example with maxValue 4 and
        // marks [true,false,true,true]: val becomes 1, count stays 0, so fill(1) runs and true is
        // returned; with two open values count reaches 1, and with none val stays -1, both giving
        // false.
        boolean ret = false; // init ret with false
        if (!this.isSet()) {
            int count = 0;
            int val = -1;

            for (int i = 0; i < this.maxValue; i++) {
                if (!this.userExcluded[i]) {
                    if (val == -1) {
                        val = i;
                    } else {
                        count++;
                    }
                }
            }

            if (val != -1) {
                ret = (count == 0);
            } else {
                ret = false;
            }

            if (ret) {
                this.fill(val);
            }
        }
        return ret;
    }

    public void userExclude(int number) {
        // Unlike toggleUserExclusion this checks neither range nor lock and does not set
        // wasChanged; a repaint needs invalidate() or draw(canvas, true).
        this.userExcluded[number] = true;
    }

    public boolean anyUserExcludeSet() {
        // Scans every value without stopping early.
        boolean ret = false;
        for (int i = 0; i < this.maxValue; i++) {
            if (ret || this.isUserExcluded(i)) {
                ret = true;
            }
        }
        return ret;
    }

    public boolean isUserExcluded(int number) {
        if (number >= 0 && number < this.maxValue) {
            return this.userExcluded[number];
        } else return false;
    }

    public String excludesToString() {
        // "+" means no marks; otherwise one character per value. Example: maxValue 4 with only
        // value 2 excluded gives "0010".
        String strEx = "";
        if (!this.anyUserExcludeSet()) {
            strEx = "+";
        } else {
            for (int i = 0; i < this.maxValue; i++) {
                if (this.isUserExcluded(i)) {
                    strEx = strEx + "1";
                } else {
                    strEx = strEx + "0";
                }
            }
        }
        return strEx;
    }

    public void excludesFromString(String strEx) {
        // Clears all marks first, so a string of the wrong length, including "+" (its character is
        // never '1'), leaves the field with no marks.
        this.clearUserExclude();
        if (strEx.length() == this.maxValue) {
            for (int i = 0; i < this.maxValue; i++) {
                if (strEx.charAt(i) == '1') {
                    this.toggleUserExclusion(i);
                }
            }
        }
    }

    public String toString() {
        // Preset values 0 to 15 map to "a" to "p", other set values to "A" to "P"; empty or any
        // other content gives "0". Example: content 2 gives "c" when preset, "C" otherwise.
        String ret;
        if (this.isPreSet) {
            if (this.getContent() == 0) {
                ret = "a";
            } else if (this.getContent() == 1) {
                ret = "b";
            } else if (this.getContent() == 2) {
                ret = "c";
            } else if (this.getContent() == 3) {
                ret = "d";
            } else if (this.getContent() == 4) {
                ret = "e";
            } else if (this.getContent() == 5) {
                ret = "f";
            } else if (this.getContent() == 6) {
                ret = "g";
            } else if (this.getContent() == 7) {
                ret = "h";
            } else if (this.getContent() == 8) {
                ret = "i";
            } else if (this.getContent() == 9) {
                ret = "j";
            } else if (this.getContent() == 10) {
                ret = "k";
            } else if (this.getContent() == 11) {
                ret = "l";
            } else if (this.getContent() == 12) {
                ret = "m";
            } else if (this.getContent() == 13) {
                ret = "n";
            } else if (this.getContent() == 14) {
                ret = "o";
            } else if (this.getContent() == 15) {
                ret = "p";
            } else {
                ret = "0";
            }
        } else {
            if (this.getContent() == 0) {
                ret = "A";
            } else if (this.getContent() == 1) {
                ret = "B";
            } else if (this.getContent() == 2) {
                ret = "C";
            } else if (this.getContent() == 3) {
                ret = "D";
            } else if (this.getContent() == 4) {
                ret = "E";
            } else if (this.getContent() == 5) {
                ret = "F";
            } else if (this.getContent() == 6) {
                ret = "G";
            } else if (this.getContent() == 7) {
                ret = "H";
            } else if (this.getContent() == 8) {
                ret = "I";
            } else if (this.getContent() == 9) {
                ret = "J";
            } else if (this.getContent() == 10) {
                ret = "K";
            } else if (this.getContent() == 11) {
                ret = "L";
            } else if (this.getContent() == 12) {
                ret = "M";
            } else if (this.getContent() == 13) {
                ret = "N";
            } else if (this.getContent() == 14) {
                ret = "O";
            } else if (this.getContent() == 15) {
                ret = "P";
            } else {
                ret = "0";
            }
        }
        return ret;
    }

    public boolean fromString (String str) {
        // Inverse of toString for a single character; it returns true whenever the character is
        // recognized, even when preset or fill then ignores it because the value is not below
        // maxValue or the field is locked. "0" empties a non-preset field and leaves a preset one
        // unchanged.
        boolean ret = false;
        // -2 marks an unrecognized string, -1 the empty value "0".
        int number = -2;

        if (str.length() == 1) {
            if (str.equals("0")) {
                number = -1;
            } else if (str.equals("A") || str.equals("a")) {
                number = 0;
            } else if (str.equals("B") || str.equals("b")) {
                number = 1;
            } else if (str.equals("C") || str.equals("c")) {
                number = 2;
            } else if (str.equals("D") || str.equals("d")) {
                number = 3;
            } else if (str.equals("E") || str.equals("e")) {
                number = 4;
            } else if (str.equals("F") || str.equals("f")) {
                number = 5;
            } else if (str.equals("G") || str.equals("g")) {
                number = 6;
            } else if (str.equals("H") || str.equals("h")) {
                number = 7;
            } else if (str.equals("I") || str.equals("i")) {
                number = 8;
            } else if (str.equals("J") || str.equals("j")) {
                number = 9;
            } else if (str.equals("K") || str.equals("k")) {
                number = 10;
            } else if (str.equals("L") || str.equals("l")) {
                number = 11;
            } else if (str.equals("M") || str.equals("m")) {
                number = 12;
            } else if (str.equals("N") || str.equals("n")) {
                number = 13;
            } else if (str.equals("O") || str.equals("o")) {
                number = 14;
            } else if (str.equals("P") || str.equals("p")) {
                number = 15;
            }
        }

        if (number != -2){
            if (number != -1) {

                // A lowercase letter means the value is a locked preset.
                if (    str.equals("a") || str.equals("b") || str.equals("c") || str.equals("d") || str.equals("e") ||
                        str.equals("f") || str.equals("g") || str.equals("h") || str.equals("i") || str.equals("j") ||
                        str.equals("k") || str.equals("l") || str.equals("m") || str.equals("n") || str.equals("o") ||
                        str.equals("p")) {
                    this.preset(number);
                } else {
                    this.fill(number);
                }
            } else {
                this.fill(number);
            }
            ret = true;
        }

        return ret;
    }

    public String getFieldString () {
        return GameConstants.intToFieldString(this.content);
    }

    public void reset() {
        // Preset fields are left completely untouched, including their marks, highlight and
        // conflict.
        if (!this.isPreSet) {
            this.content = -1;
            this.clearUserExclude();
            this.downlight();
            this.clearConflict();
            this.wasChanged = true;
        }
    }

    public void wipe() {
        // Drops the lock first so that reset applies to preset fields too.
        this.isPreSet = false;
        this.reset();
    }
// Tupel stuff here! ########################################################################################
// ##########################################################################################################
    public int isTupelPossible(Tupel tupel) {
        // Returns 0 for a set field. For an empty field it returns 1 when every tuple value is
        // open, 0 when every one is excluded, -1 when they are mixed (no branch leaves -1), and -2
        // only for an empty tuple. Example with 2 and 5 open and 7 excluded: {2,5} gives 1, {7}
        // gives 0, {2,7} gives -1.
        int ret = 0;
        boolean isSet = this.isSet();
        if (!isSet) {
            ret = -2;
            for (int i = 0; i < tupel.getCardinality(); i++) {
                if (this.userExcluded[tupel.elements[i]]) {
                    if (ret == -2 || ret == 0) {
                        ret = 0;
                    } else if (ret == 1) {
                        ret = -1;
                    }
                } else {
                    if (ret == -2 || ret == 1) {
                        ret = 1;
                    } else if (ret == 0) {
                        ret = -1;
                    }
                }
            }
        }
        return ret;
    }
    public void excludeAllBut(Tupel tupel) {
        // Leaves only the tuple's values open; it ignores the preset lock and does not set
        // wasChanged.
        for (int i = 0; i < maxValue; i++) {
            userExcluded[i] = true;
        }
        for (int i = 0; i < tupel.getCardinality(); i++) {
            userExcluded[tupel.elements[i]] = false;
        }
    }
    public TupelList getPossibleTupels(int cardinality, int beginningWith) {
        // Recursively builds every subset of open values at or above beginningWith with size 1 to
        // cardinality, each exactly once: for each open i, i is added to the subsets built from
        // values above i, plus {i} alone. Example with 1, 3 and 4 open and cardinality 2: {3,1},
        // {4,1}, {1}, {4,3}, {3}, {4}. A set field or cardinality 0 gives an empty list.
        TupelList ret = new TupelList();
        if (cardinality > 0 && !(this.isSet())) {
            for (int i = beginningWith; i < this.maxValue; i++) {
                if (!isUserExcluded(i)) {
                    TupelList rest = getPossibleTupels(cardinality-1, i+1);
                    for (int j = 0; j < rest.getNumberOfElements(); j++) {
                        rest.elements[j].addValue(i);
                        ret.addTupel(rest.elements[j]);
                    }
                    Tupel newElement = new Tupel();
                    newElement.addValue(i);
                    ret.addTupel(newElement);
                }
            }
        }

        return ret;
    }
// ##########################################################################################################

    // Graphics
    // -------------------------------------------------------------------------------------------------- //

    public void setDrawField(int containerSizeX, int containerSizeY, int startX, int startY) {
        // Each field gets container/(type+1)^2 pixels with integer division, and leftover pixels
        // stay unused. Example: type 2 and container width 905 give 9 fields 100 wide, and
        // xCoordinate 4 starts at startX+400.
        this.fieldStartX = startX + (this.xCoordinate * (containerSizeX/((this.type+1)*(this.type+1))));
        this.fieldStartY = startY + (this.yCoordinate * (containerSizeY/((this.type+1)*(this.type+1))));
        this.fieldSizeX = containerSizeX/((this.type+1)*(this.type+1));
        this.fieldSizeY = containerSizeY/((this.type+1)*(this.type+1));
    }

    private void fillRect(Canvas canvas, int left, int top, int right, int bottom, int strokeWidth, boolean inset) {
        // Fills with the current content paint, then outlines at alpha 80 with the given stroke;
        // inset pulls the outline in by one stroke width on each side.
        canvas.drawRect(left, top, right, bottom, this.gc.fieldContentPaint);
        this.gc.fieldBorderPaint.setAlpha(80);
        this.gc.fieldBorderPaint.setStrokeWidth(strokeWidth);
        if (inset) {
            canvas.drawRect(left + strokeWidth, top + strokeWidth, right - strokeWidth, bottom - strokeWidth, this.gc.fieldBorderPaint);
        } else {
            canvas.drawRect(left, top, right, bottom, this.gc.fieldBorderPaint);
        }
    }


    private void baseDraw(Canvas canvas) {

        // draw background
        this.destRect.set(this.fieldStartX, this.fieldStartY, this.fieldStartX + this.fieldSizeX, this.fieldStartY + this.fieldSizeY);
        // The source is shifted up by the title bitmap's height, so the playfield bitmap is taken
        // as beginning that far below the canvas top.
        this.sourceRect.set(this.fieldStartX, this.fieldStartY - this.gc.titleBackground.getHeight(), this.fieldStartX + this.fieldSizeX, this.fieldStartY + this.fieldSizeY - this.gc.titleBackground.getHeight());
        canvas.drawBitmap(this.gc.playfieldBackground, sourceRect, this.destRect, this.gc.cPaint);



        // select colors based on conflict and highlighting

        if (this.conflicts) {
            // Conflict wins over highlight and is drawn fully opaque.
            this.gc.fieldContentPaint.setColor(Color.RED);
            this.gc.fieldContentPaint.setAlpha(255);
        } else if (this.isHighlighted) {
            this.gc.fieldContentPaint.setColor(Color.YELLOW);
            this.gc.fieldContentPaint.setAlpha(60);
        } else {
            this.gc.fieldContentPaint.setColor(Color.WHITE);
            this.gc.fieldContentPaint.setAlpha(60);
        }

        this.fillRect(canvas, fieldStartX, fieldStartY, fieldStartX + this.fieldSizeX, fieldStartY + this.fieldSizeY, 3, false);

        // A set field shows its value at full cell height in black when preset and blue otherwise.
        if (this.content > -1) {
            this.currentString = GameConstants.intToFieldString(this.content);

            this.gc.fieldTextPaint.setTypeface(this.gc.FONT_SMALLMONO);
            this.gc.fieldTextPaint.setTextSize(this.fieldSizeY);

            fontMetrics = this.gc.fieldTextPaint.getFontMetrics();

            if (this.isPreSet) {
                this.gc.fieldTextPaint.setShader(this.gc.blackTextShader);
            } else {
                this.gc.fieldTextPaint.setShader(this.gc.blueTextShader);
            }

            // Centers horizontally using the measured width; ascent is negative, so subtracting
            // ascent plus descent centers the glyph box vertically.
            canvas.drawText(this.currentString, this.fieldStartX + (this.fieldSizeX - this.gc.fieldTextPaint.measureText(this.currentString))/2f, this.fieldStartY + ((this.fieldSizeY - (fontMetrics.ascent + fontMetrics.descent)) / 2), this.gc.fieldTextPaint);
        } else {
            // An empty field draws its marks as a (type+1) by (type+1) grid in row-major order, so
            // cell (row, column) stands for value row*(type+1)+column; this indexes userExcluded
            // up to (type+1)^2-1.
            currentCount = 0;

            // initialize shader
            this.gc.fieldTextPaint.setShader(this.gc.blueTextShader);

            for (rowIndex = 0; rowIndex <= this.type; rowIndex++) {
                for (columnIndex = 0; columnIndex <= type; columnIndex++) {
                    // The blue cell with white text is used only when type is 3; for other types
                    // excluded cells stay white with blue text.
                    if (this.type == 3 && this.userExcluded[currentCount]) {
                        this.gc.fieldContentPaint.setColor(Color.BLUE);
                        this.gc.fieldTextPaint.setShader(this.gc.whiteTextShader);
                    } else {
                        this.gc.fieldContentPaint.setColor(Color.WHITE);
                        this.gc.fieldTextPaint.setShader(this.gc.blueTextShader);
                    }
                    this.gc.fieldContentPaint.setAlpha(60);

                    this.fillRect(canvas,
                            fieldStartX + columnIndex*(this.fieldSizeX/(type+1)),
                            fieldStartY + rowIndex*(this.fieldSizeY/(type+1)),
                            fieldStartX + columnIndex*(this.fieldSizeX/(type+1)) + this.fieldSizeX/(type+1),
                            fieldStartY + rowIndex*(this.fieldSizeY/(type+1)) + this.fieldSizeY/(type+1),
                            1,
                            false);

                    // Text is skipped when two thirds of a mark cell's height is 5 pixels or less.
                    // Example: fieldSizeY 60 and type 2 give cells 20 high and text size 13, which
                    // is drawn; fieldSizeY 24 and type 3 give 4, which is skipped.
                    if (this.userExcluded[currentCount] && (this.fieldSizeY/(this.type+1))*2/3 > 5)  {
                        this.currentString = GameConstants.intToFieldString(currentCount);

                        this.gc.fieldTextPaint.setTypeface(this.gc.FONT_SMALLMONO);
                        this.gc.fieldTextPaint.setTextSize((this.fieldSizeY/(this.type+1))*2/3);

                        fontMetrics = this.gc.fieldTextPaint.getFontMetrics();

                        canvas.drawText(
                                this.currentString,
                                this.fieldStartX + columnIndex*(this.fieldSizeX/(this.type+1)) + ((this.fieldSizeX/(this.type+1)) - this.gc.fieldTextPaint.measureText(this.currentString))/2f,
                                this.fieldStartY + rowIndex*(this.fieldSizeY/(this.type+1)) + (((this.fieldSizeY/(this.type+1)) - (fontMetrics.ascent + fontMetrics.descent)) / 2),
                                this.gc.fieldTextPaint
                        );
                    }
                    currentCount++;
                }
            }
        }

        // Outer border drawn last over everything, with stroke scaled by strokeMultiplier.
        this.gc.fieldBorderPaint.setAlpha(120);
        this.gc.fieldBorderPaint.setStrokeWidth(gc.strokeMultiplier*1);

        canvas.drawRect(this.fieldStartX, this.fieldStartY, this.fieldStartX + this.fieldSizeX, this.fieldStartY + this.fieldSizeY, this.gc.fieldBorderPaint);
    }

    /**
     * Returns whether anything was drawn, so callers can tell if the canvas changed.
     */
    public boolean draw(Canvas canvas, boolean force) {
        boolean ret = false;

        if (wasChanged || force) {
            this.baseDraw(canvas);
            ret = true;
            wasChanged = false;
        }

        return ret;
    }
    // -------------------------------------------------------------------------------------------------- //

    public void drawHalo(Canvas canvas) {
        // Outlines the field with the highlight border paint; it does not touch wasChanged.
        canvas.drawRect(this.fieldStartX, this.fieldStartY, this.fieldStartX + this.fieldSizeX, this.fieldStartY + this.fieldSizeY, this.gc.highlightBorderPaint);
    }

    public void drawMark(Canvas canvas) {
        // Same outline with the mark border paint.
        canvas.drawRect(this.fieldStartX, this.fieldStartY, this.fieldStartX + this.fieldSizeX, this.fieldStartY + this.fieldSizeY, this.gc.markBorderPaint);
    }

}
