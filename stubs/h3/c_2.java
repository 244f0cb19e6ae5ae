// Stand-in for the AdMob SDK, which no registry here serves, under its short names: the ad listener; only g (failed to load) is ever called.
package h3;

public abstract class c_2 {

    /** Clicked. */
    public void Z() {
    }

    /** Closed. */
    public void e() {
    }

    /** Failed to load. */
    public void g(l_2 error) {
    }

    public void i() {
    }

    public void n() {
    }
}
