/*
 * Holds an arbitrarily large non-negative integer as a sparse, growable array of 63-bit digits,
 * and parses, adds, subtracts, multiplies, divides, compares, formats and persists it. Most
 * operations read and write digits through get and set, which keep three pieces of shared state
 * consistent: the lazily allocated layer arrays, a per-layer count of non-zero digits, and the
 * position of the highest non-zero digit (-1 for zero). Comparison, saturation and formatting rely
 * on that highest position being exact. Decimal text enters through parse, which validates and
 * expands it before base conversion. NBT compounds enter through fromTag or the four-layer legacy
 * reader and leave through toTag.
 */
package sonar.fluxnetworks.api.energy;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import net.minecraft.nbt.NBTTagCompound;

/**
 * Unbounded non-negative integer stored as base 2^63 digits, grouped in layers of 65536 digits.
 */
public final class AbsoluteInteger implements Comparable<AbsoluteInteger> {

    /**
     * Result of distanceFrom, seen from the receiver: the ONE variants mean the two values differ
     * by exactly one, and the AT_LEAST_TWO variants mean they differ by two or more.
     */
    public enum Distance {
        EQUAL,
        THIS_ONE_HIGHER,
        OTHER_ONE_HIGHER,
        THIS_AT_LEAST_TWO_HIGHER,
        OTHER_AT_LEAST_TWO_HIGHER
    }

    private static final int LEGACY_LAYER_COUNT = 4;
    /**
     * Number of digits in four full layers, 4 × 65536 = 262144; fillLegacyMaximum sets exactly
     * this many digits.
     */
    static final int DIGIT_CAPACITY = LEGACY_LAYER_COUNT * 65536;
    /**
     * Bits held by those digits: 262144 × 63 = 16515072.
     */
    static final long BINARY_CAPACITY_BITS =
            (long) LEGACY_LAYER_COUNT * 63 * 65536;
    /**
     * Values whose digits span at most 4096 bits print exactly. That means a highest position of
     * 64 or less, since 65 × 63 = 4095 but 66 × 63 = 4158. Larger values use the approximate "x
     * 2^" form.
     */
    private static final int MAX_EXACT_BITS = 64 * 64;
    /**
     * Decimal digit count of 2 raised to BINARY_CAPACITY_BITS, by floor(n · log10 2) + 1;
     * normalizeDecimal rejects any expanded number longer than this.
     */
    private static final long MAX_DECIMAL_DIGITS =
            (long) (BINARY_CAPACITY_BITS * Math.log10(2.0)) + 1L;

    /**
     * The digit at position p lives in layers[p / 65536][p % 65536]. A layer may be null, or
     * shorter than 65536, until set writes a non-zero digit into it.
     */
    private long[][] layers = new long[0][];
    /**
     * Parallel to layers: how many non-zero digits each layer holds, so empty layers can be
     * skipped without scanning them.
     */
    private int[] nonZeroCounts = new int[0];
    /**
     * Position of the most significant non-zero digit, or -1 when the value is zero; compareTo and
     * toLongSaturated depend on it being exact.
     */
    private int highestPosition = -1;

    /**
     * Converts decimal text to digits. normalizeDecimal first turns any accepted form, including
     * fractions and exponents, into a plain run of digits. Leading zeros are dropped, and trailing
     * zeros are counted and removed so the digit loop handles only the significant part; one
     * BigInteger multiply restores them. For "1500" the loop sees "15" and the result is 15 ×
     * 10^2.
     */
    public static AbsoluteInteger parse(String decimal) {
        String value = normalizeDecimal(decimal);
        int firstNonZero = 0;
        while (firstNonZero < value.length()) {
            if (value.charAt(firstNonZero) != '0') {
                break;
            }
            firstNonZero++;
        }
        AbsoluteInteger result = new AbsoluteInteger();
        // An all-zero string, including the "0" that normalizeDecimal returns, gives the zero
        // value with no digits stored.
        if (firstNonZero == value.length()) {
            return result;
        }
        value = value.substring(firstNonZero);
        int significantLength = value.length();
        while (significantLength > 1 && value.charAt(significantLength - 1) == '0') {
            significantLength--;
        }
        int trailingZeros = value.length() - significantLength;
        value = value.substring(0, significantLength);
        // Each base-2^63 digit holds more than 18 decimal digits, since 2^63 is about 9.22 ×
        // 10^18, so length / 18 + 2 slots normally suffice. The array still grows by 16 if a carry
        // needs more room.
        int capacity = value.length() / 18 + 2;
        long[] parsed = new long[Math.max(1, capacity)];
        int used = 1;
        // Multiply the accumulated digits by ten and add the next decimal digit.
        for (int character = 0; character < value.length(); character++) {
            long carry = value.charAt(character) - '0';
            for (int position = 0; position < used; position++) {
                long current = parsed[position];
                // productLow and productHigh are used as the low and high 64 bits of the 128-bit
                // product current × 10. An unsigned wrap when the carry is added moves one into
                // the high half.
                long productLow = current * 10L;
                long productHigh = LegacyMath.multiplyHigh(current, 10L);
                long lowWithCarry = productLow + carry;
                if (Long.compareUnsigned(lowWithCarry, productLow) < 0) {
                    productHigh++;
                }
                // The low 63 bits stay in this digit, and everything from bit 63 upward (high × 2
                // plus bit 63 of the low half) becomes the carry. Example: current 2^62 gives 10 ×
                // 2^62 = 2^65 + 2^63, so low is 2^63 and high is 2; the digit becomes 0 and the
                // carry 5.
                parsed[position] = lowWithCarry & 0x7fffffffffffffffL;
                carry = productHigh * 2L + (lowWithCarry >>> 63);
            }
            // A carry left over after the top digit becomes a new top digit.
            if (carry != 0L) {
                if (used == parsed.length) {
                    parsed =
                            Arrays.copyOf(parsed, Math.addExact(used, 16));
                }
                parsed[used++] = carry;
            }
        }
        // Copying through set keeps the non-zero counts and highest position correct.
        for (int position = 0; position < used; position++) {
            result.set(position, parsed[position]);
        }
        if (trailingZeros > 0) {
            return fromBigInteger(
                    result.toBigIntegerExact().multiply(BigInteger.TEN.pow(trailingZeros)));
        }
        return result;
    }

