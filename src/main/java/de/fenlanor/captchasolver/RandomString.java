/*
 * Builds strings of a fixed length, each character drawn from symbols at an index given by the
 * supplied Random.
 */
package de.fenlanor.captchasolver;

import java.util.Random;

public class RandomString {
    private final int length;
    private final Random random;
    private final String symbols;

    public RandomString(int length, Random random, String symbols) {
        this.length = length;
        this.random = random;
        this.symbols = symbols;
    }

    public String nextString() {
        StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // symbols must not be empty, or nextInt(0) throws; a length of 0 returns an empty
            // string.
            result.append(symbols.charAt(random.nextInt(symbols.length())));
        }
        return result.toString();
    }
}
