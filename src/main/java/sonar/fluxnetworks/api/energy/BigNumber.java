/*
 * Models an energy amount as a signed BigDecimal coefficient times ten to a non-negative integer
 * exponent, holding the exponent as base-2^63 digits in six lazily allocated long arrays plus an
 * AbsoluteInteger energy level that takes carries past the last array. The digit setters keep a
 * non-zero count per layer and drop an array once its count reaches zero. A cached digest of the
 * highest non-zero digit is marked dirty on exponent changes and rebuilt lazily, which lets
 * compareTo order values without scanning. Addition, subtraction and the energy helpers combine
 * coefficients only when the decimal exponents differ by at most PRECISION_THRESHOLD, and
 * otherwise keep the operand with the larger exponent. normalize moves the coefficient into [1,
 * 10) by stepping the exponent up or down, and many mutators end with it. Values round-trip
 * through NBT compounds and ContainerState; instances built as immutable make checkMutable throw,
 * and the mutating operations call it first.
 */
package sonar.fluxnetworks.api.energy;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;

import net.minecraft.nbt.NBTTagCompound;

import sonar.fluxnetworks.common.device.energy.container.ContainerState;

/**
 * Scientific energy value {@code coefficient x 10^exponent FE}.
 *
 * <p>The exponent is stored as base-{@code 2^63} digits spread over six lazily
 * allocated layers of {@link #DIGITS_SIZE} digits each ({@code m}, {@code K},
 * {@code digits}, {@code maxCounter}, {@code maxPlus1}, {@code maxPlus2}).
 * Overflow past the last layer is counted in the energy level, each step of
 * which is worth {@code 2^ENERGY_LEVEL_EXPONENT_POWER} in the exponent.
 */
public final class BigNumber implements Comparable<BigNumber> {

    /**
     * Largest gap, in powers of ten, across which two values are still combined digit for digit; a
     * wider gap makes the operand with the smaller exponent drop out. It also sets the decimal
     * places kept when dividing coefficients, and compareLayerLevel uses it as an index gap that
     * settles a layer without scanning.
     */
    public static final int PRECISION_THRESHOLD = 60;
    /**
     * Digits per exponent layer, so the six layers give 393216 digit positions; position p = layer
     * * DIGITS_SIZE + index carries weight 2^(63p).
     */
    public static final int DIGITS_SIZE = 65536;
    public static final int EXPONENT_LAYER_COUNT = 6;
    /**
     * Binary weight of one energy-level step: 65536 * 6 * 63 = 24772608, so one step adds
     * 2^24772608 to the exponent, the same as one carry out of the top of the 393216 local digits.
     */
    public static final long ENERGY_LEVEL_EXPONENT_POWER =
            (long) DIGITS_SIZE * EXPONENT_LAYER_COUNT * 63L;
    public static final long DIGIT_MAX = 0x7FFFFFFFFFFFFFFFL;
    public static final int MAX_NESTING_DEPTH = 64;
    /**
     * Bit bound under which the exponent is expanded into an exact BigInteger; with only layer m
     * in use, highestExponentBit gives (index + 1) * 63, so m indices 0 to 64 qualify (index 64
     * gives 4095, index 65 gives 4158).
     */
    private static final int MAX_EXACT_EXPONENT_BITS = 4096;

    /**
     * Value triple naming one exponent digit by layer (0 to 5), index within that layer and digit
     * value; getSingleExponentDigit returns it when the local exponent has at most one non-zero
     * digit.
     */
    public static final class ExponentDigit {

        private final int layer;
        private final int index;
        private final long digit;

        public ExponentDigit(int layer, int index, long digit) {
            this.layer = layer;
            this.index = index;
            this.digit = digit;
        }

        public int layer() { return layer; }
        public int index() { return index; }
        public long digit() { return digit; }

        @Override
        public boolean equals(Object value) {
            if (!(value instanceof ExponentDigit)) return false;
            ExponentDigit other = (ExponentDigit) value;
            return Objects.equals(layer, other.layer)
                    && Objects.equals(index, other.index)
                    && Objects.equals(digit, other.digit);
        }

        @Override
        public int hashCode() {
            return Objects.hash(layer, index, digit);
        }

        @Override
        public String toString() {
            return "ExponentDigit[layer=" + layer
                    + ", index=" + index
                    + ", digit=" + digit + "]";
        }
    }

    /**
     * Snapshot of the non-zero digit count of each of the six layers, filled from the cached
     * counters by getExponentLayerUsage; the energy level is not part of it.
     */
    public static final class ExponentLayerUsage {

        private final int m;
        private final int k;
        private final int digits;
        private final int maxCounter;
        private final int maxPlus1;
        private final int maxPlus2;

        public ExponentLayerUsage(int m, int k, int digits, int maxCounter,
                int maxPlus1, int maxPlus2) {
            this.m = m;
            this.k = k;
            this.digits = digits;
            this.maxCounter = maxCounter;
            this.maxPlus1 = maxPlus1;
            this.maxPlus2 = maxPlus2;
        }

        public int m() { return m; }
        public int k() { return k; }
        public int digits() { return digits; }
        public int maxCounter() { return maxCounter; }
        public int maxPlus1() { return maxPlus1; }
        public int maxPlus2() { return maxPlus2; }

        @Override
        public boolean equals(Object value) {
            if (!(value instanceof ExponentLayerUsage)) return false;
            ExponentLayerUsage other = (ExponentLayerUsage) value;
            return Objects.equals(m, other.m)
                    && Objects.equals(k, other.k)
                    && Objects.equals(digits, other.digits)
                    && Objects.equals(maxCounter, other.maxCounter)
                    && Objects.equals(maxPlus1, other.maxPlus1)
                    && Objects.equals(maxPlus2, other.maxPlus2);
        }

        @Override
        public int hashCode() {
            return Objects.hash(m, k, digits, maxCounter, maxPlus1, maxPlus2);
        }

        @Override
        public String toString() {
            return "ExponentLayerUsage[m=" + m
                    + ", k=" + k
                    + ", digits=" + digits
                    + ", maxCounter=" + maxCounter
                    + ", maxPlus1=" + maxPlus1
                    + ", maxPlus2=" + maxPlus2 + "]";
        }

        /**
         * Four-layer form that leaves the maxPlus1 and maxPlus2 counts at zero.
         */
        public ExponentLayerUsage(int m, int k, int digits, int maxCounter) {
            this(m, k, digits, maxCounter, 0, 0);
        }

        /**
         * Sum of the six counts, which for a snapshot from getExponentLayerUsage is the number of
         * non-zero local exponent digits.
         */
        public int total() {
            return m + k + digits + maxCounter + maxPlus1 + maxPlus2;
        }
    }

    /**
     * Eight significant digits with half-up rounding, used only when printing coefficients in the
     * compact and lowest-level strings.
     */
    private static final MathContext DISPLAY_COEFFICIENT_CONTEXT =
            new MathContext(8, RoundingMode.HALF_UP);

    /**
     * Radix of the exponent digits; stored digits range over 0 to Long.MAX_VALUE, one less than
     * this value.
     */
    public static final BigInteger BASE = BigInteger.ONE.shiftLeft(63);
    public static final BigDecimal THRESHOLD_1E300 = new BigDecimal("1E300");
    public static final BigInteger THRESHOLD_1E300_BI = BigInteger.TEN.pow(300);

    public static final int MAX_K = 16384;

    private static final BigNumber DOUBLE_MAX =
            new BigNumber(new BigDecimal(Double.toString(Double.MAX_VALUE)), true);
    private static final BigNumber NEGATIVE_DOUBLE_MAX =
            new BigNumber(new BigDecimal(Double.toString(-Double.MAX_VALUE)), true);

    /**
     * Signed significand. Zero is held as BigDecimal.ZERO; after normalize the magnitude lies in
     * [1, 10) unless the exponent is zero, in which case a fraction such as 0.05 is kept as it is.
     */
    private BigDecimal coefficient;

    /**
     * Exponent layers 0 to 5, lowest first. Each array grows on demand up to DIGITS_SIZE entries
     * and is set to null by the setters and releaseLazyLayerIfEmpty once its count reaches zero;
     * slots past the last non-zero one hold zero.
     */
    private long[] m;
    private long[] K;
    private long[] digits;
    private long[] maxCounter;
    private long[] maxPlus1;
    private long[] maxPlus2;
    /**
     * Number of carries out of the top local digit; each unit adds 2^ENERGY_LEVEL_EXPONENT_POWER
     * to the exponent. Some paths change it in place (increment, decrement) and others assign a
     * modified copy.
     */
    private AbsoluteInteger energyLevel = new AbsoluteInteger();
    /**
     * Non-zero entries in the matching layer array. The isXFull checks, localExponentDigitCount
     * and the fast tests in smallLocalDecimalExponent read these instead of scanning, so every
     * write to a layer must keep them in step.
     */
    private int mNonZeroCount;
    private int kNonZeroCount;
    private int digitsNonZeroCount;
    private int maxCounterNonZeroCount;
    private int maxPlus1NonZeroCount;
    private int maxPlus2NonZeroCount;

    /**
     * Cache of the highest non-zero local digit: digestHigh packs its layer and index, digestLow
     * holds its value. Exponent changes set digestDirty, and ensureDigestClean must run before
     * compareTo, getSingleExponentDigit or smallExponentDifference read the two words.
     */
    private long digestHigh;
    private long digestLow;
    private boolean digestDirty;

    /**
     * Set only at construction; it makes checkMutable throw, while reads and digest refreshes
     * still work on such instances.
     */
    private final boolean immutable;

    /**
     * Shared immutable zero; deepCopy of it gives a mutable zero.
     */
    public static final BigNumber ZERO = new BigNumber(BigDecimal.ZERO, true);

    public BigNumber(BigDecimal coefficient) {
        this(coefficient, false);
    }

    /**
     * initializeCoefficient splits the value: a positive decimal order of magnitude goes into m[0]
     * and the rest stays as the coefficient.
     */
    public BigNumber(BigDecimal coefficient, boolean immutable) {
        if (coefficient == null) {
            throw new IllegalArgumentException("coefficient cannot be null");
        }
        this.immutable = immutable;
        initZero();
        initializeCoefficient(coefficient);
    }

    /**
     * Going through Double.toString makes 0.1 exactly 0.1 instead of its binary expansion; NaN or
     * an infinity makes the BigDecimal parse throw NumberFormatException.
     */
    public BigNumber(double coeff) {
        this(new BigDecimal(Double.toString(coeff)));
    }

    public BigNumber(String coeff) {
        this(new BigDecimal(coeff));
    }

    public BigNumber(long value) {
        this(BigDecimal.valueOf(value));
    }

    public static BigNumber valueOf(long value) {
        return new BigNumber(BigDecimal.valueOf(value), false);
    }

    /**
     * The exponent is added on top of the coefficient's own order: scientific("25", 3) first
     * becomes 2.5 with m[0] = 1, then addExponent raises m[0] to 4, giving 2.5E4.
     */
    public static BigNumber scientific(String coefficient, long exponent) {
        if (exponent < 0) {
            throw new IllegalArgumentException("exponent must be non-negative");
        }
        BigNumber result = new BigNumber(coefficient);
        result.addExponent(exponent);
        return result;
    }

    /**
     * The exponent text may hold only decimal digits after trimming, so a sign, including a minus,
     * is rejected by addExponentDecimalAtPosition.
     */
    public static BigNumber scientific(String coefficient, String exponent) {
        BigNumber result = new BigNumber(coefficient);
        result.addExponent(exponent);
        return result;
    }

    /**
     * A null or zero exponent leaves the parsed coefficient as it is.
     */
    public static BigNumber scientific(String coefficient, AbsoluteInteger exponent) {
        BigNumber result = new BigNumber(coefficient);
        result.addExponent(exponent);
        return result;
    }

    /**
     * Expands the AbsoluteInteger into a BigDecimal, so the result's exponent is just its decimal
     * order of magnitude.
     */
    public static BigNumber valueOf(AbsoluteInteger value) {
        if (value == null || value.isZero()) {
            return new BigNumber(0L);
        }
        return new BigNumber(new BigDecimal(value.toBigIntegerExact()), false);
    }

    /**
     * Builds coefficient x 10^(digit x 2^(63 x (layer x 65536 + index))) with no other exponent
     * digit. Because the coefficient must be zero or in [0.1, 10), the constructor puts nothing
     * into m, and the single digit set below is the whole exponent.
     */
    public static BigNumber fromExponentDigit(String coefficient, int layer, int index, long digit) {
        if (layer < 0 || layer >= EXPONENT_LAYER_COUNT) throw new IllegalArgumentException("layer must be in [0, 5]");
        if (index < 0 || index >= DIGITS_SIZE) throw new IllegalArgumentException("index must be in [0, 65535]");
        if (digit < 0) throw new IllegalArgumentException("digit must be in [0, Long.MAX_VALUE]");
        BigDecimal parsed = new BigDecimal(coefficient).stripTrailingZeros();
        BigDecimal absolute = parsed.abs();
        // Trailing zeros are stripped first so 1.000 is judged by value; inputs such as 0.05 or 12
        // fail here.
        if (parsed.signum() != 0
                && (absolute.compareTo(new BigDecimal("0.1")) < 0
                || absolute.compareTo(BigDecimal.TEN) >= 0)) {
            throw new IllegalArgumentException("coefficient must be normalized to [0.1, 10)");
        }
        BigNumber result = new BigNumber(parsed);
        // A zero digit leaves every layer empty, the state fromExponentDigitInput builds on before
        // adding its own digit.
        if (digit != 0) {
            switch (layer) {
                case 0:
                    result.setM(index, digit);
                    break;
                case 1:
                    result.setK(index, digit);
                    break;
                case 2:
                    result.setDigits(index, digit);
                    break;
                case 3:
                    result.setMaxCounter(index, digit);
                    break;
                case 4:
                    result.setMaxPlus1(index, digit);
                    break;
                case 5:
                    result.setMaxPlus2(index, digit);
                    break;
                default:
                    throw new IllegalStateException("unreachable layer");
            }
        }
        return result;
    }

