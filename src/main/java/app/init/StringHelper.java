/*
 * Static helper that returns whatever TextMerger.merge produces for two strings.
 */
package app.init;

public abstract class StringHelper {

    public static String combine(String a, String b){
        return TextMerger.merge(a, b);
    }

}
