/*
 * Holds process-wide static state that any code can read or overwrite, plus fixed preference keys
 * and span counts. The mutable fields have no synchronization and go back to their initial values
 * when the process restarts.
 */
package com.mellelio.air.utils;

public class Constants {
    /**
     * Package-private file name that PrefStore opens its SharedPreferences with; changing it
     * points storage at a different file.
     */
    static final String PREFERENCES = "radio_prefernces";
    public static String playingMediaId;
    public static boolean isNextScreenClicked;
    public static boolean isFullScreenClicked;

    public static String getPlayingParentMediaId() {
        return playingMediaId;
    }

    /**
     * Writes the same public playingMediaId field that code can also assign directly.
     */
    public static void setPlayingParentMediaId(String playingMediaId) {
        Constants.playingMediaId = playingMediaId;
    }

    public enum CurrentScreen {
        NONE, HOME, FAVOURITES, NEWS
    }

    /**
     * Stays NONE until some code assigns a screen.
     */
    public static CurrentScreen currentScreen = CurrentScreen.NONE;
    public static int noOfClicks=1;
    public static int adToShow = 10;
    public static boolean isMediaItemClicked;

    public static final int SPAN_COUNT_ONE = 1;
    public static final int SPAN_COUNT_THREE = 3;

    public static final String SPAN_COUNT_STATIONS = "span_count_stations";
    public static final String SPAN_COUNT_FAVOURITES = "span_count_favourites";
    public static final String SPAN_COUNT_NEWS = "span_count_news";

    public static final String SLEEP_TIME = "sleepTime";
}