    /**
     * Starts from an empty exponent and then adds the parsed input at that position, so a
     * power-of-two input may land in a higher position or in the energy level.
     */
    public static BigNumber fromExponentDigitInput(String coefficient, int layer, int index,
            String digitInput) {
        BigNumber result = fromExponentDigit(coefficient, layer, index, 0L);
        result.addExponentDigitInput(layer, index, digitInput);
        return result;
    }

    /**
     * Accepts a plain decimal from 0 to Long.MAX_VALUE, or "2^k" with k from 0 to 62 after leading
     * zeros: "2^007" gives 128, "2^0" and "2^00" give 1, while "2^63", "3^2" or "2^^1" throw
     * IllegalArgumentException.
     */
    public static long parseExponentDigitInput(String input) {
        if (input == null || LegacyMath.strip(input).isEmpty()) {
            throw new IllegalArgumentException("exponent digit is required");
        }
        String value = LegacyMath.strip(input);
        int powerMarker = value.indexOf('^');
        if (powerMarker < 0) {
            try {
                long digit = Long.parseLong(value);
                if (digit < 0) throw new NumberFormatException();
                return digit;
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException(
                        "exponent digit must be 0..Long.MAX_VALUE or 2^0..2^62");
            }
        }
        if (powerMarker != value.lastIndexOf('^')
                || !LegacyMath.strip(value.substring(0, powerMarker)).equals("2")) {
            throw new IllegalArgumentException("exponent digit must be 0..Long.MAX_VALUE or 2^0..2^62");
        }
        String exponentText = LegacyMath.strip(value.substring(powerMarker + 1));
        if (exponentText.isEmpty()) {
            throw new IllegalArgumentException("exponent digit must be 0..Long.MAX_VALUE or 2^0..2^62");
        }
        // Leading zeros are skipped so any number of them still passes the two-digit limit below;
        // an exponent made only of zeros means 2^0.
        int firstNonZero = 0;
        while (firstNonZero < exponentText.length() && exponentText.charAt(firstNonZero) == '0') {
            firstNonZero++;
        }
        String significantExponent = exponentText.substring(firstNonZero);
        if (significantExponent.isEmpty()) {
            return 1L;
        }
        for (int index = 0; index < significantExponent.length(); index++) {
            char character = significantExponent.charAt(index);
            if (character < '0' || character > '9') {
                throw new IllegalArgumentException(
                        "exponent digit must be 0..Long.MAX_VALUE or 2^0..2^62");
            }
        }
        // Three or more significant digits already exceed 62, and rejecting them here keeps
        // Integer.parseInt on a two-digit string.
        if (significantExponent.length() > 2) {
            throw new IllegalArgumentException("exponent digit must be 0..Long.MAX_VALUE or 2^0..2^62");
        }
        int exponent = Integer.parseInt(significantExponent);
        if (exponent > 62) {
            throw new IllegalArgumentException("exponent digit must be 0..Long.MAX_VALUE or 2^0..2^62");
        }
        return 1L << exponent;
    }

    /**
     * Adds to the digit at position layer * DIGITS_SIZE + index instead of replacing it, so
     * carries move upward. Plain decimal input is converted to base-2^63 and may span several
     * digits; "2^n" input adds the single bit 2^(63 x position + n), where n may exceed 62.
     */
    public void addExponentDigitInput(int layer, int index, String input) {
        checkMutable();
        if (layer < 0 || layer >= EXPONENT_LAYER_COUNT) {
            throw new IllegalArgumentException("layer must be in [0, 5]");
        }
        if (index < 0 || index >= DIGITS_SIZE) {
            throw new IllegalArgumentException("index must be in [0, 65535]");
        }
        if (input == null || LegacyMath.strip(input).isEmpty()) {
            throw new IllegalArgumentException("exponent digit is required");
        }
        // A zero value drops the input after the range and emptiness checks but before its syntax
        // is examined.
        if (coefficient.signum() == 0) {
            return;
        }
        String value = LegacyMath.strip(input);
        int startPosition = layer * DIGITS_SIZE + index;
        int powerMarker = value.indexOf('^');
        if (powerMarker < 0) {
            addExponentDecimalAtPosition(value, startPosition);
            return;
        }
        if (powerMarker != value.lastIndexOf('^')
                || !LegacyMath.strip(value.substring(0, powerMarker)).equals("2")) {
            throw invalidSpanningDigit();
        }
        String exponentText = LegacyMath.strip(value.substring(powerMarker + 1));
        // Bit offset of the chosen digit; the input power is added to it and the total is split
        // back into a digit position and a bit within that digit.
        long startBinaryPower = (long) startPosition * 63L;
        long maximumPower = 41287679L - startBinaryPower;
        long inputPower = parseBoundedNonNegativeLong(exponentText, maximumPower);
        long totalBinaryPower = startBinaryPower + inputPower;
        // Example: layer 0, index 1, input "2^70" gives start bit 63 and total 133, so position
        // 133 / 63 = 2 receives 1 << (133 % 63) = 128.
        if (totalBinaryPower < ENERGY_LEVEL_EXPONENT_POWER) {
            int targetPosition = (int) (totalBinaryPower / 63L);
            long digit = 1L << (int) (totalBinaryPower % 63L);
            addExponentDigitAtPosition(targetPosition, digit);
            return;
        }
        // At or past the local capacity the bit is worth 2^(total - ENERGY_LEVEL_EXPONENT_POWER)
        // levels, since one level equals 2^ENERGY_LEVEL_EXPONENT_POWER in the exponent; no local
        // digit is touched.
        AbsoluteInteger nextLevel = energyLevel.copy();
        nextLevel.addPowerOfTwo(totalBinaryPower - ENERGY_LEVEL_EXPONENT_POWER);
        energyLevel = nextLevel;
        digestDirty = true;
    }

    /**
     * Parses digits only and compares the text against maximum before Long.parseLong, so an
     * oversized value raises the spanning-digit error instead of a parse overflow; an all-zero
     * string gives 0.
     */
    private static long parseBoundedNonNegativeLong(String input, long maximum) {
        if (input.isEmpty()) {
            throw invalidSpanningDigit();
        }
        int firstNonZero = 0;
        while (firstNonZero < input.length() && input.charAt(firstNonZero) == '0') {
            firstNonZero++;
        }
        for (int i = 0; i < input.length(); i++) {
            char character = input.charAt(i);
            if (character < '0' || character > '9') {
                throw invalidSpanningDigit();
            }
        }
        if (firstNonZero == input.length()) {
            return 0L;
        }
        String significant = input.substring(firstNonZero);
        // Decimal strings of equal length with no leading zeros order the same as their values, so
        // a lexical compare is enough.
        String limit = Long.toString(maximum);
        if (significant.length() > limit.length()
                || (significant.length() == limit.length()
                && significant.compareTo(limit) > 0)) {
            throw invalidSpanningDigit();
        }
        return Long.parseLong(significant);
    }

    private static IllegalArgumentException invalidSpanningDigit() {
        return new IllegalArgumentException(
                "exponent digit must be a non-negative decimal integer or an in-range power of two");
    }

    public static BigNumber valueOf(BigInteger value) {
        return new BigNumber(new BigDecimal(value), false);
    }

    private void initZero() {
        digestHigh = 0;
        digestLow = 0;
        digestDirty = false;
    }

    /**
     * Splits value into coefficient and decimal exponent: 12345 has precision 5 and scale 0,
     * giving exponent 4, coefficient 1.2345 and m[0] = 4; 1000 strips to 1E+3 with precision 1 and
     * scale -3, giving exponent 3. Magnitudes below 10, fractions such as 0.05 included, keep
     * their coefficient and add nothing. The write replaces any m array present and sets its count
     * to 1.
     */
    private void initializeCoefficient(BigDecimal value) {
        BigDecimal normalized = value.stripTrailingZeros();
        if (normalized.signum() == 0) {
            coefficient = BigDecimal.ZERO;
            return;
        }
        int decimalExponent = normalized.precision() - normalized.scale() - 1;
        if (decimalExponent > 0) {
            coefficient = normalized.scaleByPowerOfTen(-decimalExponent);
            m = new long[1];
            m[0] = decimalExponent;
            mNonZeroCount = 1;
            digestDirty = true;
        } else {
            coefficient = normalized;
        }
    }

    private void checkMutable() {
        if (immutable) {
            throw new UnsupportedOperationException("Cannot modify immutable BigNumber");
        }
    }

    public BigDecimal getCoefficient() {
        return coefficient;
    }

    public boolean isImmutable() {
        return immutable;
    }

    public boolean isZero() {
        return coefficient.signum() == 0;
    }

    public int signum() {
        return coefficient.signum();
    }

    /**
     * A layer counts as full once all DIGITS_SIZE slots are non-zero; the five checks below apply
     * the same rule to their layers.
     */
    public boolean isMFull() {
        return mNonZeroCount >= DIGITS_SIZE;
    }

    public boolean isKFull() {
        return kNonZeroCount >= DIGITS_SIZE;
    }

    public boolean isDigitsFull() {
        return digitsNonZeroCount >= DIGITS_SIZE;
    }

    public boolean isMaxCounterFull() {
        return maxCounterNonZeroCount >= DIGITS_SIZE;
    }

    public boolean isMaxPlus1Full() {
        return maxPlus1NonZeroCount >= DIGITS_SIZE;
    }

    public boolean isMaxPlus2Full() {
        return maxPlus2NonZeroCount >= DIGITS_SIZE;
    }

    /**
     * Built from the cached counters, not from scanning the arrays.
     */
    public ExponentLayerUsage getExponentLayerUsage() {
        return new ExponentLayerUsage(
                mNonZeroCount,
                kNonZeroCount,
                digitsNonZeroCount,
                maxCounterNonZeroCount,
                maxPlus1NonZeroCount,
                maxPlus2NonZeroCount
        );
    }

    /**
     * Returns 0 for an index outside [0, DIGITS_SIZE) or beyond the allocated array, so absent
     * slots read as zero digits; the five getters below follow the same rule.
     */
    public long getM(int i) {
        if (i < 0 || i >= DIGITS_SIZE || m == null || i >= m.length) return 0;
        return m[i];
    }

    public long getK(int i) {
        if (i < 0 || i >= DIGITS_SIZE || K == null || i >= K.length) return 0;
        return K[i];
    }

    public long getDigits(int i) {
        if (i < 0 || i >= DIGITS_SIZE || digits == null || i >= digits.length) return 0;
        return digits[i];
    }

    public long getMaxCounter(int i) {
        if (i < 0 || i >= DIGITS_SIZE || maxCounter == null || i >= maxCounter.length) return 0;
        return maxCounter[i];
    }

    public long getMaxPlus1(int i) {
        if (i < 0 || i >= DIGITS_SIZE || maxPlus1 == null || i >= maxPlus1.length) return 0;
        return maxPlus1[i];
    }

    public long getMaxPlus2(int i) {
        if (i < 0 || i >= DIGITS_SIZE || maxPlus2 == null || i >= maxPlus2.length) return 0;
        return maxPlus2[i];
    }

    /**
     * With no non-zero local digit this reports digit 0 at layer 0, index 0 even when the energy
     * level is non-zero, and with two or more it is empty. For exactly one, the digest already
     * points at that digit, so its layer and index are unpacked from digestHigh instead of
     * scanning.
     */
    public Optional<ExponentDigit> getSingleExponentDigit() {
        int nonZeroCount = localExponentDigitCount();
        if (nonZeroCount == 0) {
            return Optional.of(new ExponentDigit(0, 0, 0L));
        }
        if (nonZeroCount != 1) {
            return Optional.empty();
        }
        ensureDigestClean();
        int layer = (int) (digestHigh >>> 61);
        int index = (int) ((digestHigh >>> 45) & 0xFFFF);
        return Optional.of(new ExponentDigit(layer, index, getLayerValue(layer, index)));
    }

    /**
     * The six layer setters share these steps: an index outside [0, DIGITS_SIZE) is ignored, a
     * negative digit throws, an unchanged value returns without dirtying the digest, the array
     * grows to fit index i, the count moves by one on a zero/non-zero change, and the array is
     * dropped once the count reaches zero.
     */
    public void setM(int i, long value) {
        checkMutable();
        if (i < 0 || i >= DIGITS_SIZE) {
            return;
        }
        requireValidExponentDigit(value);
        long old = getM(i);
        if (old == value) {
            return;
        }
        // Capacity comes first so index i is in bounds; ensureLayerCapacity may replace the field
        // with a longer copy, which is why its result is assigned back.
        m = ensureLayerCapacity(0, i + 1);
        if (old == 0 && value != 0) mNonZeroCount++;
        if (old != 0 && value == 0) mNonZeroCount--;
        m[i] = value;
        if (mNonZeroCount == 0) {
            m = null;
        }
        digestDirty = true;
    }

    public void setK(int i, long value) {
        checkMutable();
        if (i < 0 || i >= DIGITS_SIZE) {
            return;
        }
        requireValidExponentDigit(value);
        long old = getK(i);
        if (old == value) {
            return;
        }
        K = ensureLayerCapacity(1, i + 1);
        if (old == 0 && value != 0) kNonZeroCount++;
        if (old != 0 && value == 0) kNonZeroCount--;
        K[i] = value;
        if (kNonZeroCount == 0) {
            K = null;
        }
        digestDirty = true;
    }

    public void setDigits(int i, long value) {
        checkMutable();
        if (i < 0 || i >= DIGITS_SIZE) {
            return;
        }
        requireValidExponentDigit(value);
        long old = getDigits(i);
        if (old == value) {
            return;
        }
        digits = ensureLayerCapacity(2, i + 1);
        if (old == 0 && value != 0) digitsNonZeroCount++;
        if (old != 0 && value == 0) digitsNonZeroCount--;
        digits[i] = value;
        if (digitsNonZeroCount == 0) {
            digits = null;
        }
        digestDirty = true;
    }

