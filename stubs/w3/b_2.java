// Stand-in for the AdMob SDK, which no registry here serves, under its short names: native ad options, built by a_2 (h sets the video options, a builds).
package w3;

import h3.w_2;

public class b_2 {

    private b_2() {
    }

    public static class a_2 {

        public a_2 h(w_2 videoOptions) {
            return this;
        }

        public b_2 a() {
            return new b_2();
        }
    }
}
