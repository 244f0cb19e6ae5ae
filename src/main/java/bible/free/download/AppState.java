/*
 * Plain static fields shared by the whole process. They are not saved anywhere, so each new
 * process starts again from the values set here.
 */
package bible.free.download;

import android.location.Location;

/**
 * Process-wide state shared by the screens and the database (the same role as the static
 * fields of {@link ViolencLevite}).
 */
public class AppState {
    /** Text mode read from the "fgarrisoFoolis" preference, passed to AppHelper.formatText. */
    public static String textMode = "DEFAULT";
    public static boolean databaseReady = false;
    public static int blessingAttempts = 0;
    public static int highlightCount = 0;
    public static int openCount = 0;
    public static boolean admobEnabled = false;
    public static boolean facebookEnabled = false;
    public static Location location;
}