    public void setMaxCounter(int i, long value) {
        checkMutable();
        if (i < 0 || i >= DIGITS_SIZE) {
            return;
        }
        requireValidExponentDigit(value);
        long old = getMaxCounter(i);
        if (old == value) {
            return;
        }
        maxCounter = ensureLayerCapacity(3, i + 1);
        if (old == 0 && value != 0) {
            maxCounterNonZeroCount++;
        }
        if (old != 0 && value == 0) {
            maxCounterNonZeroCount--;
        }
        maxCounter[i] = value;
        if (maxCounterNonZeroCount == 0) {
            maxCounter = null;
        }
        digestDirty = true;
    }

    public void setMaxPlus1(int i, long value) {
        checkMutable();
        if (i < 0 || i >= DIGITS_SIZE) {
            return;
        }
        requireValidExponentDigit(value);
        long old = getMaxPlus1(i);
        if (old == value) {
            return;
        }
        maxPlus1 = ensureLayerCapacity(4, i + 1);
        if (old == 0 && value != 0) {
            maxPlus1NonZeroCount++;
        }
        if (old != 0 && value == 0) {
            maxPlus1NonZeroCount--;
        }
        maxPlus1[i] = value;
        if (maxPlus1NonZeroCount == 0) {
            maxPlus1 = null;
        }
        digestDirty = true;
    }

    public void setMaxPlus2(int i, long value) {
        checkMutable();
        if (i < 0 || i >= DIGITS_SIZE) {
            return;
        }
        requireValidExponentDigit(value);
        long old = getMaxPlus2(i);
        if (old == value) {
            return;
        }
        maxPlus2 = ensureLayerCapacity(5, i + 1);
        if (old == 0 && value != 0) {
            maxPlus2NonZeroCount++;
        }
        if (old != 0 && value == 0) {
            maxPlus2NonZeroCount--;
        }
        maxPlus2[i] = value;
        if (maxPlus2NonZeroCount == 0) {
            maxPlus2 = null;
        }
        digestDirty = true;
    }

