// Stand-in for the AdMob SDK, which no registry here serves, under its short names: the callback of a full-screen ad, which never shows.
package h3;

public abstract class k_2 {

    /** Dismissed. */
    public void b() {
    }

    /** Failed to show. */
    public void c(a_2 error) {
    }

    /** Shown. */
    public void e() {
    }
}
