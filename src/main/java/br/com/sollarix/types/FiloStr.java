/*
 * Pairs one-letter codes with full Portuguese labels; getList returns a new array holding only the
 * three letter codes, in T, M, B order.
 */
package br.com.sollarix.types;

public final class FiloStr {

    public static final String T = "T";
    public static final String TODOS = "TODOS";
    public static final String M = "M";
    public static final String MOTO = "MOTO";
    public static final String B = "B";
    public static final String BICICLETA = "BICICLETA";

    public static String[] getList() {

        return new String[]{T, M, B};
    }
}
