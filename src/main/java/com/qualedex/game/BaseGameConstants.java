/*
 * Holds static settings and state shared across the game, and packs values into fixed-width text
 * so several can be joined in one string and read back by offset. Writers pad ints to INT_DIGITS,
 * longs to LONG_DIGITS and floats to FLOAT_DIGITS characters, and booleans become one "T" or "F".
 * Each reader takes the same width from a given index and returns the caller's default on null,
 * short or unparsable text. The time formatters turn milliseconds into zero-padded clock strings
 * capped at their widest value.
 */
package com.qualedex.game;

public class BaseGameConstants {

    //////////////////////////////////////////////////////////////////////
    // Packaging Constants
    //////////////////////////////////////////////////////////////////////

    // debug flag, if set true :: logs appear in Log
    public static boolean SHOW_LOG = true;
    // Log TAG
    public static String LOG_NAME = "QUALEDEX BASE CLASS";
    public static boolean IS_LOCKED = true;

    //////////////////////////////////////////////////////////////////////
    // Game Constants
    //////////////////////////////////////////////////////////////////////

    public static final int INITIAL = -1;
    public static final String GAME_NAME = "QUALEDEX GAME";

    public static int desiredGameStatus;
    public static final int IN_INTRO = 2;
    public static final int IN_GAME = 3;
    /**
     * The activity's BACK handling compares gameStatus with IN_GAME and IN_INTRO; being static,
     * one value is shared by the whole process.
     */
    public static int gameStatus;

    // Game constants
    public static int rateCounter = 0;
    /**
     * The activity saves this with rateCounter to preferences and the instance bundle under the
     * "2"-suffixed keys, and resets both when no preferences exist.
     */
    public static boolean rateDialogShown = false;
    public static boolean playMusic = true;
    public static boolean playSFX = true;
    public static long startTime;

    /**
     * 144 panels at 12 per line make a 12 by 12 grid.
     */
    public static final int MAX_PANELS = 144;
    public static final int PANELS_PER_LINE = 12;
    public static final int MAX_STARS = 10;

    // Interstitial Instructions
    public static final int IN_INTERSTITIAL = 20;

    //////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////

    public static final boolean isLocked() { return IS_LOCKED; }

    // booleanToString
    public static final String booleanToString(boolean b) {
        if(b) {
            return "T";
        }
        return "F";
    }
    // stringToBoolean
    public static final boolean stringToBoolean(String s, int index, boolean defaultValue) {
        if(s == null) {
            return defaultValue;
        }
        if(index >= s.length()) {
            return defaultValue;
        }
        // Only the single character at index is compared, so "TF" read at index 1 gives false and
        // any other character yields the default.
        if(s.substring(index, index + 1).equals("F")) {
            return false;
        }
        if(s.substring(index, index + 1).equals("T")) {
            return true;
        }
        return defaultValue;
    }
    // intToString
    public static final String intToString(int value) {
        // Example: 42 becomes "00042", which stringToInt reads back from the same index as 42.
        return longToString(value, INT_DIGITS);
    }
    // longToString
    public static final String longToString(long value) {
        return longToString(value, LONG_DIGITS);
    }
    private static final String longToString(long value, int digits) {
        String s = String.valueOf(value);
        // Zeros are prepended until the width is reached; text already that long is left as is.
        while(s.length() < digits) {
            s = "0" + s;
        }
        return s;
    }
    // floatToString
    public static final String floatToString(float value) {
        // Zero-padded to 20 characters after any minus sign, e.g. 1.5f gives 17 zeros followed by
        // "1.5" and -1.5f gives "-", 16 zeros and "1.5". Leading zeros still parse with parseFloat.
        String s = String.valueOf(value);
        while(s.length() < FLOAT_DIGITS) {
            s = s.startsWith("-") ? "-0" + s.substring(1) : "0" + s;
        }
        return s;
    }
    // stringToInt
    public static final int stringToInt(String s, int index, int defaultValue) {
        // The five characters are parsed as a long and then narrowed to int.
        return (int) stringToLong(s, index, index + INT_DIGITS, defaultValue);
    }
    // stringToLong
    public static final long stringToLong(String s, int index, long defaultValue) {
        return stringToLong(s, index, index + LONG_DIGITS, defaultValue);
    }
    private static final long stringToLong(String s, int startIndex, int endIndex, long defaultValue) {
        if(s == null) {
            return defaultValue;
        }
        // Returns the default when the slice would be empty or run past the end of s, before
        // substring is reached.
        if( (startIndex >= endIndex) || (endIndex > s.length()) ) {
            return defaultValue;
        }
        try {
            return Long.parseLong(s.substring(startIndex, endIndex));
        }
        catch(Exception e) {
            return defaultValue;
        }
    }
    // stringToFloat
    public static final float stringToFloat(String s, int index, float defaultValue) {
        if(s == null) {
            return defaultValue;
        }
        // Needs all FLOAT_DIGITS characters from index, so a value written by floatToString is
        // read back whole.
        if(index + FLOAT_DIGITS > s.length()) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(s.substring(index, index + FLOAT_DIGITS));
        }
        catch(Exception e) {
            return defaultValue;
        }
    }

    // String Conversions
    public static final String str2(long value) {
        // Values below 10 gain one leading zero, e.g. 7 gives "07" and 12 stays "12".
        return ((value < 10) ?  "0" : "") + value;
    }
    public static String timeToString(long ms) {
        long sec = ms / 1000;
        long min = sec / 60;
        // Example: 125000 ms is 125 s and 2 min, giving "02:05"; from 100 minutes on the result is
        // fixed at "99:99".
        if(min >= 100) {
            return ("99:99");
        }
        return str2(min % 100) + ":" + str2(sec % 60);
    }
    public static String longTimeToString(long time) {
        // -1 marks an absent time. Example: 3725000 ms is 3725 s, giving "01:02:05".
        if(time == -1) {
            return "--:--:--";
        }
        time /= 1000;
        if((time / 3600) >= 100) {
            return "99:99:99";
        }
        return str2((time / 3600) % 100) + ":" + str2((time / 60) % 60) + ":" + str2(time % 60);
    }

    //////////////////////////////////////////////////////////////////////
    // Constants for Strings
    //////////////////////////////////////////////////////////////////////

    public static final int INT_DIGITS = 5;
    public static final int LONG_DIGITS = 15;
    public static final int FLOAT_DIGITS = 20;
    public static final int BOOLEAN_DIGITS = 1;

}