    /**
     * Validates the trimmed text and returns an equivalent plain integer digit string, or "0". The
     * mantissa may hold digits and one '.', optionally followed by one 'e' or 'E' and a signed
     * exponent. The exponent minus the number of fraction digits gives the decimal shift: "1.25e3"
     * gives digits "125", two fraction digits and shift 1, so "1250". Text whose value is not a
     * whole number is rejected rather than rounded.
     */
    private static String normalizeDecimal(String input) {
        if (input == null) {
            throw new IllegalArgumentException("energy level is required");
        }
        String value = input.trim();
        if (value.isEmpty()) {
            throw new IllegalArgumentException("energy level is required");
        }
        int exponentMarker = -1;
        int decimalPoint = -1;
        int mantissaEnd = value.length();
        // Only the mantissa is checked here. Characters after the exponent marker, apart from a
        // second marker, are checked by parseScientificExponent.
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            if (character == 'e' || character == 'E') {
                if (exponentMarker >= 0) {
                    throw invalidEnergyLevel();
                }
                exponentMarker = index;
                mantissaEnd = index;
            } else if (index < mantissaEnd && character == '.') {
                if (decimalPoint >= 0) {
                    throw invalidEnergyLevel();
                }
                decimalPoint = index;
            } else if (index < mantissaEnd && (character < '0' || character > '9')) {
                throw invalidEnergyLevel();
            }
        }
        // Rejects an empty mantissa such as "e5" and a mantissa that is only ".".
        if (mantissaEnd == 0 || (decimalPoint == 0 && mantissaEnd == 1)) {
            throw invalidEnergyLevel();
        }
        StringBuilder digitsBuilder = new StringBuilder(mantissaEnd);
        for (int index = 0; index < mantissaEnd; index++) {
            char character = value.charAt(index);
            if (character != '.') {
                digitsBuilder.append(character);
            }
        }
        if (digitsBuilder.length() == 0) {
            throw invalidEnergyLevel();
        }
        int firstNonZero = 0;
        while (firstNonZero < digitsBuilder.length()) {
            if (digitsBuilder.charAt(firstNonZero) != '0') {
                break;
            }
            firstNonZero++;
        }
        // A zero mantissa still has its exponent syntax checked, so "0e+" is rejected while
        // "0.0e7" yields "0".
        if (firstNonZero == digitsBuilder.length()) {
            if (exponentMarker >= 0) {
                parseScientificExponent(value, exponentMarker + 1, 0L);
            }
            return "0";
        }
        // The fraction digit count is the number of characters between the decimal point and the
        // exponent marker, or the end of the text.
        long fractionDigits = decimalPoint < 0 ? 0L : mantissaEnd - decimalPoint - 1L;
        long scientificExponent = exponentMarker < 0
                ? 0L
                : parseScientificExponent(value, exponentMarker + 1, fractionDigits);
        long decimalShift = scientificExponent - fractionDigits;
        String digits = digitsBuilder.substring(firstNonZero);
        // A non-negative shift appends zeros. The resulting length is capped first by the
        // supported capacity and then by Integer.MAX_VALUE - 8.
        if (decimalShift >= 0L) {
            long resultLength = digits.length() + decimalShift;
            if (resultLength > MAX_DECIMAL_DIGITS) {
                throw new IllegalArgumentException("energy level exceeds the supported capacity");
            }
            if (resultLength > Integer.MAX_VALUE - 8L) {
                throw new IllegalArgumentException("integer is too large for a JVM string");
            }
            return decimalShift == 0L ? digits : digits + LegacyMath.zeroes((int) decimalShift);
        }
        // A negative shift drops digits from the right, which is allowed only if every dropped
        // digit is zero. "12.00" gives "12" and "10e-1" gives "1", but "1.5" is rejected, and so
        // is "5e-1" because it would drop every digit.
        long removedDigits = -decimalShift;
        if (removedDigits >= digits.length()) {
            throw invalidEnergyLevel();
        }
        int integerLength = digits.length() - (int) removedDigits;
        for (int index = integerLength; index < digits.length(); index++) {
            if (digits.charAt(index) != '0') {
                throw invalidEnergyLevel();
            }
        }
        return digits.substring(0, integerLength);
    }

    /**
     * Reads the exponent after the marker: an optional sign, at least one digit, with leading
     * zeros ignored. The cap Integer.MAX_VALUE - 8 + fractionDigits keeps the final shift
     * (exponent minus fractionDigits) within the string-length limit. A positive exponent past the
     * cap reports the size error; a negative one is reported as invalid.
     */
    private static long parseScientificExponent(
            String value,
            int start,
            long fractionDigits) {
        if (start >= value.length()) {
            throw invalidEnergyLevel();
        }
        boolean negative = false;
        char sign = value.charAt(start);
        if (sign == '+' || sign == '-') {
            negative = sign == '-';
            start++;
        }
        if (start >= value.length()) {
            throw invalidEnergyLevel();
        }
        while (start < value.length() && value.charAt(start) == '0') {
            start++;
        }
        if (start == value.length()) {
            return 0L;
        }
        long limit = Integer.MAX_VALUE - 8L + fractionDigits;
        long exponent = 0L;
        for (int index = start; index < value.length(); index++) {
            char character = value.charAt(index);
            if (character < '0' || character > '9') {
                throw invalidEnergyLevel();
            }
            int digit = character - '0';
            // Tests whether exponent × 10 + digit would exceed limit without computing it, so the
            // long never overflows.
            if (exponent > (limit - digit) / 10L) {
                if (negative) {
                    throw invalidEnergyLevel();
                }
                throw new IllegalArgumentException("integer is too large for a JVM string");
            }
            exponent = exponent * 10L + digit;
        }
        return negative ? -exponent : exponent;
    }

    private static IllegalArgumentException invalidEnergyLevel() {
        return new IllegalArgumentException(
                "energy level must be a non-negative integer or exact scientific notation");
    }

    public boolean isZero() {
        return highestPosition < 0;
    }

    /**
     * Only the least significant base-2^63 digit is returned. Higher digits are ignored, unlike in
     * toLongSaturated, which saturates.
     */
    public long getLowDigit() {
        return get(0);
    }

    /**
     * Deep copy: each allocated layer array is cloned, so later set calls on either value leave
     * the other unchanged.
     */
    public AbsoluteInteger copy() {
        AbsoluteInteger copy = new AbsoluteInteger();
        copy.layers = new long[layers.length][];
        copy.nonZeroCounts = nonZeroCounts.clone();
        for (int layer = 0; layer < layers.length; layer++) {
            if (layers[layer] != null) {
                copy.layers[layer] = layers[layer].clone();
            }
        }
        copy.highestPosition = highestPosition;
        return copy;
    }

    /**
     * Adds one with carry. A digit at Long.MAX_VALUE, the largest a 63-bit digit holds, wraps to
     * zero and the carry moves up one position.
     */
    public void increment() {
        for (int position = 0; position < Integer.MAX_VALUE; position++) {
            long current = get(position);
            if (current != Long.MAX_VALUE) {
                set(position, current + 1L);
                return;
            }
            set(position, 0L);
        }
        throw new IllegalStateException("absolute integer exceeds JVM index range");
    }

    /**
     * Adds 2^binaryPower. The power splits into digit position binaryPower / 63 and bit
     * binaryPower % 63; for 130, that means 16 is added at position 2. A digit that overflows
     * keeps its excess over 2^63 and carries one upward.
     */
    void addPowerOfTwo(long binaryPower) {
        if (binaryPower < 0L || binaryPower / 63L >= Integer.MAX_VALUE) {
            throw new IllegalArgumentException("absolute integer exceeds JVM index range");
        }
        int position = (int) (binaryPower / 63L);
        long amount = 1L << (int) (binaryPower % 63L);
        for (; position < Integer.MAX_VALUE; position++) {
            long current = get(position);
            long available = Long.MAX_VALUE - current;
            // available is 2^63 - 1 - current, so current + amount - 2^63 equals amount -
            // available - 1.
            if (amount <= available) {
                set(position, current + amount);
                return;
            }
            set(position, amount - available - 1L);
            amount = 1L;
        }
        throw new IllegalArgumentException("absolute integer exceeds JVM index range");
    }

    /**
     * Adds the little-endian digit run amount[offset, offset + length) to this value starting at
     * position 0, plus initialCarry. Each source entry is taken as one base-2^63 digit, and the
     * branches treat any non-zero carry as one. The loop runs past the end of the run while a
     * carry remains.
     */
    void addDigits(long[] amount, int offset, int length, long initialCarry) {
        int source = offset;
        int end = offset + length;
        int position = 0;
        long carry = initialCarry;
        while (source < end || carry != 0L) {
            long current = get(position);
            long incoming = source < end ? amount[source] : 0L;
            long available = Long.MAX_VALUE - current;
            long next;
            if (carry == 0L) {
                if (incoming <= available) {
                    next = current + incoming;
                } else {
                    next = incoming - available - 1L;
                    carry = 1L;
                }
            } else if (incoming < available) {
                next = current + incoming + 1L;
                carry = 0L;
            } else {
                next = incoming - available;
                carry = 1L;
            }
            set(position, next);
            source++;
            position++;
        }
    }

    /**
     * Adds another value in place, using the same per-digit carry rule as addDigits. The loop
     * bound is fixed before the first write, and each position is read before it is written, so
     * adding a value to itself doubles it.
     */
    public void add(AbsoluteInteger other) {
        if (other == null || other.isZero()) {
            return;
        }
        int maximumPosition = Math.max(highestPosition, other.highestPosition);
        long carry = 0L;
        for (int position = 0; position <= maximumPosition || carry != 0L; position++) {
            long current = get(position);
            long incoming = other.get(position);
            long available = Long.MAX_VALUE - current;
            long next;
            if (carry == 0L) {
                if (incoming <= available) {
                    next = current + incoming;
                } else {
                    next = incoming - available - 1L;
                    carry = 1L;
                }
            } else if (incoming < available) {
                next = current + incoming + 1L;
                carry = 0L;
            } else {
                next = incoming - available;
                carry = 1L;
            }
            set(position, next);
        }
    }

    /**
     * Adds a long in place; zero and negative amounts are ignored. Example: with digit 0 at
     * Long.MAX_VALUE, adding 5 stores 4 at position 0 and carries one to position 1, giving 2^63 +
     * 4.
     */
    public void add(long amount) {
        if (amount <= 0L) {
            return;
        }
        int position = 0;
        long carry = amount;
        while (carry != 0L) {
            long current = get(position);
            long available = Long.MAX_VALUE - current;
            if (carry <= available) {
                set(position, current + carry);
                return;
            }
            set(position, carry - available - 1L);
            carry = 1L;
            position++;
        }
    }

    /**
     * Subtracts in place, throwing before any digit changes if other is larger. A pending borrow
     * takes one extra unit. When a digit would go negative, 2^63 is added to it and a borrow
     * passes up.
     */
    public void subtract(AbsoluteInteger other) {
        if (other == null || other.isZero()) {
            return;
        }
        if (compareTo(other) < 0) {
            throw new ArithmeticException("absolute integer subtraction underflow");
        }
        long borrow = 0L;
        int maximumPosition = highestPosition;
        for (int position = 0; position <= maximumPosition; position++) {
            long current = get(position);
            long incoming = other.get(position);
            long next;
            if (borrow == 0L) {
                if (current >= incoming) {
                    next = current - incoming;
                } else {
                    // Computes current - incoming + 2^63, ordered so no intermediate value exceeds
                    // Long.MAX_VALUE.
                    next = Long.MAX_VALUE - incoming + current + 1L;
                    borrow = 1L;
                }
            } else if (current > incoming) {
                next = current - incoming - 1L;
                borrow = 0L;
            } else {
                next = Long.MAX_VALUE - incoming + current;
                borrow = 1L;
            }
            set(position, next);
        }
        if (borrow != 0L) {
            throw new IllegalStateException("absolute integer borrow underflow");
        }
    }

    /**
     * Returns a new value equal to this times a non-negative long, leaving this unchanged. Each
     * digit's 128-bit product splits into its low 63 bits, which form the result digit with the
     * incoming carry, and the part above bit 63, which joins the carry. Example: digit 2^62 times
     * 4 is 2^64, so the digit is 0 and the carry is 2.
     */
    public AbsoluteInteger multiply(long multiplier) {
        if (multiplier < 0L) {
            throw new IllegalArgumentException("multiplier must be non-negative");
        }
        if (multiplier == 0L || isZero()) {
            return new AbsoluteInteger();
        }
        if (multiplier == 1L) {
            return copy();
        }
        AbsoluteInteger result = new AbsoluteInteger();
        long carry = 0L;
        for (int position = 0; position <= highestPosition; position++) {
            long digit = get(position);
            long productLow = digit * multiplier;
            long productHigh = LegacyMath.multiplyHigh(digit, multiplier);
            long lowDigit = productLow & 0x7fffffffffffffffL;
            long sum = lowDigit + carry;
            // lowDigit and carry are each below 2^63, so a sum that reaches 2^63 shows up as a
            // negative long. It keeps its low 63 bits and adds one to the carry.
            long radixCarry = sum < 0L ? 1L : 0L;
            result.set(position, sum & 0x7fffffffffffffffL);
            carry = (productHigh << 1) + (productLow >>> 63) + radixCarry;
        }
        // Since the multiplier is below 2^63, at most one extra digit is needed.
        if (carry != 0L) {
            result.set(highestPosition + 1, carry);
        }
        return result;
    }

    /**
     * Divides by a positive long, returning a new quotient and the remainder and leaving this
     * unchanged. Digits are processed from the top, shifting each of their 63 bits into the
     * running remainder. Example: 2^63 divided by 2 leaves remainder 1 after position 1. The first
     * bit of position 0 then makes 2, which sets bit 62 of quotient digit 0, giving 2^62.
     */
    public Division divideAndRemainder(long divisor) {
        if (divisor <= 0L) {
            throw new IllegalArgumentException("divisor must be positive");
        }
        if (isZero()) {
            return new Division(new AbsoluteInteger(), 0L);
        }
        AbsoluteInteger quotient = new AbsoluteInteger();
        long remainder = 0L;
        // Bitwise long division over the 63 bits of each digit.
        for (int position = highestPosition; position >= 0; position--) {
            long source = get(position);
            long quotientDigit = 0L;
            for (int bit = 62; bit >= 0; bit--) {
                long shifted = (remainder << 1) | ((source >>> bit) & 1L);
                // remainder stays below divisor, so shifted is below 2^64, and the unsigned
                // comparison is exact even when the shift sets the sign bit.
                if (Long.compareUnsigned(shifted, divisor) >= 0) {
                    remainder = shifted - divisor;
                    quotientDigit |= 1L << bit;
                } else {
                    remainder = shifted;
                }
            }
            quotient.set(position, quotientDigit);
        }
        return new Division(quotient, remainder);
    }

    /**
     * Immutable pair returned by divideAndRemainder. Equality compares the quotient by value and
     * the remainder numerically.
     */
    public static final class Division {
        private final AbsoluteInteger quotient;
        private final long remainder;

        public Division(AbsoluteInteger quotient, long remainder) {
            this.quotient = quotient;
            this.remainder = remainder;
        }

        public AbsoluteInteger quotient() {
            return quotient;
        }

        public long remainder() {
            return remainder;
        }

        @Override
        public boolean equals(Object value) {
            if (!(value instanceof Division)) {
                return false;
            }
            Division other = (Division) value;
            return Objects.equals(quotient, other.quotient)
                    && Objects.equals(Long.valueOf(remainder), Long.valueOf(other.remainder));
        }

        @Override
        public int hashCode() {
            return Objects.hash(quotient, remainder);
        }

        @Override
        public String toString() {
            return "Division[quotient=" + quotient + ", remainder=" + remainder + "]";
        }
    }

    /**
     * Any value with a second digit is at least 2^63, so it saturates to Long.MAX_VALUE; otherwise
     * digit 0 already fits in a long.
     */
    public long toLongSaturated() {
        if (highestPosition > 0) {
            return Long.MAX_VALUE;
        }
        return get(0);
    }

    public int toIntSaturated() {
        return (int) Math.min(Integer.MAX_VALUE, toLongSaturated());
    }

    /**
     * Returns min(this value, maximum) without changing anything, or 0 for a non-positive maximum.
     * A multi-digit value exceeds every long, so maximum is returned directly.
     */
    public long quoteChunk(long maximum) {
        if (maximum <= 0L || isZero()) {
            return 0L;
        }
        if (highestPosition > 0) {
            return maximum;
        }
        return Math.min(get(0), maximum);
    }

    /**
     * Removes the amount quoteChunk reports and returns it. A low digit that is too small can only
     * occur in a multi-digit value; it then borrows 2^63, becoming low + 2^63 - extracted. Zero
     * digits above become Long.MAX_VALUE and the first non-zero one loses one. Example: digits [3,
     * 1] (2^63 + 3) minus 10 leave [2^63 - 7, 0].
     */
    public long extractChunk(long maximum) {
        long extracted = quoteChunk(maximum);
        if (extracted <= 0L) {
            return 0L;
        }
        long low = get(0);
        if (low >= extracted) {
            set(0, low - extracted);
            return extracted;
        }
        long borrowedAmount = extracted - low;
        set(0, Long.MAX_VALUE - borrowedAmount + 1L);
        int position = 1;
        while (position <= highestPosition && get(position) == 0L) {
            set(position, Long.MAX_VALUE);
            position++;
        }
        if (position > highestPosition) {
            throw new IllegalStateException("absolute integer borrow underflow");
        }
        set(position, get(position) - 1L);
        return extracted;
    }

    /**
     * Subtracts one. Trailing zero digits become Long.MAX_VALUE as the borrow passes them.
     */
    public void decrement() {
        if (isZero()) {
            throw new IllegalStateException("energy level is already zero");
        }
        for (int position = 0; position <= highestPosition; position++) {
            long current = get(position);
            if (current != 0L) {
                set(position, current - 1L);
                return;
            }
            set(position, Long.MAX_VALUE);
        }
    }

    /**
     * Orders the two values with compareTo, then tests whether the larger is exactly the smaller
     * plus one.
     */
    public Distance distanceFrom(AbsoluteInteger other) {
        int comparison = compareTo(other);
        if (comparison == 0) {
            return Distance.EQUAL;
        }
        AbsoluteInteger larger = comparison > 0 ? this : other;
        AbsoluteInteger smaller = comparison > 0 ? other : this;
        boolean adjacent = larger.isExactlyOneMoreThan(smaller);
        if (comparison > 0) {
            return adjacent ? Distance.THIS_ONE_HIGHER : Distance.THIS_AT_LEAST_TWO_HIGHER;
        }
        return adjacent ? Distance.OTHER_ONE_HIGHER : Distance.OTHER_AT_LEAST_TWO_HIGHER;
    }

    /**
     * Treats this as the larger value. Adding one to smaller turns its run of Long.MAX_VALUE low
     * digits into zeros and raises the first other digit, the pivot, by one. So this must have
     * zeros below the pivot, smaller's pivot digit plus one at the pivot, and identical digits
     * above. Example: smaller [MAX, 5] matches only larger [0, 6].
     */
    private boolean isExactlyOneMoreThan(AbsoluteInteger smaller) {
        // Single-digit fast path. A smaller value of Long.MAX_VALUE would need a second digit in
        // the larger, so it is excluded.
        if (highestPosition == 0 && smaller.highestPosition <= 0) {
            long lower = smaller.get(0);
            return lower != Long.MAX_VALUE && get(0) == lower + 1L;
        }
        int pivot = 0;
        int maximumPosition = Math.max(highestPosition, smaller.highestPosition);
        // Skip the digits where adding one to the smaller value would carry.
        while (pivot <= maximumPosition) {
            long lower = smaller.get(pivot);
            if (lower == Long.MAX_VALUE) {
                if (get(pivot) != 0L) {
                    return false;
                }
                pivot++;
            } else {
                break;
            }
        }
        if (pivot == Integer.MAX_VALUE) {
            return false;
        }
        // smaller's pivot digit is below Long.MAX_VALUE here, so adding one cannot overflow. A
        // pivot past smaller's top reads 0, requiring a 1 in this value.
        if (get(pivot) != smaller.get(pivot) + 1L) {
            return false;
        }
        for (int position = pivot + 1; position <= maximumPosition; position++) {
            if (get(position) != smaller.get(position)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int compareTo(AbsoluteInteger other) {
        if (other == null) {
            return 1;
        }
        if (highestPosition != other.highestPosition) {
            return Integer.compare(highestPosition, other.highestPosition);
        }
        for (int position = highestPosition; position >= 0; position--) {
            int comparison = Long.compareUnsigned(get(position), other.get(position));
            if (comparison != 0) {
                return comparison;
            }
        }
        return 0;
    }

    /**
     * Small values print exactly in decimal. Beyond MAX_EXACT_BITS, only the top digit and its
     * power of two are shown, with " + ..." when other non-zero digits exist, followed by the
     * layer and index of the top digit. Example: a lone digit 5 at position 70 prints "5 x 2^4410
     * [layer=0,index=70]".
     */
    public String toCalculationString() {
        if (isZero()) {
            return "0";
        }
        if (highestPosition * 63L + 63L <= MAX_EXACT_BITS) {
            return toBigIntegerExact().toString();
        }
        int layer = highestPosition / 65536;
        int index = highestPosition % 65536;
        long power = highestPosition * 63L;
        return Long.toString(get(highestPosition)) +
                " x 2^" +
                power +
                (countNonZero() > 1 ? " + ..." : "") +
                " [layer=" +
                layer +
                ",index=" +
                index +
                "]";
    }

    /**
     * Uses the same size threshold as toCalculationString and delegates to it for larger values.
     */
    public String toInputString() {
        if (isZero()) {
            return "0";
        }
        if (highestPosition * 63L + 63L > MAX_EXACT_BITS) {
            return toCalculationString();
        }
        return toBigIntegerExact().toString();
    }

    /**
     * Equal values are equal however their layers were allocated, as in compareTo.
     */
    @Override
    public boolean equals(Object value) {
        return value instanceof AbsoluteInteger && compareTo((AbsoluteInteger) value) == 0;
    }

    @Override
    public int hashCode() {
        int result = highestPosition;
        // Digit by digit up to the top one, so a layer's allocated length does not count.
        for (int position = 0; position <= highestPosition; position++) {
            result = 31 * result + Long.hashCode(get(position));
        }
        return result;
    }

    /**
     * Adds each non-zero digit shifted left by 63 bits per position, so the result is exact at any
     * size.
     */
    public BigInteger toBigIntegerExact() {
        BigInteger result = BigInteger.ZERO;
        for (int position = highestPosition; position >= 0; position--) {
            long digit = get(position);
            if (digit != 0L) {
                result = result.add(BigInteger.valueOf(digit).shiftLeft(position * 63));
            }
        }
        return result;
    }

    /**
     * Rejects null and negative values. toByteArray gives two's-complement big-endian bytes; a
     * leading zero sign byte contributes no bits.
     */
    public static AbsoluteInteger fromBigInteger(BigInteger value) {
        if (value == null || value.signum() < 0) {
            throw new IllegalArgumentException("value must be non-negative");
        }
        AbsoluteInteger result = new AbsoluteInteger();
        if (value.signum() == 0) {
            return result;
        }
        byte[] bytes = value.toByteArray();
        int position = 0;
        int digitBits = 0;
        long digit = 0L;
        // Repack the big-endian bytes into 63-bit digits, least significant first.
        for (int index = bytes.length - 1; index >= 0; index--) {
            int nextByte = bytes[index] & 0xFF;
            int availableBits = 63 - digitBits;
            // When the whole byte fits, it is shifted in, and the digit is stored once exactly 63
            // bits are filled.
            if (availableBits >= 8) {
                digit |= (long) nextByte << digitBits;
                digitBits += 8;
                if (digitBits == 63) {
                    result.set(position++, digit);
                    digit = 0L;
                    digitBits = 0;
                }
            } else {
                int lowMask = (1 << availableBits) - 1;
                digit |= (long) (nextByte & lowMask) << digitBits;
                result.set(position++, digit);
                digit = nextByte >>> availableBits;
                digitBits = 8 - availableBits;
            }
        }
        // Leftover bits short of a full digit become the top digit.
        if (digit != 0L) {
            result.set(position, digit);
        }
        return result;
    }

    int highestDigitPosition() {
        return highestPosition;
    }

    long digitAt(int position) {
        return get(position);
    }

    /**
     * Returns a new value equal to this divided by 2^(63 × positions), rounded down, by dropping
     * the lowest positions digits; this is unchanged.
     */
    AbsoluteInteger shiftedDigits(int positions) {
        if (positions < 0) {
            throw new IllegalArgumentException("positions must be non-negative");
        }
        AbsoluteInteger result = new AbsoluteInteger();
        for (int position = positions; position <= highestPosition; position++) {
            long value = get(position);
            if (value != 0L) {
                result.set(position - positions, value);
            }
        }
        return result;
    }

    /**
     * Writes one child compound for each layer holding a non-zero digit, keyed "layer" plus the
     * layer number. Inside it, each non-zero digit is stored as a long under its decimal index.
     * Zero digits and empty layers are omitted, so zero writes an empty compound.
     */
    public NBTTagCompound toTag() {
        NBTTagCompound tag = new NBTTagCompound();
        for (int layer = 0; layer < layers.length; layer++) {
            if (layers[layer] == null || nonZeroCounts[layer] == 0) {
                continue;
            }
            NBTTagCompound layerTag = new NBTTagCompound();
            for (int index = 0; index < layers[layer].length; index++) {
                if (layers[layer][index] != 0L) {
                    layerTag.func_74772_a(Integer.toString(index), layers[layer][index]);
                }
            }
            tag.func_74782_a("layer" + layer, layerTag);
        }
        return tag;
    }

    /**
     * Reverses toTag, skipping entries it cannot use: keys without the "layer" prefix, unparsable
     * numbers, layers outside 0 to Short.MAX_VALUE, indices outside a layer, and negative digits.
     * A null tag gives zero.
     */
    public static AbsoluteInteger fromTag(NBTTagCompound tag) {
        AbsoluteInteger result = new AbsoluteInteger();
        if (tag == null) {
            return result;
        }
        for (String layerKey : keys(tag)) {
            if (!layerKey.startsWith("layer")) {
                continue;
            }
            int layer;
            try {
                layer = Integer.parseInt(layerKey.substring(5));
            } catch (NumberFormatException ignored) {
                continue;
            }
            // Layer 32767 with index 65535 is position 2147483647, Integer.MAX_VALUE, so layer ×
            // 65536 + index cannot overflow.
            if (layer < 0 || layer > Short.MAX_VALUE) {
                continue;
            }
            NBTTagCompound layerTag = tag.func_74775_l(layerKey);
            for (String key : keys(layerTag)) {
                try {
                    int index = Integer.parseInt(key);
                    long value = layerTag.func_74763_f(key);
                    if (index >= 0 &&
                            index < 65536 &&
                            value >= 0L) {
                        result.set(layer * 65536 + index, value);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Builds a value from four named child compounds mapped to layers 0 to 3 in fixed order. An
     * "overflow" key overrides them, setting every digit of the four layers to Long.MAX_VALUE.
     * Otherwise, if all digits are zero but a "coefficient" string other than "0" is present, the
     * value becomes one.
     */
    static AbsoluteInteger fromLegacyOverflow(NBTTagCompound tag) {
        AbsoluteInteger result = new AbsoluteInteger();
        readLegacyLayer(result, tag.func_74775_l("m"), 0);
        readLegacyLayer(result, tag.func_74775_l("K"), 1);
        readLegacyLayer(result, tag.func_74775_l("digits"), 2);
        readLegacyLayer(result, tag.func_74775_l("maxCounter"), 3);
        if (tag.func_74764_b("overflow")) {
            result.fillLegacyMaximum();
        } else if (result.isZero() &&
                tag.func_74764_b("coefficient") &&
                !"0".equals(tag.func_74779_i("coefficient"))) {
            result.increment();
        }
        return result;
    }

    /**
     * Copies index-keyed long digits into the given layer, using the same index and sign filters
     * as fromTag.
     */
    private static void readLegacyLayer(
            AbsoluteInteger result,
            NBTTagCompound tag,
            int layer) {
        for (String key : keys(tag)) {
            try {
                int index = Integer.parseInt(key);
                long value = tag.func_74763_f(key);
                if (index >= 0 && index < 65536 && value >= 0L) {
                    result.set(layer * 65536 + index, value);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Negative positions and any slot not yet allocated read as zero, which lets the arithmetic
     * loops run past the top digit.
     */
    private long get(int position) {
        if (position < 0) {
            return 0L;
        }
        int layer = position / 65536;
        int index = position % 65536;
        if (layer >= layers.length ||
                layers[layer] == null ||
                index >= layers[layer].length) {
            return 0L;
        }
        return layers[layer][index];
    }

    /**
     * Writes a digit and keeps nonZeroCounts and highestPosition in step. Negative values are
     * rejected, since a digit holds 0 to Long.MAX_VALUE.
     */
    private void set(int position, long value) {
        int layer = position / 65536;
        int index = position % 65536;
        if (layer < 0 || value < 0L) {
            throw new IllegalArgumentException("invalid absolute-integer digit");
        }
        // Writing zero to unallocated storage changes nothing, so clearing digits never allocates.
        if (value == 0L &&
                (layer >= layers.length ||
                        layers[layer] == null ||
                        index >= layers[layer].length)) {
            return;
        }
        ensureLayerCapacity(layer);
        if (layers[layer] == null) {
            // A new layer array starts with 16 entries, or enough for the index. Growth doubles
            // the length but stops at 65536.
            layers[layer] = new long[Math.min(65536, Math.max(16, index + 1))];
        } else if (index >= layers[layer].length) {
            int nextLength = Math.min(
                    65536,
                    Math.max(index + 1, Math.max(16, layers[layer].length * 2)));
            layers[layer] = Arrays.copyOf(layers[layer], nextLength);
        }
        long previous = layers[layer][index];
        if (previous == 0L && value != 0L) {
            nonZeroCounts[layer]++;
        }
        if (previous != 0L && value == 0L) {
            nonZeroCounts[layer]--;
        }
        layers[layer][index] = value;
        if (value != 0L && position > highestPosition) {
            highestPosition = position;
        }
        // Clearing the top digit requires a rescan to find the next non-zero one.
        if (value == 0L && position == highestPosition) {
            updateHighestPosition();
        }
    }

    /**
     * Scans layers from the top, skipping those whose count is zero, then scans the chosen layer's
     * array downward; the result is -1 if no digit is non-zero.
     */
    private void updateHighestPosition() {
        for (int layer = layers.length - 1; layer >= 0; layer--) {
            if (layers[layer] == null || nonZeroCounts[layer] == 0) {
                continue;
            }
            for (int index = layers[layer].length - 1; index >= 0; index--) {
                if (layers[layer][index] != 0L) {
                    highestPosition = layer * 65536 + index;
                    return;
                }
            }
        }
        highestPosition = -1;
    }

    /**
     * Total of non-zero digits across all layers; toCalculationString uses it to decide whether to
     * append " + ...".
     */
    private int countNonZero() {
        int total = 0;
        for (int count : nonZeroCounts) {
            total += count;
        }
        return total;
    }

    /**
     * Grows both outer arrays together, to double their length or to layer + 1, so layers and
     * nonZeroCounts keep equal lengths.
     */
    private void ensureLayerCapacity(int layer) {
        if (layer < layers.length) {
            return;
        }
        int nextLength = Math.max(layer + 1, Math.max(1, layers.length * 2));
        layers = Arrays.copyOf(layers, nextLength);
        nonZeroCounts = Arrays.copyOf(nonZeroCounts, nextLength);
    }

    /**
     * Sets every digit of the first four layers to Long.MAX_VALUE, making the value
     * 2^BINARY_CAPACITY_BITS - 1. The counts and top position are assigned directly rather than
     * through one set call per digit.
     */
    private void fillLegacyMaximum() {
        ensureLayerCapacity(LEGACY_LAYER_COUNT - 1);
        for (int layer = 0; layer < LEGACY_LAYER_COUNT; layer++) {
            if (layers[layer] == null || layers[layer].length < 65536) {
                layers[layer] = new long[65536];
            }
            Arrays.fill(layers[layer], Long.MAX_VALUE);
            nonZeroCounts[layer] = 65536;
        }
        highestPosition = DIGIT_CAPACITY - 1;
    }

    private static Set<String> keys(NBTTagCompound tag) {
        return tag.func_150296_c();
    }

}
