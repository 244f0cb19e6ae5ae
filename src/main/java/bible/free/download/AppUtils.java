/*
 * An empty final class with no fields, constructors or methods.
 */
package bible.free.download;

public final class AppUtils {
}