    private static void requireValidExponentDigit(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("exponent digit must be in [0, Long.MAX_VALUE]");
        }
    }

    /**
     * Rebuilds the digest only when an exponent change marked it dirty.
     */
    public void ensureDigestClean() {
        if (digestDirty) {
            scanAndUpdateDigest();
            digestDirty = false;
        }
    }

    /**
     * Callers must pass the highest non-zero local digit, because the dirty flag is cleared here
     * and compareTo trusts these words until the next change marks them dirty. Index sits in bits
     * 45 to 60, enough for 0 to 65535.
     */
    public void updateDigestDirect(int layer, int index, long value) {
        digestDirty = false;
        // high word: layer in the top 3 bits, digit index below it
        digestHigh = (((long) (layer & 7)) << 61) | (((long) index) << 45);
        digestLow = value;
    }

    /**
     * Walks layers from maxPlus2 down and each layer from its top index, so the first non-zero
     * digit found is the most significant; with none, the digest names layer 0, index 0, value 0.
     */
    private void scanAndUpdateDigest() {
        for (int layer = EXPONENT_LAYER_COUNT - 1; layer >= 0; layer--) {
            long[] values = getLayerOrNull(layer);
            int index = getHighestNonZero(values);
            if (index >= 0) {
                updateDigestDirect(layer, index, values[index]);
                return;
            }
        }
        updateDigestDirect(0, 0, 0);
    }

    private int getHighestNonZero(long[] layer) {
        if (layer == null) return -1;
        for (int i = layer.length - 1; i >= 0; i--) {
            if (layer[i] != 0) return i;
        }
        return -1;
    }

    /**
     * Orders by sign, then energy level, then digest (top digit position, then its value), then
     * the full exponent comparison, then the coefficient. For negative values the exponent-based
     * results are flipped, since a larger exponent means a more negative value; the final
     * coefficient compare needs no flip because it already compares signed numbers. A null other
     * ranks below this.
     */
    @Override
    public int compareTo(BigNumber other) {
        if (other == null) return 1;
        int signThis = this.coefficient.signum();
        int signOther = other.coefficient.signum();
        if (signThis != signOther) return Integer.compare(signThis, signOther);
        if (signThis == 0) return 0;
        int levelCmp = this.energyLevel.compareTo(other.energyLevel);
        if (levelCmp != 0) return signThis < 0 ? -levelCmp : levelCmp;
        this.ensureDigestClean();
        other.ensureDigestClean();
        int cmp = Long.compareUnsigned(digestHigh, other.digestHigh);
        if (cmp != 0) return signThis < 0 ? -cmp : cmp;
        cmp = Long.compareUnsigned(digestLow, other.digestLow);
        if (cmp != 0) return signThis < 0 ? -cmp : cmp;
        int expResult = compareExponentLevel(other);
        if (expResult != 0) return signThis < 0 ? -expResult : expResult;
        return this.coefficient.compareTo(other.coefficient);
    }

    /**
     * Compares exponent sizes only; coefficients matter just in that a zero value ranks below any
     * non-zero one whatever exponent it stores. Energy level decides first, then layers from the
     * top.
     */
    public int compareExponentLevel(BigNumber other) {
        if (this.coefficient.signum() == 0 && other.coefficient.signum() == 0) {
            return 0;
        }
        if (this.coefficient.signum() == 0) {
            return -1;
        }
        if (other.coefficient.signum() == 0) {
            return 1;
        }

        int levelCmp = this.energyLevel.compareTo(other.energyLevel);
        if (levelCmp != 0) {
            return levelCmp;
        }

        for (int layer = EXPONENT_LAYER_COUNT - 1; layer >= 0; layer--) {
            int cmp = compareLayerLevel(getLayerOrNull(layer), other.getLayerOrNull(layer));
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    /**
     * Compares two layers as unsigned digit strings from the top. If one layer's top non-zero
     * index exceeds the other's by more than PRECISION_THRESHOLD, that layer wins without a scan;
     * otherwise digits are compared from the higher top index down, with absent slots read as
     * zero.
     */
    private int compareLayerLevel(long[] thisLayer, long[] otherLayer) {
        int thisHighest = getHighestNonZero(thisLayer);
        int otherHighest = getHighestNonZero(otherLayer);
        if (thisHighest > otherHighest + PRECISION_THRESHOLD) {
            return 1;
        }
        if (otherHighest > thisHighest + PRECISION_THRESHOLD) {
            return -1;
        }
        int highest = Math.max(thisHighest, otherHighest);
        for (int i = highest; i >= 0; i--) {
            long thisValue = getArrayValue(thisLayer, i);
            long otherValue = getArrayValue(otherLayer, i);
            int cmp = Long.compareUnsigned(thisValue, otherValue);
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    /**
     * Returns this exponent minus other's when its magnitude is at most PRECISION_THRESHOLD, or
     * null when the gap is larger or cannot be shown small. Levels two or more apart give null at
     * once, adjacent levels can only be close across the rollover, and equal levels go through a
     * bare-m[0] shortcut, a digest position test, and then an exact base-2^63 subtraction.
     */
    private Integer smallExponentDifference(BigNumber other) {
        AbsoluteInteger.Distance levelDistance = energyLevel.distanceFrom(other.energyLevel);
        if (levelDistance == AbsoluteInteger.Distance.THIS_AT_LEAST_TWO_HIGHER
                || levelDistance == AbsoluteInteger.Distance.OTHER_AT_LEAST_TWO_HIGHER) {
            return null;
        }
        if (levelDistance == AbsoluteInteger.Distance.THIS_ONE_HIGHER) {
            return adjacentLevelExponentDistance(this, other);
        }
        if (levelDistance == AbsoluteInteger.Distance.OTHER_ONE_HIGHER) {
            Integer distance = adjacentLevelExponentDistance(other, this);
            return distance == null ? null : -distance;
        }

        int comparison = compareExponentLevel(other);
        if (comparison == 0) {
            return 0;
        }
        // Both exponents are a single non-negative long, so their difference cannot overflow.
        if (hasOnlyLowExponentDigit() && other.hasOnlyLowExponentDigit()) {
            long difference = getM(0) - other.getM(0);
            if (Math.abs(difference) > PRECISION_THRESHOLD) {
                return null;
            }
            return (int) difference;
        }

        this.ensureDigestClean();
        other.ensureDigestClean();
        // Dropping the value bits leaves layer * 65536 + index, the global position of the top
        // digit; tops two or more positions apart put the exponents at least 2^63 apart.
        long thisPosition = digestHigh >>> 45;
        long otherPosition = other.digestHigh >>> 45;
        long positionDifference = thisPosition >= otherPosition
                ? thisPosition - otherPosition : otherPosition - thisPosition;
        if (positionDifference > 1) {
            return null;
        }

        // Subtract the smaller exponent from the larger digit by digit; only the lowest digit may remain.
        BigNumber larger = comparison > 0 ? this : other;
        BigNumber smaller = comparison > 0 ? other : this;
        boolean borrow = false;
        long lowDigit = 0;
        int position = 0;
        for (int layer = 0; layer < EXPONENT_LAYER_COUNT; layer++) {
            long[] largerLayer = larger.getLayerOrNull(layer);
            long[] smallerLayer = smaller.getLayerOrNull(layer);
            int length = Math.max(arrayLength(largerLayer), arrayLength(smallerLayer));
            for (int i = 0; i < length; i++) {
                long largerValue = getArrayValue(largerLayer, i);
                long smallerValue = getArrayValue(smallerLayer, i);
                long digit;
                // Digits are taken modulo 2^63 with a borrow flag. Example: larger m = [3, 1]
                // (2^63 + 3) minus smaller m = [Long.MAX_VALUE - 1]: at index 0, 3 is smaller, so
                // the digit is MAX - (MAX - 4) + 1 = 5 with a borrow; at index 1, 1 > 0 absorbs it
                // with digit 0, so the difference is 5.
                if (!borrow) {
                    if (largerValue >= smallerValue) {
                        digit = largerValue - smallerValue;
                    } else {
                        digit = Long.MAX_VALUE - (smallerValue - largerValue) + 1;
                        borrow = true;
                    }
                } else if (largerValue > smallerValue) {
                    digit = largerValue - smallerValue - 1;
                    borrow = false;
                } else {
                    digit = Long.MAX_VALUE - (smallerValue - largerValue);
                }
                // A small difference may only have a non-zero lowest digit, so any other non-zero
                // digit ends with null.
                if (position == 0) {
                    lowDigit = digit;
                } else if (digit != 0) {
                    return null;
                }
                position++;
            }
            // A borrow still pending where the arrays end would turn the absent slots into
            // Long.MAX_VALUE digits, so the difference cannot be small.
            if (borrow && length < DIGITS_SIZE) {
                return null;
            }
            // Counts the slots neither array allocated, keeping position equal to the global digit
            // index when the next layer starts.
            position += DIGITS_SIZE - length;
        }
        // The remaining low digit must itself be within the threshold, and a borrow surviving the
        // top layer also gives null.
        if (borrow || lowDigit > PRECISION_THRESHOLD) {
            return null;
        }
        int difference = (int) lowDigit;
        return comparison > 0 ? difference : -difference;
    }

    /**
     * For adjacent levels: the higher exponent must be a bare m[0] of at most the threshold, and
     * the lower one must be within the threshold of carrying out of its local layers. Example:
     * lower has m[0] = Long.MAX_VALUE - 2 and every other local digit at Long.MAX_VALUE, needing 3
     * increments to roll over; higher has m[0] = 5, so the distance is 8.
     */
    private static Integer adjacentLevelExponentDistance(BigNumber higherLevel,
            BigNumber lowerLevel) {
        Integer higherLocalExponent = higherLevel.smallLocalDecimalExponent(PRECISION_THRESHOLD);
        if (higherLocalExponent == null) {
            return null;
        }
        Integer lowerBoundaryDistance = lowerLevel.distanceToNextEnergyLevel(PRECISION_THRESHOLD);
        if (lowerBoundaryDistance == null) {
            return null;
        }
        int distance = higherLocalExponent + lowerBoundaryDistance;
        return distance <= PRECISION_THRESHOLD ? distance : null;
    }

    /**
     * Number of increments that carry this exponent out of the local layers, or null unless m[0]
     * is at least Long.MAX_VALUE - maximum + 1 and every other slot of all six layers is allocated
     * and holds Long.MAX_VALUE. When present it lies between 1 and maximum.
     */
    private Integer distanceToNextEnergyLevel(int maximum) {
        if (getM(0) < Long.MAX_VALUE - maximum + 1) {
            return null;
        }
        for (int layer = 0; layer < EXPONENT_LAYER_COUNT; layer++) {
            long[] values = getLayerOrNull(layer);
            if (values == null || values.length < DIGITS_SIZE) {
                return null;
            }
            int start = layer == 0 ? 1 : 0;
            for (int index = start; index < DIGITS_SIZE; index++) {
                if (values[index] != Long.MAX_VALUE) {
                    return null;
                }
            }
        }
        return (int) (Long.MAX_VALUE - getM(0) + 1);
    }

    /**
     * True when the exponent is zero or exactly the digit m[0]; a lone non-zero digit higher in m
     * fails the getM(0) test.
     */
    private boolean hasOnlyLowExponentDigit() {
        return kNonZeroCount == 0 && digitsNonZeroCount == 0
                && maxCounterNonZeroCount == 0 && maxPlus1NonZeroCount == 0
                && maxPlus2NonZeroCount == 0
                && (mNonZeroCount == 0 || (mNonZeroCount == 1 && getM(0) != 0));
    }

    /**
     * Requires a zero energy level too, which is what stops normalize from lowering the exponent
     * below zero.
     */
    public boolean isExponentZero() {
        return mNonZeroCount == 0
                && kNonZeroCount == 0
                && digitsNonZeroCount == 0
                && maxCounterNonZeroCount == 0
                && maxPlus1NonZeroCount == 0
                && maxPlus2NonZeroCount == 0
                && energyLevel.isZero();
    }

    /**
     * Adds in place and returns this. The coefficient of the operand with the smaller exponent is
     * scaled down by 10^gap and added; when the gap exceeds the threshold the result is the
     * operand with the larger exponent, whatever its sign. Example: 5 x 10^3 + 2 x 10^1 has gap 2,
     * so 0.02 is added to 5, giving 5.02 x 10^3.
     */
    public BigNumber add(BigNumber other) {
        checkMutable();
        if (other == null || other.isZero()) return this;
        if (this.isZero()) {
            this.copyFrom(other);
            return this;
        }
        // Adding a value to itself only doubles the coefficient.
        if (this == other) {
            this.coefficient = this.coefficient.multiply(BigDecimal.valueOf(2));
            this.normalize();
            return this;
        }
        this.ensureDigestClean();
        other.ensureDigestClean();
        Integer diff = smallExponentDifference(other);
        if (diff == null) {
            if (this.compareExponentLevel(other) < 0) {
                this.copyFrom(other);
            }
            return this;
        }
        int absDiff = Math.abs(diff);
        // A negative gap means other has the larger exponent, so this coefficient is scaled down
        // and other's exponent, level and digest are copied in.
        if (diff < 0) {
            BigDecimal alignedCoeff = this.coefficient.scaleByPowerOfTen(-absDiff);
            this.coefficient = alignedCoeff.add(other.coefficient);
            this.copyExponentFrom(other);
        } else {
            BigDecimal alignedCoeff = other.coefficient.scaleByPowerOfTen(-absDiff);
            this.coefficient = this.coefficient.add(alignedCoeff);
        }
        this.normalize();
        return this;
    }

    /**
     * Subtracts in place with a floor at zero: a zero this, or a this not greater than other, ends
     * as zero instead of going negative. Alignment follows add.
     */
    public BigNumber subtract(BigNumber other) {
        checkMutable();
        if (other == null || other.isZero()) {
            return this;
        }
        if (this.isZero() || this.compareTo(other) <= 0) {
            this.clear();
            return this;
        }

        if (this == other) {
            this.clear();
            return this;
        }
        this.ensureDigestClean();
        other.ensureDigestClean();
        Integer diff = smallExponentDifference(other);
        // Exponents too far apart: other is below the kept precision and this stays unchanged.
        // When this is the one with the smaller exponent, other must be negative (a larger
        // positive other was floored above), so the difference is other's magnitude.
        if (diff == null) {
            if (this.compareExponentLevel(other) < 0) {
                this.copyFrom(other);
                this.coefficient = this.coefficient.negate();
            }
            return this;
        }
        int absDiff = Math.abs(diff);
        if (diff < 0) {
            BigDecimal alignedCoeff = this.coefficient.scaleByPowerOfTen(-absDiff);
            this.coefficient = alignedCoeff.subtract(other.coefficient);
            this.copyExponentFrom(other);
        } else {
            BigDecimal alignedCoeff = other.coefficient.scaleByPowerOfTen(-absDiff);
            this.coefficient = this.coefficient.subtract(alignedCoeff);
        }
        this.normalize();
        return this;
    }

    /**
     * Divides the coefficient by ten with incrementExponent while it is 10 or more, and multiplies
     * by ten with decrementExponent while it is below 1 and the exponent is non-zero. Example: 123
     * with exponent 0 becomes 1.23 after two increments, while 0.05 with exponent 0 stays 0.05. A
     * zero coefficient clears the exponent and level.
     */
    public void normalize() {
        checkMutable();
        if (this.coefficient.signum() == 0) {
            this.clear();
            return;
        }
        int sign = this.coefficient.signum();
        BigDecimal abs = this.coefficient.abs();
        while (abs.compareTo(BigDecimal.TEN) >= 0) {
            abs = abs.scaleByPowerOfTen(-1);
            incrementExponent();
        }
        while (abs.compareTo(BigDecimal.ONE) < 0 && !isExponentZero()) {
            abs = abs.multiply(BigDecimal.TEN);
            decrementExponent();
        }
        this.coefficient = abs.multiply(BigDecimal.valueOf(sign));
        this.digestDirty = true;
    }

    /**
     * Adds one to the exponent: a layer carries into the next only when all DIGITS_SIZE of its
     * digits wrapped from Long.MAX_VALUE to zero, and a carry out of the top layer increments the
     * energy level. A zero value is left as it is.
     */
    public void incrementExponent() {
        checkMutable();
        if (this.coefficient.signum() == 0) {
            return;
        }
        for (int layer = 0; layer < EXPONENT_LAYER_COUNT; layer++) {
            if (!incrementLayerIterative(layer)) {
                this.digestDirty = true;
                return;
            }
        }
        this.energyLevel.increment();
        this.digestDirty = true;
    }

    /**
     * Adds the amount at position 0 and carries at most one into position 1. Example: m[0] =
     * Long.MAX_VALUE - 1 plus 5 leaves 1 available, stores 5 - 1 - 1 = 3 and carries, giving 2^63
     * + 3.
     */
    public void addExponent(long amount) {
        checkMutable();
        if (amount < 0) {
            throw new IllegalArgumentException("amount must be non-negative");
        }
        if (amount == 0 || this.coefficient.signum() == 0) {
            return;
        }
        long current = getM(0);
        long available = Long.MAX_VALUE - current;
        if (amount <= available) {
            setM(0, current + amount);
            return;
        }
        setM(0, amount - available - 1);
        incrementExponentDigit(1);
    }

    public void addExponent(String decimalAmount) {
        addExponentDecimalAtPosition(decimalAmount, 0);
    }

    /**
     * Treats amount's digits as exponent digits at the same positions: each non-zero digit within
     * the 393216 local positions is added with its own carry chain, and the part at higher
     * positions, shifted down by the local capacity, is added to the energy level.
     */
    public void addExponent(AbsoluteInteger amount) {
        checkMutable();
        if (amount == null || amount.isZero() || this.coefficient.signum() == 0) {
            return;
        }
        int localCapacity = DIGITS_SIZE * EXPONENT_LAYER_COUNT;
        int localHighest = Math.min(amount.highestDigitPosition(), localCapacity - 1);
        for (int position = 0; position <= localHighest; position++) {
            long digit = amount.digitAt(position);
            if (digit != 0) {
                addExponentDigitAtPosition(position, digit);
            }
        }
        if (amount.highestDigitPosition() >= localCapacity) {
            AbsoluteInteger nextLevel = this.energyLevel.copy();
            nextLevel.add(amount.shiftedDigits(localCapacity));
            this.energyLevel = nextLevel;
            this.digestDirty = true;
        }
    }

    /**
     * Parses a non-negative decimal string into base-2^63 digits and adds it from startPosition
     * upward. Only the characters 0 to 9 are allowed after trim; all-zero input, or a zero value,
     * changes nothing.
     */
    private void addExponentDecimalAtPosition(String decimalAmount, int startPosition) {
        checkMutable();
        if (decimalAmount == null) {
            throw new IllegalArgumentException("exponent is required");
        }
        String value = decimalAmount.trim();
        if (value.isEmpty()) {
            throw new IllegalArgumentException("exponent is required");
        }
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) < '0' || value.charAt(i) > '9') {
                throw new IllegalArgumentException("exponent must be a non-negative decimal integer");
            }
        }
        int firstNonZero = 0;
        while (firstNonZero < value.length() && value.charAt(firstNonZero) == '0') {
            firstNonZero++;
        }
        if (firstNonZero == value.length() || coefficient.signum() == 0) {
            return;
        }
        value = value.substring(firstNonZero);

        // Digit budget: the local positions from startPosition upward plus 4 x DIGITS_SIZE more
        // that may spill into the energy level.
        int maximumDigits = DIGITS_SIZE * EXPONENT_LAYER_COUNT - startPosition + 4 * DIGITS_SIZE;
        // Each 63-bit digit holds more than 18 decimal digits, since 10^18 < 2^63, so length / 18
        // + 1 digits suffice; the array can still grow below if a carry needs room.
        int capacity = value.length() / 18 + 2;
        if (capacity > maximumDigits) {
            throw new IllegalArgumentException("exponent exceeds BigNumber array capacity");
        }
        // Convert the decimal string to base-2^63 digits, least significant first.
        long[] parsed = new long[capacity];
        int used = 1;
        for (int character = 0; character < value.length(); character++) {
            // Horner step: parsed = parsed x 10 + next decimal digit. A 63-bit digit times 10 plus
            // carry fits in 67 bits; the low 63 bits stay and the rest carries. Example: a digit
            // 2^62 times 10 is 5 x 2^63, so the low word is 2^63 with high word 2, the stored
            // digit becomes 0 and the carry is 2 x 2 + 1 = 5.
            long carry = value.charAt(character) - '0';
            for (int position = 0; position < used; position++) {
                long current = parsed[position];
                long productLow = current * 10;
                long productHigh = LegacyMath.multiplyHigh(current, 10);
                long lowWithCarry = productLow + carry;
                // An unsigned wrap of the low word means adding the carry crossed 2^64, so the
                // high word gains one.
                if (Long.compareUnsigned(lowWithCarry, productLow) < 0) {
                    productHigh++;
                }
                parsed[position] = lowWithCarry & Long.MAX_VALUE;
                carry = productHigh * 2 + (lowWithCarry >>> 63);
            }
            if (carry != 0) {
                if (used >= maximumDigits) {
                    throw new IllegalArgumentException("exponent exceeds BigNumber array capacity");
                }
                // Grows in steps of 16 digits, never past maximumDigits.
                if (used == parsed.length) {
                    parsed = Arrays.copyOf(parsed, Math.min(maximumDigits, used + 16));
                }
                parsed[used++] = carry;
            }
        }
        addExponentDigits(parsed, used, startPosition);
    }

    /**
     * Adds a base-2^63 digit array to the exponent from startPosition with a carry of 0 or 1. Once
     * the position passes the six layers, the unconsumed digits and any pending carry go to a copy
     * of the energy level through addDigits.
     */
    private void addExponentDigits(long[] amount, int length, int startPosition) {
        long carry = 0;
        int position = startPosition;
        int maximumDigits = DIGITS_SIZE * EXPONENT_LAYER_COUNT;
        for (int amountIndex = 0; amountIndex < length || carry != 0; amountIndex++) {
            if (position >= maximumDigits) {
                AbsoluteInteger nextLevel = energyLevel.copy();
                nextLevel.addDigits(amount, amountIndex, length - amountIndex, carry);
                energyLevel = nextLevel;
                digestDirty = true;
                return;
            }
            int layerIndex = position / DIGITS_SIZE;
            int digitIndex = position % DIGITS_SIZE;
            long current = getLayerValue(layerIndex, digitIndex);
            long incoming = amountIndex < length ? amount[amountIndex] : 0L;
            long next;
            long available = Long.MAX_VALUE - current;
            // Without a carry, current + incoming fits when incoming <= Long.MAX_VALUE - current;
            // otherwise the sum minus 2^63 is incoming - available - 1 and one carries.
            if (carry == 0) {
                if (incoming <= available) {
                    next = current + incoming;
                    carry = 0;
                } else {
                    next = incoming - available - 1;
                    carry = 1;
                }
            } else if (incoming < available) {
                next = current + incoming + 1;
                carry = 0;
            } else {
                next = incoming - available;
                carry = 1;
            }
            setLayerValue(layerIndex, digitIndex, next);
            position++;
        }
    }

    /**
     * Adds one amount at a position and ripples a carry of one upward; a carry past the last local
     * position becomes a single energy-level increment.
     */
    private void addExponentDigitAtPosition(int position, long amount) {
        int maximumDigits = DIGITS_SIZE * EXPONENT_LAYER_COUNT;
        while (position < maximumDigits) {
            long current = getLayerValue(position / DIGITS_SIZE, position % DIGITS_SIZE);
            long available = Long.MAX_VALUE - current;
            if (amount <= available) {
                setLayerValue(position / DIGITS_SIZE, position % DIGITS_SIZE, current + amount);
                return;
            }
            setLayerValue(position / DIGITS_SIZE, position % DIGITS_SIZE, amount - available - 1);
            amount = 1;
            position++;
        }
        energyLevel.increment();
        digestDirty = true;
    }

    /**
     * Adds one at a position: Long.MAX_VALUE digits roll to zero and the first smaller digit is
     * raised; rolling past every local position increments the energy level.
     */
    private void incrementExponentDigit(int position) {
        int maximumDigits = DIGITS_SIZE * EXPONENT_LAYER_COUNT;
        while (position < maximumDigits) {
            int layerIndex = position / DIGITS_SIZE;
            int digitIndex = position % DIGITS_SIZE;
            long value = getLayerValue(layerIndex, digitIndex);
            if (value != Long.MAX_VALUE) {
                setLayerValue(layerIndex, digitIndex, value + 1);
                return;
            }
            setLayerValue(layerIndex, digitIndex, 0);
            position++;
        }
        energyLevel.increment();
        digestDirty = true;
    }

    /**
     * Goes through the public setters so counts, array release and the dirty flag stay consistent.
     */
    private void setLayerValue(int layer, int index, long value) {
        switch (layer) {
            case 0:
                setM(index, value);
                break;
            case 1:
                setK(index, value);
                break;
            case 2:
                setDigits(index, value);
                break;
            case 3:
                setMaxCounter(index, value);
                break;
            case 4:
                setMaxPlus1(index, value);
                break;
            case 5:
                setMaxPlus2(index, value);
                break;
            default:
                throw new IllegalArgumentException("layer must be in [0, 5]");
        }
    }

    /**
     * Subtracts one by borrowing: the lowest layer holding a non-zero digit is decremented and
     * every layer below it is refilled with Long.MAX_VALUE digits. Example: m = [0, 1] becomes m =
     * [Long.MAX_VALUE, 0], that is 2^63 - 1. Zero values and zero exponents throw.
     */
    public void decrementExponent() {
        checkMutable();
        if (this.coefficient.signum() == 0)
            throw new IllegalStateException("Cannot decrement exponent of ZERO");
        if (isExponentZero())
            throw new IllegalStateException("Exponent is already 0");
        this.digestDirty = true;
        for (int layer = 0; layer < EXPONENT_LAYER_COUNT; layer++) {
            if (decrementLayer(layer)) {
                // The layers below were empty, so after the borrow they become full layers of
                // Long.MAX_VALUE.
                for (int lowerLayer = 0; lowerLayer < layer; lowerLayer++) {
                    fillLayer(lowerLayer);
                }
                return;
            }
        }
        // No local digit was non-zero, so the unit is borrowed from the energy level and all six
        // layers become full.
        if (!this.energyLevel.isZero()) {
            this.energyLevel.decrement();
            for (int layer = 0; layer < EXPONENT_LAYER_COUNT; layer++) {
                fillLayer(layer);
            }
        }
    }

    /**
     * Increments one layer as a 65536-digit counter, writing the array and count directly. Returns
     * false as soon as a digit takes the +1; returns true only when every digit was Long.MAX_VALUE
     * and wrapped to zero, after resetting the count and releasing the array, so the caller
     * carries into the next layer.
     */
    private boolean incrementLayerIterative(int layerIndex) {
        long[] layer = getOrCreateLayer(layerIndex);
        int count = getLayerNonZeroCount(layerIndex);
        int idx = 0;
        while (idx < DIGITS_SIZE) {
            if (idx >= layer.length) {
                layer = ensureLayerCapacity(layerIndex, idx + 1);
            }
            long oldVal = layer[idx];
            if (oldVal == Long.MAX_VALUE) {
                layer[idx] = 0;
                count--;
                idx++;
            } else {
                if (oldVal == 0) count++;
                layer[idx] = oldVal + 1;
                setLayerNonZeroCount(layerIndex, count);
                return false;
            }
        }
        setLayerNonZeroCount(layerIndex, 0);
        releaseLazyLayerIfEmpty(layerIndex);
        return true;
    }

    /**
     * Borrows within one layer: the lowest non-zero digit drops by one and each zero digit below
     * it becomes Long.MAX_VALUE, with the count adjusted for every zero/non-zero change. Returns
     * false when the layer is absent or empty.
     */
    private boolean decrementLayer(int layerIndex) {
        long[] layer = getLayerOrNull(layerIndex);
        if (layer == null) {
            return false;
        }
        int lowest = findLowestNonZero(layer);
        if (lowest < 0) {
            return false;
        }
        int count = getLayerNonZeroCount(layerIndex);
        if (layer[lowest] == 1) {
            count--;
        }
        layer[lowest] -= 1;
        for (int i = 0; i < lowest; i++) {
            if (layer[i] == 0) {
                count++;
            }
            layer[i] = Long.MAX_VALUE;
        }
        setLayerNonZeroCount(layerIndex, count);
        releaseLazyLayerIfEmpty(layerIndex);
        return true;
    }

    private int findLowestNonZero(long[] layer) {
        for (int i = 0; i < layer.length; i++) {
            if (layer[i] != 0) return i;
        }
        return -1;
    }

    /**
     * Allocates all DIGITS_SIZE slots, which is why the count can be set to DIGITS_SIZE directly.
     */
    private void fillLayer(int layerIndex) {
        long[] layer = ensureLayerCapacity(layerIndex, DIGITS_SIZE);
        Arrays.fill(layer, Long.MAX_VALUE);
        setLayerNonZeroCount(layerIndex, DIGITS_SIZE);
    }

    /**
     * Returns a mutable copy, even of an immutable source, with its own layer arrays and energy
     * level; the coefficient object is shared, as BigDecimal values cannot change.
     */
    public BigNumber deepCopy() {
        BigNumber copy = new BigNumber(this.coefficient, false);
        copy.m = copyLazyLayer(this.m);
        copy.K = copyLazyLayer(this.K);
        copy.digits = copyLazyLayer(this.digits);
        copy.maxCounter = copyLazyLayer(this.maxCounter);
        copy.maxPlus1 = copyLazyLayer(this.maxPlus1);
        copy.maxPlus2 = copyLazyLayer(this.maxPlus2);
        copy.mNonZeroCount = this.mNonZeroCount;
        copy.kNonZeroCount = this.kNonZeroCount;
        copy.digitsNonZeroCount = this.digitsNonZeroCount;
        copy.maxCounterNonZeroCount = this.maxCounterNonZeroCount;
        copy.maxPlus1NonZeroCount = this.maxPlus1NonZeroCount;
        copy.maxPlus2NonZeroCount = this.maxPlus2NonZeroCount;
        copy.energyLevel = this.energyLevel.copy();
        copy.digestHigh = this.digestHigh;
        copy.digestLow = this.digestLow;
        copy.digestDirty = this.digestDirty;
        return copy;
    }

    /**
     * Takes every field but immutable from source, with fresh arrays and level, so later changes
     * to either do not reach the other.
     */
    private void copyFrom(BigNumber source) {
        checkMutable();
        this.coefficient = source.coefficient;
        this.m = copyLazyLayer(source.m);
        this.K = copyLazyLayer(source.K);
        this.digits = copyLazyLayer(source.digits);
        this.maxCounter = copyLazyLayer(source.maxCounter);
        this.maxPlus1 = copyLazyLayer(source.maxPlus1);
        this.maxPlus2 = copyLazyLayer(source.maxPlus2);
        this.mNonZeroCount = source.mNonZeroCount;
        this.kNonZeroCount = source.kNonZeroCount;
        this.digitsNonZeroCount = source.digitsNonZeroCount;
        this.maxCounterNonZeroCount = source.maxCounterNonZeroCount;
        this.maxPlus1NonZeroCount = source.maxPlus1NonZeroCount;
        this.maxPlus2NonZeroCount = source.maxPlus2NonZeroCount;
        this.energyLevel = source.energyLevel.copy();
        this.digestHigh = source.digestHigh;
        this.digestLow = source.digestLow;
        this.digestDirty = source.digestDirty;
    }

    /**
     * Same as copyFrom minus the coefficient and the mutability check; add and subtract call it
     * after computing a coefficient against other's exponent.
     */
    private void copyExponentFrom(BigNumber source) {
        this.m = copyLazyLayer(source.m);
        this.K = copyLazyLayer(source.K);
        this.digits = copyLazyLayer(source.digits);
        this.maxCounter = copyLazyLayer(source.maxCounter);
        this.maxPlus1 = copyLazyLayer(source.maxPlus1);
        this.maxPlus2 = copyLazyLayer(source.maxPlus2);
        this.mNonZeroCount = source.mNonZeroCount;
        this.kNonZeroCount = source.kNonZeroCount;
        this.digitsNonZeroCount = source.digitsNonZeroCount;
        this.maxCounterNonZeroCount = source.maxCounterNonZeroCount;
        this.maxPlus1NonZeroCount = source.maxPlus1NonZeroCount;
        this.maxPlus2NonZeroCount = source.maxPlus2NonZeroCount;
        this.energyLevel = source.energyLevel.copy();
        this.digestHigh = source.digestHigh;
        this.digestLow = source.digestLow;
        this.digestDirty = source.digestDirty;
    }

    private static long[] copyLazyLayer(long[] source) {
        return source == null ? null : Arrays.copyOf(source, source.length);
    }

    public BigInteger toBigIntegerSaturated() {
        return getEnergy();
    }

    /**
     * Gives an infinity beyond the double range, and also when the exponent is above 400 or is not
     * a bare m[0]; otherwise expands coefficient x 10^exponent through BigDecimal.
     */
    public double toDoubleSaturated() {
        if (isZero()) {
            return 0.0;
        }
        if (compareTo(DOUBLE_MAX) > 0) {
            return Double.POSITIVE_INFINITY;
        }
        if (compareTo(NEGATIVE_DOUBLE_MAX) < 0) {
            return Double.NEGATIVE_INFINITY;
        }
        Integer exponent = smallDecimalExponent(400);
        if (exponent == null) {
            return signum() < 0
                    ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        }
        return coefficient.scaleByPowerOfTen(exponent).doubleValue();
    }

    /**
     * Throws ArithmeticException unless the energy level is zero and only layer m is used up to
     * index 64, which keeps the result within 4096 bits.
     */
    public BigInteger toBigIntegerExponent() {
        if (!energyLevel.isZero()) {
            throw new ArithmeticException(
                    "Energy level is too large to expand exactly: "
                            + energyLevel.toCalculationString());
        }
        int highestBit = highestExponentBit();
        if (highestBit > MAX_EXACT_EXPONENT_BITS) {
            throw new ArithmeticException(
                    "Exponent is too large to expand exactly: " + exponentSummary());
        }
        return toLocalBigIntegerExponent();
    }

    /**
     * Sums digit x 2^(63 x position) over the local layers, leaving the energy level out.
     */
    private BigInteger toLocalBigIntegerExponent() {
        BigInteger result = BigInteger.ZERO;
        for (int layer = 0; layer < EXPONENT_LAYER_COUNT; layer++) {
            long[] values = getLayerOrNull(layer);
            if (values == null) {
                continue;
            }
            int offset = layer * DIGITS_SIZE;
            for (int i = 0; i < values.length; i++) {
                if (values[i] != 0) {
                    result = result.add(BigInteger.valueOf(values[i])
                            .shiftLeft((i + offset) * 63));
                }
            }
        }
        return result;
    }

    /**
     * Upper bound on the exponent's bit length: (top m index + 1) x 63, or Integer.MAX_VALUE once
     * a higher layer or the energy level is in use. Example: a top digit at m[2] gives 189.
     */
    private int highestExponentBit() {
        if (!energyLevel.isZero()) {
            return Integer.MAX_VALUE;
        }
        if (getHighestNonZero(maxPlus2) >= 0) return Integer.MAX_VALUE;
        if (getHighestNonZero(maxPlus1) >= 0) return Integer.MAX_VALUE;
        if (getHighestNonZero(maxCounter) >= 0) return Integer.MAX_VALUE;
        if (getHighestNonZero(digits) >= 0) return Integer.MAX_VALUE;
        if (getHighestNonZero(K) >= 0) return Integer.MAX_VALUE;
        int highest = getHighestNonZero(m);
        if (highest < 0) {
            return 0;
        }
        long bit = (long) highest * 63L + 63L;
        return bit > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) bit;
    }

    public static BigNumber fromBigDecimal(BigDecimal value) {
        if (value == null || value.signum() == 0) {
            return new BigNumber(0);
        }
        return new BigNumber(value, false);
    }

    /**
     * Strips trailing zeros and turns a negative scale into scale 0 before normalize, so 5E+2 is
     * held as 500 and then normalized into [1, 10) with two increments.
     */
    private void setCoefficient(BigDecimal value) {
        checkMutable();
        this.coefficient = value.stripTrailingZeros();
        if (this.coefficient.scale() <= 0) {
            this.coefficient = this.coefficient.setScale(0);
        }
        this.normalize();
    }

    /**
     * True when both are zero or smallExponentDifference finds the exponents within
     * PRECISION_THRESHOLD; null arguments give false.
     */
    public static boolean isWithinPrecision(BigNumber first, BigNumber second) {
        if (first == null || second == null) {
            return false;
        }
        if (first.isZero() && second.isZero()) {
            return true;
        }
        return first.smallExponentDifference(second) != null;
    }

    @Override
    public String toString() {
        return toScientificString();
    }

    /**
     * Formats as mantissa E exponent FE, with the exponent in full decimal when it fits
     * MAX_EXACT_EXPONENT_BITS and as a bracketed summary otherwise. The coefficient is shifted
     * into [1, 10) for display only, so a zero-exponent 0.05 prints as 5E-2 FE and this value is
     * not changed.
     */
    public String toScientificString() {
        this.ensureDigestClean();
        if (this.coefficient.signum() == 0) {
            return "0 FE";
        }
        String expStr = decimalExponentFromLayers();
        BigDecimal coeff = this.coefficient.stripTrailingZeros();
        if (coeff.scale() < 0) {
            coeff = coeff.setScale(0);
        }
        BigDecimal abs = coeff.abs();
        int sign = coeff.signum();
        while (abs.compareTo(BigDecimal.TEN) >= 0) {
            abs = abs.scaleByPowerOfTen(-1);
            expStr = adjustExponentString(expStr, 1);
        }
        while (abs.compareTo(BigDecimal.ONE) < 0) {
            abs = abs.multiply(BigDecimal.TEN);
            expStr = adjustExponentString(expStr, -1);
        }
        if (sign < 0) {
            abs = abs.negate();
        }
        String mantissa = abs.stripTrailingZeros().toPlainString();
        if (!mantissa.equals("0") && mantissa.contains(".")) {
            mantissa = abs.stripTrailingZeros().toPlainString();
        }
        return mantissa + "E" + expStr + " FE";
    }

    /**
     * A bracketed summary cannot take arithmetic, so the shift is appended as text, as in
     * "[layer=1,index=0,digit=3]+1"; a decimal exponent is adjusted as a BigInteger.
     */
    private static String adjustExponentString(String exponent, int delta) {
        if (delta == 0) {
            return exponent;
        }
        if (exponent.startsWith("[")) {
            return exponent + (delta > 0 ? "+" : "") + delta;
        }
        return new BigInteger(exponent).add(BigInteger.valueOf(delta)).toString();
    }

    /**
     * Full decimal only under MAX_EXACT_EXPONENT_BITS; larger exponents, or any with an energy
     * level, become the bracketed summary.
     */
    private String decimalExponentFromLayers() {
        this.ensureDigestClean();
        if (isExponentZero()) {
            return "0";
        }
        if (highestExponentBit() <= MAX_EXACT_EXPONENT_BITS) {
            return toBigIntegerExponent().toString();
        }
        return exponentSummary();
    }

    /**
     * Names only the top non-zero local digit, printed unsigned, prefixed by the energy level when
     * there is one; it is a label and cannot be parsed back into a value.
     */
    private String exponentSummary() {
        if (!energyLevel.isZero()) {
            return "[energyLevel=" + energyLevel.toCalculationString()
                    + ",local=" + localExponentSummary() + "]";
        }
        return localExponentSummary();
    }

    private String localExponentSummary() {
        for (int layer = EXPONENT_LAYER_COUNT - 1; layer >= 0; layer--) {
            long[] values = getLayerOrNull(layer);
            int index = getHighestNonZero(values);
            if (index >= 0) {
                return "[layer=" + layer
                        + ",index=" + index
                        + ",digit=" + Long.toUnsignedString(values[index]) + "]";
            }
        }
        return "0";
    }

    /**
     * Writes the exponent as a sum of digit x 2^power terms. A bare m[0] prints as a decimal
     * integer; one local digit with no energy level prints as one term; otherwise the level term
     * comes first and at most four terms are shown from the top, followed by how many local digits
     * were left out. Example: digit 5 at layer 1, index 0 has power 65536 x 63 = 4128768, written
     * "5 x 2^4128768".
     */
    public String toExponentCalculationString() {
        ensureDigestClean();
        if (isExponentZero()) return "0";
        if (!usesExtendedExponentDigits() && highestExponentBit() <= MAX_EXACT_EXPONENT_BITS) {
            return toBigIntegerExponent().toString();
        }
        Optional<ExponentDigit> singleDigit = getSingleExponentDigit();
        if (energyLevel.isZero() && localExponentDigitCount() > 0 && singleDigit.isPresent()) {
            ExponentDigit digit = singleDigit.get();
            StringBuilder expression = new StringBuilder();
            long position = (long) digit.layer() * DIGITS_SIZE + digit.index();
            appendExponentTerm(expression, Long.toString(digit.digit()), position * 63L);
            return expression.toString();
        }
        int localTerms = localExponentDigitCount();
        StringBuilder expression = new StringBuilder();
        int remainingTerms = localTerms;
        int displayedTerms = 0;
        if (!energyLevel.isZero()) {
            appendExponentTerm(expression, "(" + energyLevel.toCalculationString() + ")", ENERGY_LEVEL_EXPONENT_POWER);
            displayedTerms++;
        }
        for (int layer = EXPONENT_LAYER_COUNT - 1; layer >= 0 && displayedTerms < 4; layer--) {
            long[] values = getLayerOrNull(layer);
            if (values == null) continue;
            for (int index = values.length - 1; index >= 0 && displayedTerms < 4; index--) {
                long value = values[index];
                if (value == 0) continue;
                long position = (long) layer * DIGITS_SIZE + index;
                appendExponentTerm(expression, Long.toString(value), position * 63L);
                displayedTerms++;
                remainingTerms--;
            }
        }
        if (remainingTerms > 0) {
            expression.append(" + ... (").append(remainingTerms).append(" lower array digits)");
        }
        return expression.toString();
    }

    private int localExponentDigitCount() {
        return mNonZeroCount + kNonZeroCount + digitsNonZeroCount
                + maxCounterNonZeroCount + maxPlus1NonZeroCount + maxPlus2NonZeroCount;
    }

    /**
     * A power of 0 prints only the multiplier and a multiplier of "1" prints only 2^power, so m[0]
     * = 7 reads "7" and a lone 1 at m[1] reads "2^63".
     */
    private static void appendExponentTerm(StringBuilder expression, String multiplier, long binaryPower) {
        if (expression.length() != 0) expression.append(" + ");
        if (binaryPower == 0) expression.append(multiplier);
        else if ("1".equals(multiplier)) expression.append("2^").append(binaryPower);
        else expression.append(multiplier).append(" x 2^").append(binaryPower);
    }

    /**
     * Falls back to the scientific form when the exponent is a bare m[0]; otherwise prints the
     * plain coefficient times 10^(exponent expression).
     */
    public String toCalculationString() {
        if (coefficient.signum() == 0) return "0 FE";
        if (energyLevel.isZero() && !usesExtendedExponentDigits()) return toScientificString();
        BigDecimal displayedCoefficient = coefficient.stripTrailingZeros();
        if (displayedCoefficient.scale() < 0) displayedCoefficient = displayedCoefficient.setScale(0);
        return displayedCoefficient.toPlainString()
                + " x 10^(" + toExponentCalculationString() + ") FE";
    }

    /**
     * True whenever the exponent is anything but a lone digit at m[0], including a non-zero energy
     * level or a single digit higher up in m.
     */
    private boolean usesExtendedExponentDigits() {
        return !energyLevel.isZero()
                || kNonZeroCount != 0
                || digitsNonZeroCount != 0
                || maxCounterNonZeroCount != 0
                || maxPlus1NonZeroCount != 0
                || maxPlus2NonZeroCount != 0
                || mNonZeroCount > 1
                || (mNonZeroCount == 1 && getM(0) == 0);
    }

    private long[] getLayerOrNull(int layer) {
        switch (layer) {
            case 0:
                return m;
            case 1:
                return K;
            case 2:
                return digits;
            case 3:
                return maxCounter;
            case 4:
                return maxPlus1;
            case 5:
                return maxPlus2;
            default:
                throw new IllegalArgumentException("layer must be in [0, 5]");
        }
    }

    private long[] getOrCreateLayer(int layer) {
        long[] values = getLayerOrNull(layer);
        if (values != null) {
            return values;
        }
        return ensureLayerCapacity(layer, 1);
    }

    /**
     * Grows the layer by doubling from its length, or from 1, until it reaches required, never
     * past DIGITS_SIZE, keeping existing digits. Example: length 4 with required 5 grows to 8;
     * length 3 with required 10 grows to 10. Required 0, or an array already long enough, returns
     * the current field, which may be null.
     */
    private long[] ensureLayerCapacity(int layer, int required) {
        if (required < 0 || required > DIGITS_SIZE) {
            throw new IllegalArgumentException("exponent layer capacity must be in [0, 65536]");
        }
        long[] current = getLayerOrNull(layer);
        if (required == 0 || (current != null && current.length >= required)) {
            return current;
        }
        int capacity = current == null ? 1 : current.length;
        while (capacity < required && capacity < DIGITS_SIZE) {
            capacity = Math.min(DIGITS_SIZE, Math.max(required, capacity << 1));
        }
        long[] expanded = current == null
                ? new long[capacity] : Arrays.copyOf(current, capacity);
        switch (layer) {
            case 0:
                m = expanded;
                break;
            case 1:
                K = expanded;
                break;
            case 2:
                digits = expanded;
                break;
            case 3:
                maxCounter = expanded;
                break;
            case 4:
                maxPlus1 = expanded;
                break;
            case 5:
                maxPlus2 = expanded;
                break;
            default:
                throw new IllegalArgumentException("invalid exponent layer");
        }
        return expanded;
    }

    private long getLayerValue(int layer, int index) {
        long[] values = getLayerOrNull(layer);
        return getArrayValue(values, index);
    }

    private static int arrayLength(long[] values) {
        return values == null ? 0 : values.length;
    }

    private static long getArrayValue(long[] values, int index) {
        return values == null || index < 0 || index >= values.length ? 0L : values[index];
    }

    private int getLayerNonZeroCount(int layer) {
        switch (layer) {
            case 0:
                return mNonZeroCount;
            case 1:
                return kNonZeroCount;
            case 2:
                return digitsNonZeroCount;
            case 3:
                return maxCounterNonZeroCount;
            case 4:
                return maxPlus1NonZeroCount;
            case 5:
                return maxPlus2NonZeroCount;
            default:
                throw new IllegalArgumentException("invalid exponent layer");
        }
    }

    private void setLayerNonZeroCount(int layer, int count) {
        switch (layer) {
            case 0:
                mNonZeroCount = count;
                break;
            case 1:
                kNonZeroCount = count;
                break;
            case 2:
                digitsNonZeroCount = count;
                break;
            case 3:
                maxCounterNonZeroCount = count;
                break;
            case 4:
                maxPlus1NonZeroCount = count;
                break;
            case 5:
                maxPlus2NonZeroCount = count;
                break;
            default:
                throw new IllegalArgumentException("invalid exponent layer");
        }
    }

    /**
     * Drops the array only when the cached count says the layer is empty.
     */
    private void releaseLazyLayerIfEmpty(int layer) {
        if (getLayerNonZeroCount(layer) != 0) {
            return;
        }
        switch (layer) {
            case 0:
                m = null;
                break;
            case 1:
                K = null;
                break;
            case 2:
                digits = null;
                break;
            case 3:
                maxCounter = null;
                break;
            case 4:
                maxPlus1 = null;
                break;
            case 5:
                maxPlus2 = null;
                break;
            default:
                throw new IllegalArgumentException("invalid exponent layer");
        }
    }

    /**
     * Leaves the energy level alone; clear resets it separately.
     */
    private void clearExponentLayers() {
        m = null;
        K = null;
        digits = null;
        maxCounter = null;
        maxPlus1 = null;
        maxPlus2 = null;
        maxCounterNonZeroCount = 0;
        digitsNonZeroCount = 0;
        kNonZeroCount = 0;
        mNonZeroCount = 0;
        maxPlus2NonZeroCount = 0;
        maxPlus1NonZeroCount = 0;
    }

    /**
     * Takes the smaller of this and amount out of this and returns it as a new value. When amount
     * is the smaller one, the subtraction runs only if the exponents are within
     * PRECISION_THRESHOLD; otherwise nothing is removed and zero is returned. A non-positive
     * amount returns zero before the mutability check.
     */
    public BigNumber extract(BigNumber amount) {
        if (amount == null || amount.signum() <= 0) return new BigNumber(0L);
        checkMutable();
        BigNumber taken = compareTo(amount) <= 0 ? deepCopy() : amount.deepCopy();
        if (!isZero() && signum() >= 0
                && (compareTo(taken) <= 0 || smallExponentDifference(taken) != null)) {
            subtract(taken);
            return taken;
        }
        return new BigNumber(0L);
    }

    /**
     * Read-only counterpart of extract: a copy of the smaller of this and max, with no precision
     * check and no change to this.
     */
    public BigNumber quote(BigNumber max) {
        if (max == null || max.signum() <= 0) return new BigNumber(0L);
        int cmp = compareTo(max);
        return cmp >= 0 ? max.deepCopy() : deepCopy();
    }

    /**
     * 0 for zero, 1 when the exponent and level are zero, 2 otherwise.
     */
    public int getStateLevel() {
        if (isZero()) return 0;
        return isExponentZero() ? 1 : 2;
    }

    public BigInteger getEnergy() {
        return BigInteger.valueOf(getEnergyStoredLong());
    }

    /**
     * An exponent other than a bare m[0] of at most 18 gives Long.MAX_VALUE; otherwise the
     * expanded value is clamped to [0, Long.MAX_VALUE] and truncated toward zero, so 1.75 x 10^0
     * gives 1 and 9.3 x 10^18 gives Long.MAX_VALUE.
     */
    public long getEnergyStoredLong() {
        if (isZero()) {
            return 0L;
        }
        Integer exponent = smallDecimalExponent(18);
        if (exponent == null) {
            return Long.MAX_VALUE;
        }
        BigDecimal value = coefficient.scaleByPowerOfTen(exponent);
        if (value.signum() <= 0) {
            return 0L;
        }
        if (value.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) >= 0) {
            return Long.MAX_VALUE;
        }
        return value.longValue();
    }

    /**
     * Empty when the exponent is not a bare m[0] of at most 18, when the expanded value has a
     * fractional part, or when it lies outside the long range; zero gives 0.
     */
    public OptionalLong getExactEnergyLong() {
        Integer exponent = smallDecimalExponent(18);
        if (exponent == null) {
            return OptionalLong.empty();
        }
        try {
            return OptionalLong.of(coefficient.scaleByPowerOfTen(exponent).longValueExact());
        } catch (ArithmeticException exception) {
            return OptionalLong.empty();
        }
    }

    public Optional<BigInteger> getExactEnergy() {
        OptionalLong value = getExactEnergyLong();
        return value.isPresent() ? Optional.of(BigInteger.valueOf(value.getAsLong())) : Optional.empty();
    }

    private Integer smallDecimalExponent(int maximum) {
        if (!energyLevel.isZero()) {
            return null;
        }
        return smallLocalDecimalExponent(maximum);
    }

    /**
     * Returns m[0] when it is the only local digit and at most maximum, 0 when no local digit is
     * set, and null otherwise; the energy level is checked by smallDecimalExponent, not here. With
     * one non-zero m digit, getM(0) == 0 means that digit sits higher in m, so the exponent is at
     * least 2^63.
     */
    private Integer smallLocalDecimalExponent(int maximum) {
        if (kNonZeroCount != 0 || digitsNonZeroCount != 0
                || maxCounterNonZeroCount != 0 || maxPlus1NonZeroCount != 0
                || maxPlus2NonZeroCount != 0 || mNonZeroCount > 1) {
            return null;
        }
        if (mNonZeroCount == 0) {
            return 0;
        }
        if (getM(0) == 0 || getM(0) > maximum) {
            return null;
        }
        return (int) getM(0);
    }

    public boolean isEmpty() {
        return isZero();
    }

    public String toDisplayString() {
        return toScientificString();
    }

    /**
     * Square-and-multiply on a fresh mutable result, leaving this unchanged. Example: n = 5
     * (binary 101) multiplies in the factor, squares it twice to factor^4 and multiplies that in,
     * giving factor^5; n = 0 gives 1 even for a zero base.
     */
    public BigNumber pow(int n) {
        if (n < 0) {
            throw new IllegalArgumentException("negative powers are not supported");
        }
        if (n == 0) {
            return BigNumber.valueOf(1L);
        }
        if (n == 1) {
            return deepCopy();
        }

        BigNumber result = BigNumber.valueOf(1L);
        BigNumber factor = deepCopy();
        int remaining = n;
        while (remaining > 0) {
            if ((remaining & 1) != 0) {
                result.multiply(factor);
            }
            remaining >>>= 1;
            if (remaining != 0) {
                factor.multiply(factor);
            }
        }
        return result;
    }

    /**
     * Multiplies coefficients, adds exponents digit by digit and adds energy levels, then
     * normalizes; with both coefficients in [1, 10) the product needs at most one increment. A
     * zero or null operand clears this.
     */
    public BigNumber multiply(BigNumber other) {
        checkMutable();
        if (other == null || other.isZero() || this.isZero()) {
            this.clear();
            return this;
        }
        // Squaring takes the exponent from a copy so the digits and energy level being added stay
        // fixed while this one is rewritten.
        BigNumber exponentSource = this == other ? other.deepCopy() : other;
        this.coefficient = this.coefficient.multiply(exponentSource.coefficient);
        this.addExponentFrom(exponentSource);
        this.normalize();
        return this;
    }

    /**
     * Adds other's exponent position by position, up to the higher of the two top positions and on
     * while a carry remains, using the same carry rules as addExponentDigits. A carry out of the
     * last local position becomes one energy-level increment, and other's energy level is added
     * afterwards.
     */
    private void addExponentFrom(BigNumber other) {
        long carry = 0;
        int maximumPosition = Math.max(highestLocalExponentPosition(), other.highestLocalExponentPosition());
        int localCapacity = DIGITS_SIZE * EXPONENT_LAYER_COUNT;
        for (int position = 0; position <= maximumPosition || carry != 0; position++) {
            if (position >= localCapacity) {
                AbsoluteInteger nextLevel = energyLevel.copy();
                nextLevel.increment();
                energyLevel = nextLevel;
                break;
            }
            int layer = position / DIGITS_SIZE;
            int index = position % DIGITS_SIZE;
            long current = getLayerValue(layer, index);
            long incoming = other.getLayerValue(layer, index);
            long next;
            long available = Long.MAX_VALUE - current;
            if (carry == 0) {
                if (incoming <= available) {
                    next = current + incoming;
                } else {
                    next = incoming - available - 1;
                    carry = 1;
                }
            } else if (incoming < available) {
                next = current + incoming + 1;
                carry = 0;
            } else {
                next = incoming - available;
                carry = 1;
            }
            setLayerValue(layer, index, next);
        }
        if (!other.energyLevel.isZero()) {
            AbsoluteInteger nextLevel = energyLevel.copy();
            nextLevel.add(other.energyLevel);
            energyLevel = nextLevel;
        }
        digestDirty = true;
    }

    private int highestLocalExponentPosition() {
        for (int layer = EXPONENT_LAYER_COUNT - 1; layer >= 0; layer--) {
            int index = getHighestNonZero(getLayerOrNull(layer));
            if (index >= 0) {
                return layer * DIGITS_SIZE + index;
            }
        }
        return -1;
    }

    /**
     * Returns a scaled copy and leaves this unchanged; zero gives a new mutable zero.
     */
    public BigNumber multiplySmallInteger(long multiplier) {
        if (multiplier <= 0) {
            throw new IllegalArgumentException("multiplier must be positive");
        }
        if (isZero()) {
            return new BigNumber(0);
        }
        BigNumber result = this.deepCopy();
        result.coefficient = result.coefficient.multiply(BigDecimal.valueOf(multiplier));
        result.normalize();
        return result;
    }

    /**
     * Returns a new floored quotient. With a bare m[0] of at most 4096 the value is expanded
     * exactly and divided to an integer, so 7 / 2 gives 3 and a zero-exponent 0.5 / 2 gives 0.
     * Larger exponents divide the coefficient to 60 decimal places, rounding down, and
     * renormalize.
     */
    public BigNumber divideSmallInteger(long divisor) {
        if (divisor <= 0) {
            throw new IllegalArgumentException("divisor must be positive");
        }
        if (isZero()) {
            return new BigNumber(0);
        }

        Long exponent = exactDecimalExponent(4096);
        if (exponent != null) {
            BigDecimal value = coefficient.scaleByPowerOfTen(exponent.intValue());
            return fromBigDecimal(value.divideToIntegralValue(BigDecimal.valueOf(divisor)));
        }

        BigNumber result = this.deepCopy();
        result.coefficient = result.coefficient.divide(
                BigDecimal.valueOf(divisor),
                PRECISION_THRESHOLD,
                RoundingMode.DOWN
        );
        result.normalize();
        result.normalizeSmallIntegerQuotient();
        return result;
    }

    /**
     * Truncates the expanded value to a whole number and divides it by divisor.
     * toBigIntegerExponent throws for exponents outside its exact range, and the bit-length check
     * keeps the exponent within the int that scaleByPowerOfTen takes.
     */
    public AbsoluteInteger floorDivideToAbsoluteInteger(long divisor) {
        if (divisor <= 0) {
            throw new IllegalArgumentException("divisor must be positive");
        }
        if (signum() < 0) {
            throw new IllegalStateException("negative values cannot become an absolute integer");
        }
        if (isZero()) {
            return new AbsoluteInteger();
        }

        java.math.BigInteger exponent = toBigIntegerExponent();
        if (exponent.bitLength() > 31) {
            throw new ArithmeticException("integer needs more addressable JVM digits than can be allocated");
        }
        java.math.BigInteger integer = coefficient
                .scaleByPowerOfTen(exponent.intValueExact())
                .toBigInteger();
        return AbsoluteInteger.fromBigInteger(integer.divide(java.math.BigInteger.valueOf(divisor)));
    }

    private void normalizeSmallIntegerQuotient() {
        while (coefficient.abs().compareTo(BigDecimal.ONE) < 0 && !isExponentZero()) {
            coefficient = coefficient.multiply(BigDecimal.TEN);
            decrementExponent();
        }
        digestDirty = true;
    }

    /**
     * Like smallDecimalExponent with its own maximum and a Long result; the lone m digit must sit
     * at index 0.
     */
    private Long exactDecimalExponent(long maximum) {
        if (!energyLevel.isZero()
                || kNonZeroCount != 0 || digitsNonZeroCount != 0
                || maxCounterNonZeroCount != 0 || maxPlus1NonZeroCount != 0
                || maxPlus2NonZeroCount != 0 || mNonZeroCount > 1) {
            return null;
        }
        int highest = getHighestNonZero(m);
        if (highest < 0) {
            return 0L;
        }
        if (highest != 0 || getM(0) > maximum) {
            return null;
        }
        return getM(0);
    }

    /**
     * Writes the coefficient as a plain decimal string, the six cached counts, each non-empty
     * layer as a sparse compound keyed by decimal index, and the energy level only when it is
     * non-zero.
     */
    public NBTTagCompound toTag() {
        ensureDigestClean();

        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74778_a("coefficient", coefficient.toPlainString());

        tag.func_74768_a("mCount", mNonZeroCount);
        tag.func_74768_a("kCount", kNonZeroCount);
        tag.func_74768_a("digitsCount", digitsNonZeroCount);
        tag.func_74768_a("maxCounterCount", maxCounterNonZeroCount);
        tag.func_74768_a("maxPlus1Count", maxPlus1NonZeroCount);
        tag.func_74768_a("maxPlus2Count", maxPlus2NonZeroCount);

        writeLayer(tag, "m", m, mNonZeroCount);
        writeLayer(tag, "K", K, kNonZeroCount);
        writeLayer(tag, "digits", digits, digitsNonZeroCount);
        writeLayer(tag, "maxCounter", maxCounter, maxCounterNonZeroCount);
        writeLayer(tag, "maxPlus1", maxPlus1, maxPlus1NonZeroCount);
        writeLayer(tag, "maxPlus2", maxPlus2, maxPlus2NonZeroCount);

        if (!energyLevel.isZero()) {
            tag.func_74782_a("energy_level", energyLevel.toTag());
        }
        return tag;
    }

    /**
     * Stops once nonZeroCount entries are written, so zero slots after the last non-zero digit are
     * not visited; an empty or absent layer writes no key.
     */
    private static void writeLayer(NBTTagCompound target, String key, long[] layer, int nonZeroCount) {
        if (layer == null || nonZeroCount == 0) {
            return;
        }
        NBTTagCompound layerTag = new NBTTagCompound();
        int remaining = nonZeroCount;
        for (int i = 0; i < layer.length && remaining > 0; i++) {
            if (layer[i] != 0) {
                layerTag.func_74772_a(String.valueOf(i), layer[i]);
                remaining--;
            }
        }
        target.func_74782_a(key, layerTag);
    }

    public NBTTagCompound toNBT() {
        return toTag();
    }

    /**
     * A missing coefficient reads as 1. An unparsable one, or one of size 10 or more, gives zero,
     * and a zero coefficient skips the exponent. Digits go through the setters, so counts are
     * rebuilt from the data and the stored counts are not read. The energy level comes from
     * "energy_level", or from "overflow" when that key is absent.
     */
    public static BigNumber fromTag(NBTTagCompound tag) {
        if (tag == null) {
            return new BigNumber(0);
        }

        BigDecimal coefficient;
        try {
            coefficient = tag.func_74764_b("coefficient")
                    ? new BigDecimal(tag.func_74779_i("coefficient"))
                    : BigDecimal.ONE;
        } catch (NumberFormatException exception) {
            return new BigNumber(0);
        }
        // Starting from 1 keeps the constructor from storing any exponent; the parsed coefficient
        // is then assigned directly, bypassing initializeCoefficient, so its decimal order does
        // not feed m.
        BigNumber num = new BigNumber(BigDecimal.ONE, false);
        coefficient = coefficient.stripTrailingZeros();
        // Plain fractions with no exponent, such as 0.05, may lie below 0.1.
        if (coefficient.signum() != 0
                && coefficient.abs().compareTo(BigDecimal.TEN) >= 0) {
            return new BigNumber(0);
        }
        num.coefficient = coefficient;
        // A zero coefficient returns before any exponent key is read.
        if (num.isZero()) {
            return num;
        }

        readLayer(tag.func_74775_l("m"), num::setM);
        readLayer(tag.func_74775_l("K"), num::setK);
        readLayer(tag.func_74775_l("digits"), num::setDigits);
        readLayer(tag.func_74775_l("maxCounter"), num::setMaxCounter);
        readLayer(tag.func_74775_l("maxPlus1"), num::setMaxPlus1);
        readLayer(tag.func_74775_l("maxPlus2"), num::setMaxPlus2);
        if (tag.func_74764_b("energy_level")) {
            num.energyLevel = AbsoluteInteger.fromTag(tag.func_74775_l("energy_level"));
        } else if (tag.func_74764_b("overflow")) {
            num.energyLevel = AbsoluteInteger.fromLegacyOverflow(tag.func_74775_l("overflow"));
        }
        num.digestDirty = true;
        return num;
    }

    public static BigNumber fromNBT(NBTTagCompound tag) {
        return fromTag(tag);
    }

    /**
     * Non-numeric keys, indices outside [0, DIGITS_SIZE) and negative values are skipped without
     * error; valid entries go through the setter, which also rebuilds the count.
     */
    private static void readLayer(NBTTagCompound tag, LayerSetter setter) {
        for (String key : keys(tag)) {
            try {
                int index = Integer.parseInt(key);
                long value = tag.func_74763_f(key);
                if (index >= 0 && index < DIGITS_SIZE && value >= 0) {
                    setter.set(index, value);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Non-positive amounts are ignored; otherwise this is add with the amount converted to a
     * BigNumber.
     */
    public void addEnergy(BigInteger amount) {
        checkMutable();
        if (amount == null || amount.signum() <= 0) {
            return;
        }
        add(fromBigDecimal(new BigDecimal(amount)));
    }

    /**
     * Adds a positive long exactly while the exponent is a bare m[0] of at most
     * PRECISION_THRESHOLD: the value is expanded, summed and split again. Example: 1.5 x 10^3 +
     * 250 expands to 1750 and becomes 1.75 with m[0] = 3. A zero value simply takes the amount;
     * for any other exponent the amount is dropped.
     */
    public void addEnergy(long amount) {
        checkMutable();
        if (amount <= 0) {
            return;
        }
        if (isZero()) {
            initializeCoefficient(BigDecimal.valueOf(amount));
            digestDirty = true;
            return;
        }
        Integer exponent = smallDecimalExponent(PRECISION_THRESHOLD);
        if (exponent == null) {
            return;
        }
        BigDecimal value = coefficient
                .scaleByPowerOfTen(exponent)
                .add(BigDecimal.valueOf(amount));
        replaceLowExponentValue(value);
    }

    /**
     * Like add, but non-positive operands are ignored, coefficients are added directly when both
     * exponents are zero, alignment divides by 10^gap to 60 decimal places with half-even
     * rounding, and the result is normalized even when the gap is too large.
     */
    public void addEnergy(BigNumber other) {
        checkMutable();
        if (other == null || other.signum() <= 0) return;
        if (this.isZero()) {
            this.copyFrom(other);
            return;
        }
        this.ensureDigestClean();
        other.ensureDigestClean();
        if (this.isExponentZero() && other.isExponentZero()) {
            this.coefficient = this.coefficient.add(other.coefficient);
            this.normalize();
            return;
        }
        Integer diff = smallExponentDifference(other);
        if (diff == null) {
            if (this.compareExponentLevel(other) < 0) {
                this.copyFrom(other);
            }
            this.normalize();
            return;
        }
        int absDiff = Math.abs(diff);
        if (diff < 0) {
            BigDecimal divisor = BigDecimal.TEN.pow(absDiff);
            BigDecimal alignedCoeff = this.coefficient.divide(divisor, PRECISION_THRESHOLD, RoundingMode.HALF_EVEN);
            this.coefficient = alignedCoeff.add(other.coefficient);
            this.copyExponentFrom(other);
        } else {
            BigDecimal divisor = BigDecimal.TEN.pow(absDiff);
            BigDecimal alignedCoeff = other.coefficient.divide(divisor, PRECISION_THRESHOLD, RoundingMode.HALF_EVEN);
            this.coefficient = this.coefficient.add(alignedCoeff);
        }
        this.normalize();
    }

    /**
     * Quotes first, then extracts exactly that amount; the offer is returned only if the
     * extraction removed something, otherwise zero.
     */
    public BigInteger extractBigInteger(BigInteger max) {
        BigInteger offer = quoteBigInteger(max);
        return offer.signum() > 0 && !extract(BigNumber.valueOf(offer)).isZero()
                ? offer : BigInteger.ZERO;
    }

    /**
     * max is a positive long and the quoted or extracted amount never exceeds it, so
     * longValueExact here and in extractChunk stays in range.
     */
    public long quoteChunk(long max) {
        return max <= 0L ? 0L : quoteBigInteger(BigInteger.valueOf(max)).longValueExact();
    }

    public long extractChunk(long max) {
        return max <= 0L ? 0L : extractBigInteger(BigInteger.valueOf(max)).longValueExact();
    }

    /**
     * Clears m[0] first because initializeCoefficient writes a new m array and count without
     * reading the old ones; the sum is floored at zero.
     */
    private void replaceLowExponentValue(BigDecimal value) {
        coefficient = BigDecimal.ZERO;
        if (mNonZeroCount != 0) {
            setM(0, 0L);
        }
        initializeCoefficient(value.max(BigDecimal.ZERO));
        digestDirty = true;
    }

    public BigNumber quoteContainer(BigNumber amount) {
        return quote(amount);
    }

    public BigNumber extractContainer(BigNumber amount) {
        return extract(amount);
    }

    /**
     * Returns how much of max could be taken as a whole number. When this is at least max the
     * whole max is offered; when it is smaller, its exponent must be a bare m[0] no larger than
     * max's digit count and its floor is offered. Either way the offer must be within
     * PRECISION_THRESHOLD of this: 5 x 10^20 with max 100 offers 100 (gap 18), while 1 x 10^100
     * offers 0 (gap 98).
     */
    public BigInteger quoteBigInteger(BigInteger max) {
        if (max == null || max.signum() <= 0 || signum() <= 0) return BigInteger.ZERO;
        BigNumber limit = BigNumber.valueOf(max);
        BigInteger amount = max;
        if (compareTo(limit) < 0) {
            // A value below max cannot have a decimal exponent as large as max's digit count, so
            // this bound only rejects exponents stored outside m[0].
            Long exponent = exactDecimalExponent(max.toString().length());
            if (exponent == null) return BigInteger.ZERO;
            amount = coefficient.scaleByPowerOfTen(exponent.intValue()).toBigInteger();
            if (amount.signum() == 0) {
                return BigInteger.ZERO;
            }
            limit = BigNumber.valueOf(amount);
        }
        return smallExponentDifference(limit) == null ? BigInteger.ZERO : amount;
    }

    public BigInteger getDisplayEnergy() {
        return getEnergy();
    }

    /**
     * Energy level as a long: 0 when there is none, Long.MAX_VALUE when its input string does not
     * parse as a long.
     */
    public long getOverflowCount() {
        if (energyLevel.isZero()) {
            return 0L;
        }
        String input = energyLevel.toInputString();
        try {
            return Long.parseLong(input);
        } catch (NumberFormatException ignored) {
            return Long.MAX_VALUE;
        }
    }

    public AbsoluteInteger getEnergyLevel() {
        return energyLevel.copy();
    }

    public String getEnergyLevelString() {
        return energyLevel.toCalculationString();
    }

    public String getEnergyLevelInputString() {
        return energyLevel.toInputString();
    }

    /**
     * Replaces the level with AbsoluteInteger.parse of the text and leaves the local digits alone.
     */
    public void setEnergyLevel(String decimalLevel) {
        checkMutable();
        energyLevel = AbsoluteInteger.parse(decimalLevel);
        digestDirty = true;
    }

    /**
     * Shows the value against the lowest level: compact scientific form for a bare m[0], else an
     * eight-digit coefficient times 10^((level) x 2^24772608 + local expression), leaving out the
     * local part when it is "0" and the level part when the level is zero.
     */
    public String toLowestLevelEquivalentString() {
        if (isZero()) return "0 FE";
        if (energyLevel.isZero() && !usesExtendedExponentDigits()) return toCompactScientificString();
        String displayedCoefficient = formatDisplayCoefficient(coefficient);
        String localExponent = localExponentCalculationString();
        if (energyLevel.isZero()) return displayedCoefficient + " x 10^(" + localExponent + ") FE";
        return displayedCoefficient + " x 10^((" + energyLevel.toCalculationString()
                + ") x 2^" + ENERGY_LEVEL_EXPONENT_POWER
                + ("0".equals(localExponent) ? "" : " + " + localExponent)
                + ") FE";
    }

    /**
     * Rounds to DISPLAY_COEFFICIENT_CONTEXT after shifting into [1, 10); rounding can reach 10, as
     * 9.999999996 becomes 10.000000, so the value is shifted once more and the exponent raised.
     */
    private String toCompactScientificString() {
        String exponent = decimalExponentFromLayers();
        BigDecimal normalized = coefficient.stripTrailingZeros();
        int sign = normalized.signum();
        normalized = normalized.abs();
        while (normalized.compareTo(BigDecimal.TEN) >= 0) {
            normalized = normalized.scaleByPowerOfTen(-1);
            exponent = adjustExponentString(exponent, 1);
        }
        while (normalized.compareTo(BigDecimal.ONE) < 0) {
            normalized = normalized.scaleByPowerOfTen(1);
            exponent = adjustExponentString(exponent, -1);
        }
        normalized = normalized.round(DISPLAY_COEFFICIENT_CONTEXT);
        if (normalized.compareTo(BigDecimal.TEN) >= 0) {
            normalized = normalized.scaleByPowerOfTen(-1);
            exponent = adjustExponentString(exponent, 1);
        }
        if (sign < 0) normalized = normalized.negate();
        return formatPlainDecimal(normalized) + "E" + exponent + " FE";
    }

    private static String formatDisplayCoefficient(BigDecimal value) {
        return formatPlainDecimal(value.round(DISPLAY_COEFFICIENT_CONTEXT));
    }

    private static String formatPlainDecimal(BigDecimal value) {
        BigDecimal displayed = value.stripTrailingZeros();
        if (displayed.scale() < 0) displayed = displayed.setScale(0);
        return displayed.toPlainString();
    }

    public static String getEnergyLevelUnitCalculationString() {
        return "10^(2^" + ENERGY_LEVEL_EXPONENT_POWER + ") FE";
    }

    /**
     * Renders only the local digits: an exact decimal for an exponent made of at most one m digit
     * within MAX_EXACT_EXPONENT_BITS, one term for any other single digit, else the top four terms
     * followed by " + ..." when more exist.
     */
    private String localExponentCalculationString() {
        int localTerms = localExponentDigitCount();
        if (localTerms == 0) return "0";
        if (kNonZeroCount == 0 && digitsNonZeroCount == 0
                && maxCounterNonZeroCount == 0 && maxPlus1NonZeroCount == 0
                && maxPlus2NonZeroCount == 0 && mNonZeroCount <= 1
                && highestExponentBitIgnoringLevel() <= MAX_EXACT_EXPONENT_BITS) {
            return toLocalBigIntegerExponent().toString();
        }
        if (localTerms == 1) {
            for (int layer = EXPONENT_LAYER_COUNT - 1; layer >= 0; layer--) {
                int index = getHighestNonZero(getLayerOrNull(layer));
                if (index >= 0) {
                    StringBuilder expression = new StringBuilder();
                    long position = (long) layer * DIGITS_SIZE + index;
                    appendExponentTerm(expression, Long.toString(getLayerValue(layer, index)), position * 63L);
                    return expression.toString();
                }
            }
        }
        StringBuilder expression = new StringBuilder();
        int displayed = 0;
        for (int layer = EXPONENT_LAYER_COUNT - 1; layer >= 0 && displayed < 4; layer--) {
            long[] values = getLayerOrNull(layer);
            if (values == null) continue;
            for (int index = values.length - 1; index >= 0 && displayed < 4; index--) {
                if (values[index] == 0) continue;
                long position = (long) layer * DIGITS_SIZE + index;
                appendExponentTerm(expression, Long.toString(values[index]), position * 63L);
                displayed++;
            }
        }
        if (localTerms > displayed) expression.append(" + ...");
        return expression.toString();
    }

    /**
     * Same bound as highestExponentBit without the energy-level check.
     */
    private int highestExponentBitIgnoringLevel() {
        if (getHighestNonZero(maxPlus2) >= 0 || getHighestNonZero(maxPlus1) >= 0
                || getHighestNonZero(maxCounter) >= 0 || getHighestNonZero(digits) >= 0
                || getHighestNonZero(K) >= 0) return Integer.MAX_VALUE;
        int highest = getHighestNonZero(m);
        if (highest < 0) return 0;
        long bit = (long) highest * 63L + 63L;
        return bit > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) bit;
    }

    /**
     * Packs the full tag under "big_number" together with summary integers: the used lengths of m,
     * K and maxCounter (top non-zero index + 1, or 0 when empty), a towerHeight of 0 for zero, 1
     * without an energy level and 2 with one, and a fingerprint.
     */
    public ContainerState toContainerState() {
        ensureDigestClean();

        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74782_a("big_number", toTag());
        tag.func_74768_a("M", getHighestNonZero(m) + 1);
        tag.func_74768_a("K", getHighestNonZero(K) + 1);
        tag.func_74768_a("maxCounter", getHighestNonZero(maxCounter) + 1);
        tag.func_74768_a("towerHeight", energyLevel.isZero() ? (isZero() ? 0 : 1) : 2);
        tag.func_74768_a("version", 6);

        // XOR of the coefficient hash, both digest words, the level's hash and the six counts
        // shifted 8 bits apart, so each count enters at its own bit offset; ensureDigestClean
        // above keeps the digest words current.
        long fp = coefficient.hashCode()
                ^ digestHigh ^ digestLow
                ^ energyLevel.hashCode()
                ^ (long) mNonZeroCount
                ^ ((long) kNonZeroCount << 8)
                ^ ((long) digitsNonZeroCount << 16)
                ^ ((long) maxCounterNonZeroCount << 24)
                ^ ((long) maxPlus1NonZeroCount << 32)
                ^ ((long) maxPlus2NonZeroCount << 40);
        tag.func_74772_a("fingerprint", fp);

        return new ContainerState(tag);
    }

    /**
     * Restores from the nested "big_number" tag when present. Otherwise reads a flat digit array
     * in order: M entries into m, K entries into K, then digits up to DIGITS_SIZE while leaving
     * state.maxCounter() entries at the end for maxCounter. Example: 10 digits with M = 2, K = 3
     * and maxCounter = 1 fill m from 0 to 1, K from 2 to 4, digits from 5 to 8 and maxCounter from
     * 9.
     */
    public void fromContainerState(ContainerState state) {
        if (state == null) return;
        checkMutable();

        NBTTagCompound stateTag = state.toTag();
        if (stateTag.func_74764_b("big_number")) {
            copyFrom(fromTag(stateTag.func_74775_l("big_number")));
            return;
        }

        // The coefficient stays zero through the digit reads, so the tower-height branch below
        // decides whether the result is non-zero.
        clear();
        digestDirty = true;

        long[] src = state.digits();
        int mSize = Math.min(Math.max(state.M(), 0), Math.min(DIGITS_SIZE, src.length));
        for (int i = 0; i < mSize; i++) {
            long v = src[i];
            if (v != 0) setM(i, v);
        }
        this.kNonZeroCount = 0;
        this.K = null;
        int kStart = mSize;
        int kSize = Math.min(Math.max(state.K(), 0), Math.min(DIGITS_SIZE, src.length - kStart));
        for (int i = 0; i < kSize; i++) {
            long v = src[kStart + i];
            if (v != 0) setK(i, v);
        }

        this.digitsNonZeroCount = 0;
        this.digits = null;
        int dStart = kStart + kSize;
        int reservedMaxCounter = Math.min(Math.max(state.maxCounter(), 0), src.length - dStart);
        int dSize = Math.min(DIGITS_SIZE, src.length - dStart - reservedMaxCounter);
        for (int i = 0; i < dSize; i++) {
            long v = src[dStart + i];
            if (v != 0) setDigits(i, v);
        }

        this.maxCounterNonZeroCount = 0;
        this.maxCounter = null;
        this.maxPlus1 = null;
        this.maxPlus1NonZeroCount = 0;
        this.maxPlus2 = null;
        this.maxPlus2NonZeroCount = 0;
        int mcStart = dStart + dSize;
        int mcSize = Math.min(reservedMaxCounter, Math.min(DIGITS_SIZE, src.length - mcStart));
        for (int i = 0; i < mcSize; i++) {
            long v = src[mcStart + i];
            if (v != 0) setMaxCounter(i, v);
        }

        // A positive tower height with a zero value gives coefficient 1, raised by 300 exponent
        // increments on top of the digits just read.
        if (state.towerHeight() > 0 && isZero()) {
            this.coefficient = BigDecimal.ONE;
            for (int i = 0; i < 300; i++) {
                incrementExponent();
            }
        }
    }

    /**
     * Resets to zero: coefficient, every layer and count, and a fresh energy level; the digest is
     * rebuilt on next use.
     */
    private void clear() {
        coefficient = BigDecimal.ZERO;
        clearExponentLayers();
        energyLevel = new AbsoluteInteger();
        digestDirty = true;
    }

    @FunctionalInterface
    private interface LayerSetter {
        void set(int index, long value);
    }

    private static Set<String> keys(NBTTagCompound tag) {
        return tag.func_150296_c();
    }
}
