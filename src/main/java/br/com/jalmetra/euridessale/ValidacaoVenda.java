/*
 * Static sale-validation rules for a shopping cart: checks on cart totals, store and state
 * combinations, installment schedules and how far a price may move from its base. isPaymentAvg and
 * getPortions both use the private getPaymentAvg table, which is keyed by payment index and by
 * whether the base is above 1000. isPercIncreaseSocialCode writes the shared static
 * ViewProdutoAtacado.PERC_INCREASE, so code that reads that field depends on this method having
 * been called first.
 */
package br.com.jalmetra.euridessale;

import br.com.sollarix.model.TotalCarrinhoCompra;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.model.ViewProdutoAtacado;
import br.com.sollarix.util.Util;

public class ValidacaoVenda {

    private static final String STORE_TORRES = "TORRES";

    private static final String STORE_JUAZEIRO = "JUAZEIRO";

    private static final String STORE_PAJUCARA = "PAJUCARA";

    private static final String STORE_BELEM = "BELEM";

    private static final String STORE_CAMPINA = "CAMPINA";

    private static final String UF_RN = "RN";

    private static final String UF_CE = "CE";

    private static final String UF_PA = "PA";

    private static final String UF_PB = "PB";


    private static final String PROMO_NORMAL = "NORMAL";

    public static final int PROMO_50_VALUE = 5000000;

    public static final int PROMO_60_VALUE = 6000000;

    public static final int PROMO_70_VALUE = 7000000;

    public static final int PROMO_80_VALUE = 8000000;

    public static final int PROMO_90_VALUE = 9000000;

    public static final String PROMO_50_TITLE = "50000";

    public static String PROMO_60_TITLE = "60000";

    public static String PROMO_70_TITLE = "70000";

    public static final String PROMO_80_TITLE = "80000";

    public static String PROMO_90_TITLE = "90000";

    public static final int PAYMENT_INDEX_1 = 1;

    public static final int PAYMENT_INDEX_2 = 2;

    public static final int PAYMENT_INDEX_3 = 3;

    public static final int PAYMENT_INDEX_4 = 4;

    private static final double TOTAL_SALE_CAMPINA = 2000.00;

    private static final double TOTAL_JUMP1 = 1000.00;

    private static final double TOTAL_JUMP2 = 1000.00;

    private static final double TOTAL_MIN1 = 1000.00;

    public static final double PERC_INCREASE_SOCIAL_CODE = 1.06D;

    // 10% venda cpf
    public static final double PERC_SALDO_VENDA_CPF = 0.10D;

    private static final double LIMIT_DECREASE = 30.00D;

    private static final double LIMIT_INCREASE = 100.00D;

    public static boolean isRegimeEspecial(String loja) {
        return loja.equals(ValidacaoVenda.STORE_TORRES);
    }


    public static boolean isDoubleSale(TotalCarrinhoCompra tcc) {
        // True when PNR plus P70 minus P80 is zero or more, for example 10 + 5 - 20 = -5 gives
        // false.
        return (tcc.getPNR() + tcc.getP70() - tcc.getP80()) >= 0.00D;
    }

    /**
     * Store names are matched with contains, so any name holding the substring qualifies. A null
     * store or state gives false. TORRES qualifies only outside RN and BELEM only outside PA,
     * while CAMPINA, PAJUCARA and JUAZEIRO qualify in any state.
     */
    private static boolean hasPartilha(String loja, String uf) {
        boolean hasPartilha = false;

        if (loja != null && uf != null) {
            // Partilha para loja TORRES que não seja do RN
            if (loja.contains(ValidacaoVenda.STORE_TORRES) && !uf.equals(ValidacaoVenda.UF_RN)) {
                hasPartilha = true;

            } else if (loja.contains(ValidacaoVenda.STORE_CAMPINA)) {
                hasPartilha = true;

            } else if (loja.contains(ValidacaoVenda.STORE_PAJUCARA)) {
                hasPartilha = true;

            } else if (loja.contains(ValidacaoVenda.STORE_JUAZEIRO)) {
                hasPartilha = true;

            } else if (loja.contains(ValidacaoVenda.STORE_BELEM) && !uf.equals(ValidacaoVenda.UF_PA)) {
                hasPartilha = true;

            }
        }


        return hasPartilha;
    }


    /**
     * Spaces are removed and the text is split on "/". Each value must be strictly greater than
     * the one before it, and the first must be above zero. The rounded average must not exceed the
     * tier limit. For example, "30/60" averages 45: it passes for index 2 with base 1500 (limit
     * 45) and fails for index 1 (limit 30). A null or empty text passes, and any exception fails.
     */
    public static boolean isPaymentAvg(int index, double nBasePromo, String portion) {
        boolean isCorrect = true;
        try {
            if (portion != null && !portion.equals("")) {
                String portions[] = portion.replaceAll(" ", "").split("/");

                int total = 0, beforeValue = 0;
                for (int i = 0; i < portions.length; i++) {
                    int extVal = Util.parseInteger(portions[i], 0);

                    if (beforeValue < extVal) {
                        beforeValue = extVal;
                        total += extVal;
                    } else {
                        return false;
                    }
                }


                // The integer sum is divided as a double and then rounded, so "30/45" averages
                // 37.5, which becomes 38.
                double avg = Math.round((double) total / portions.length);

                if (avg > getPaymentAvg(index, nBasePromo)) {
                    isCorrect = false;
                }
            }
        } catch (Exception e) {
            isCorrect = false;
        }


        return isCorrect;
    }

