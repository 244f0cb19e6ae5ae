// Stand-in for the AdMob SDK, which no registry here serves, under its short names: video options, built by a_2 (b sets start muted, a builds).
package h3;

public class w_2 {

    private w_2() {
    }

    public static class a_2 {

        public a_2 b(boolean startMuted) {
            return this;
        }

        public w_2 a() {
            return new w_2();
        }
    }
}
