// Stand-in for the AdMob SDK, which no registry here serves, under its short names: an ad request, built by a_2 (d sets a timeout, c builds); it carries nothing.
package h3;

public class f_2 {

    private f_2() {
    }

    public static class a_2 {

        public a_2 d(int timeoutMillis) {
            return this;
        }

        public f_2 c() {
            return new f_2();
        }
    }
}
