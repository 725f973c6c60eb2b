package demo;

import android.os.Build;

/**
 * Facts about the box that the screens share.
 */
public class Xtv {
    // The box's model name; the guide goes back a day only on "Xtv Pro".
    public static String stbModel = Build.MODEL;
    // What the player is playing; the recordings set 4.
    public static int playerType = 0;
}
