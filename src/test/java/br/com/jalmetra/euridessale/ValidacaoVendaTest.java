/*
 * Checks the payment-term rule through the two static methods of ValidacaoVenda: isPaymentAvg
 * judges a typed schedule and getPortions proposes one. Every proposal must pass the check when
 * given the same arguments.
 */
package br.com.jalmetra.euridessale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The average-term rule of the payment screen: a typed schedule such as "30/60/90" must rise, start
 * above zero, and average (rounded) no more than the limit of the installment count and cart base.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidacaoVendaTest {

    @Test
    public void paymentAverageIsTheRoundedMeanWithinTheLimit() {
        // 3 installments, base above 1000: limit 60
        assertTrue(ValidacaoVenda.isPaymentAvg(3, 1500, "30/60/90"));
        // Spaces around the terms are ignored: 30 + 60 + 91 = 181, and 181 / 3 = 60.33 rounds to
        // 60, within the limit of 60.
        assertTrue(ValidacaoVenda.isPaymentAvg(3, 1500, " 30 / 60 / 91 "));
        // 182 / 3 = 60.67 rounds to 61 (integer division would give 60)
        assertFalse(ValidacaoVenda.isPaymentAvg(3, 1500, "30/60/92"));
        // a base of exactly 1000 takes the lower limit, 45
        assertFalse(ValidacaoVenda.isPaymentAvg(3, 1000, "30/60/90"));
        // 15 + 45 + 75 = 135, an average of 45, exactly the lower limit.
        assertTrue(ValidacaoVenda.isPaymentAvg(3, 1000, "15/45/75"));
        // one installment needs a base above 1000; four always allow 60
        assertFalse(ValidacaoVenda.isPaymentAvg(1, 1000, "30"));
        // A base of 1001 is above 1000, so one installment of 30 passes.
        assertTrue(ValidacaoVenda.isPaymentAvg(1, 1001, "30"));
        assertTrue(ValidacaoVenda.isPaymentAvg(4, 100, "30/60/90"));
        // terms must rise and start above zero; text is no term
        assertFalse(ValidacaoVenda.isPaymentAvg(4, 1500, "30/30/60"));
        assertFalse(ValidacaoVenda.isPaymentAvg(4, 1500, "60/30"));
        assertFalse(ValidacaoVenda.isPaymentAvg(4, 1500, "0/30"));
        assertFalse(ValidacaoVenda.isPaymentAvg(4, 1500, "30/xx"));
        // An empty schedule is accepted.
        assertTrue(ValidacaoVenda.isPaymentAvg(4, 1500, ""));
    }

    @Test
    public void suggestedPortionsPassTheirOwnCheck() {
        // Three portions for index 2 and base 1500: 22/44/66 averages 44.
        assertEquals("22/44/66", ValidacaoVenda.getPortions(2, 1500, 3));
        for (int index = 2; index <= 4; index++) {
            for (double base : new double[]{1000, 1500}) {
                for (int portions = 1; portions <= 4; portions++) {
                    String schedule = ValidacaoVenda.getPortions(index, base, portions);
                    // The schedule must hold exactly the requested number of terms.
                    assertEquals(schedule, portions, schedule.split("/").length);
                    assertTrue(index + " " + base + " " + schedule,
                            ValidacaoVenda.isPaymentAvg(index, base, schedule));
                }
            }
        }
    }
}
