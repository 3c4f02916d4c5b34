/*
 * Non-instantiable, package-private static helpers: the signed high 64 bits of a 128-bit product,
 * a run of '0' characters, and Unicode-aware whitespace trimming.
 */
package sonar.fluxnetworks.api.energy;

import java.util.Arrays;

final class LegacyMath {

    private LegacyMath() {
    }

    /**
     * Splits each operand into a signed high half and an unsigned low half, then sums the partial
     * products and their carries. For example, (1L<<32, 1L<<32) gives ahi=bhi=1 and lows 0, so
     * high=1, the 2^64 word.
     */
    static long multiplyHigh(long a, long b) {
        long ahi = a >> 32;
        long bhi = b >> 32;
        long alo = a & 0xffffffffL;
        long blo = b & 0xffffffffL;
        long middle = ahi * blo + ((alo * blo) >>> 32);
        long high = ahi * bhi + (middle >> 32) + ((alo * bhi + (middle & 0xffffffffL)) >> 32);
        return high;
    }

    static String zeroes(int count) {
        char[] chars = new char[count];
        Arrays.fill(chars, '0');
        return new String(chars);
    }

    /**
     * Trims by code point, so surrogate pairs are stepped over whole and tested with
     * Character.isWhitespace.
     */
    static String strip(String s) {
        int from = 0;
        int to = s.length();
        while (from < to) {
            int codePoint = s.codePointAt(from);
            if (!Character.isWhitespace(codePoint))
                break;
            from += Character.charCount(codePoint);
        }
        while (to > from) {
            int codePoint = s.codePointBefore(to);
            if (!Character.isWhitespace(codePoint))
                break;
            to -= Character.charCount(codePoint);
        }
        return s.substring(from, to);
    }
}
