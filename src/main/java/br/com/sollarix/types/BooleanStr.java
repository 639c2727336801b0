/*
 * Holds the Portuguese yes and no display words and their one-letter codes; getList returns a new
 * array of the two codes, S then N.
 */
package br.com.sollarix.types;

public final class BooleanStr {

    public static final String YES = "SIM";
    public static final String NO = "NÃO";
    public static final String TRUE = "S";
    public static final String FALSE = "N";

    public static String[] getList() {

        return new String[]{TRUE, FALSE};
    }
}
