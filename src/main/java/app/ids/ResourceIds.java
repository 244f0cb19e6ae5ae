/*
 * Declares two integer resource id constants for use by other code.
 */
package app.ids;

public final class ResourceIds {
    public static final int primaryId = 2131230842;
    public static final int secondaryId = 2131230843;
}
