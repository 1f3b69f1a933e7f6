/*
 * Checks AmountToWords.ToWords on two amounts: with false the grosze come out as a fraction over
 * 100, and with true they are spelled out too, leaving a trailing space.
 */
package pl.zallatia.android.wapromobile.printing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * "Słownie" on the invoices: the amount in words with the grosze as a fraction or in words.
 */
public class AmountToWordsTest {

	@Test
	public void amountInWordsDeclinesGroupsAndCurrency() {
		AmountToWords words = new AmountToWords();

		assertEquals("dwa tysiące sto dwadzieścia dwa złote 5/100", words.ToWords(2122.05, false));
		assertEquals("jeden złoty jeden grosz ", words.ToWords(1.01, true));
	}
}
