// Stand-in for the AdMob SDK, which no registry here serves, under its short names: the error every ad load reports.
package h3;

public class l_2 extends a_2 {

    public l_2(int code, String message) {
        super(code, message);
    }
}