    /**
     * A base of exactly 1000 falls into the lower tier. An index outside 1 to 4, or index 1 with a
     * base of 1000 or less, gives 0, so isPaymentAvg rejects any non-empty schedule.
     */
    private static int getPaymentAvg(int index, double nBasePromo) {
        int avg = 0;

        if (index == ValidacaoVenda.PAYMENT_INDEX_1) {

            if (nBasePromo > ValidacaoVenda.TOTAL_MIN1) {
                avg = 30;
            } else {
                avg = 0;
            }

        } else if (index == ValidacaoVenda.PAYMENT_INDEX_2) {

            if (nBasePromo > ValidacaoVenda.TOTAL_MIN1) {
                avg = 45;
            } else {
                avg = 30;
            }

        } else if (index == ValidacaoVenda.PAYMENT_INDEX_3) {

            if (nBasePromo > ValidacaoVenda.TOTAL_MIN1) {
                avg = 60;
            } else {
                avg = 45;
            }

        } else if (index == ValidacaoVenda.PAYMENT_INDEX_4) {
            avg = 60;
        }


        return avg;
    }

    public static boolean isJumpPayment1(double nBasePromo) {
        return nBasePromo >= ValidacaoVenda.TOTAL_JUMP1;
    }

    public static boolean isJumpPayment2(double nBasePromo) {
        return nBasePromo >= ValidacaoVenda.TOTAL_JUMP2;
    }

    /**
     * Returns false only when the document has at most 11 characters, the store contains CAMPINA,
     * the base is above 2000 and the state is PB. A null state counts as PB. The document and
     * store must not be null, because both are dereferenced.
     */
    public static boolean isLimitSocialCodeCampina(double nBasePromo, String loja, String uf,
                                                   String cpfcnpj) {

        // Ignora CNPJ
        if (cpfcnpj.length() > 11) {
            return true;
        }


        // Verifica se a loja é CAMPINA
        if (!loja.contains(ValidacaoVenda.STORE_CAMPINA)) {
            return true;
        }

        if (nBasePromo <= ValidacaoVenda.TOTAL_SALE_CAMPINA || !(uf == null ? ValidacaoVenda.UF_PB : uf).equals(ValidacaoVenda.UF_PB)) {
            return true;
        }

        return false;
    }

    public static boolean isPercIncreaseSocialCode(ViewCliente c, String loja) {
        // A document of exactly 11 characters is treated as a CPF.
        boolean isSocialCode = (c != null && c.getCpfcnpj().length() == 11);

        // Every call overwrites the shared multiplier, setting it to 1.06 or resetting it to 1.00.
        if (isSocialCode && hasPartilha(loja, c.getUF())) {
            ViewProdutoAtacado.PERC_INCREASE = ValidacaoVenda.PERC_INCREASE_SOCIAL_CODE;
            return true;
        } else {
            ViewProdutoAtacado.PERC_INCREASE = 1.00D;
            return false;
        }
    }

    public static boolean isSalt(TotalCarrinhoCompra tcc) {
        // Allows a tolerance of 1.00. For example, a total of 99.50 becomes 100.50, which is at
        // least a base of 100.40, so the result is true.
        return Util.round(tcc.getTotal() + 1.00D, 2) >= Util.round(tcc.getBase(), 2);
    }

    /**
     * The change is measured as a percentage of the base. For a base of 100, a total of 65 (a 35%
     * drop) fails and a total of 200 (a 100% rise) passes. Equal values pass.
     */
    public static boolean isLimit(double total, double nBasePromo) {
        if (total < nBasePromo) {
            // diminuindo
            if (((nBasePromo - total) / nBasePromo * 100D) > LIMIT_DECREASE) {
                return false;
            }
        } else if (total > nBasePromo) {
            // aumentando

            if (((total - nBasePromo) / nBasePromo * 100D) > LIMIT_INCREASE) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds an ascending schedule of multiples of one step. The average allowance times the count
     * is divided by the triangular number 1 + 2 + … + count. For example, index 3 with base 1500
     * gives an allowance of 60, then 180 / 6 = 30, giving "30/60/90", whose average of 60 meets
     * the limit.
     */
    public static String getPortions(int index, double nBasePromo, int portions) {
        int avg = getPaymentAvg(index, nBasePromo);

        int total = avg * portions;

        StringBuilder sb = new StringBuilder();

        int n = 0;

        for (int i = 1; i <= portions; i++) {
            n += i;
        }

        int p = n <= 0 ? portions : n;

        // This is integer division, so the result truncates. For example, an allowance of 45 over
        // 2 installments gives 90 / 3 = 30, producing "30/60".
        int atual = Math.round(total / p);
        for (int i = 1; i <= portions; i++) {
            if (i == 1) {
                sb.append(atual * (i));
            } else {
                sb.append("/").append(atual * (i));
            }
        }

        return sb.toString();
    }

}
