/*
 * Static text helper; whitespace-only text has nonzero length, so it does not count as empty here.
 */
package pl.zallatia.android.opt.tools;

public class Validate {

    /**
     * True for null and for a text of zero length.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
