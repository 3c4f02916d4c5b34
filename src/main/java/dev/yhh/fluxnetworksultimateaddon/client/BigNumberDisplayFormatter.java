/*
 * Formats Flux Networks BigNumber and AbsoluteInteger values as short strings with at most ten
 * significant digits, only reading the values. Each public method first handles null or zero. It
 * then reuses the value's own display string when that string is plain scientific notation, or
 * else rebuilds the exponent from the value's NBT tag. readFlatLayer gathers tag entries into a
 * map from position to base 2^63 limb, and SparseInteger turns that map into decimal text.
 * Exponents longer than ten digits are formatted again and wrapped in parentheses.
 */
package dev.yhh.fluxnetworksultimateaddon.client;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.NBTTagCompound;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;
import sonar.fluxnetworks.api.energy.BigNumber;

/**
 * Compact display formatter for large values coming from Flux Networks.
 *
 * Important constraint: this formatter does not change Flux Networks data structures and does not
 * truncate stored values. It only reads the exact value and formats it for display.
 */
public final class BigNumberDisplayFormatter {
    private static final int SIGNIFICANT_DIGITS = 10;
    /**
     * Positions taken by the six local layers (6 × 65536); energy-level layers start here so they
     * sit above every local digit.
     */
    private static final int LOCAL_DIGIT_COUNT = 65536 * 6;
    private static final MathContext DISPLAY_CONTEXT = new MathContext(SIGNIFICANT_DIGITS, RoundingMode.HALF_UP);
    private static final MathContext LOG_CONTEXT = new MathContext(50, RoundingMode.HALF_EVEN);
    private static final BigDecimal LOG10_TWO = new BigDecimal("0.30102999566398119521373889472449302676818988146211");
    /**
     * Whole-string match of a signed decimal coefficient (12, 1.5, 3. or .5), a capital E and a
     * signed integer exponent; group 1 is the coefficient, group 2 the exponent.
     */
    private static final Pattern SIMPLE_SCIENTIFIC = Pattern.compile("^([+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+))E([+-]?\\d+)$");
    private static final String[] LOCAL_LAYERS = {"m", "K", "digits", "maxCounter", "maxPlus1", "maxPlus2"};

    private BigNumberDisplayFormatter() {
    }

    /**
     * Gives "1.25E4 FE" for a display of 12.5E3; the fallback always brackets the exponent, as in
     * "2.5E(123) FE".
     */
    public static String compactEnergy(BigNumber value) {
        if (value == null || value.isZero()) {
            return "0 FE";
        }
        String direct = stripUnit(value.toDisplayString());
        Matcher matcher = SIMPLE_SCIENTIFIC.matcher(direct);
        if (matcher.matches()) {
            return normalizeScientific(matcher.group(1), matcher.group(2)) + " FE";
        }
        // If direct Flux Networks formatting did not use its normal short/scientific form,
        // read the coefficient and the exact decimal exponent from the underlying recursive storage.
        // This is still display-only: no part of Flux Networks is modified.
        String coefficient = compactDecimal(value.getCoefficient());
        SparseInteger exponent = readDecimalExponent(value);
        return coefficient + "E(" + exponent.toRecursiveScientific() + ") FE";
    }

    public static String compactExponent(BigNumber value) {
        if (value == null || value.isZero() || value.isExponentZero()) {
            return "0";
        }
        String direct = stripUnit(value.toDisplayString());
        Matcher matcher = SIMPLE_SCIENTIFIC.matcher(direct);
        if (matcher.matches()) {
            return compactInteger(matcher.group(2));
        }
        // Unlike compactEnergy's fallback, the rebuilt exponent is returned without surrounding
        // parentheses.
        return readDecimalExponent(value).toRecursiveScientific();
    }

    public static String compactEnergyLevel(BigNumber value) {
        if (value == null || value.isZero()) {
            return "0";
        }
        AbsoluteInteger level = value.getEnergyLevel();
        if (level.isZero()) {
            return "0";
        }
        return readAbsoluteInteger(level).toRecursiveScientific();
    }

    /**
     * Negative values and those of ten digits or fewer stay plain; "+42" becomes "42" through
     * BigInteger, and "12345678901" becomes "1.23456789E10".
     */
    private static String compactInteger(String decimal) {
        BigInteger value = new BigInteger(decimal);
        String plain = value.toString();
        if (value.signum() >= 0 && plain.length() > SIGNIFICANT_DIGITS) {
            return formatDecimalInteger(plain);
        }
        return plain;
    }

    /**
     * Example: "9.99999999999" with "5" rounds to 10, shifts to 1 with exponent 6, giving "1E6".
     */
    private static String normalizeScientific(String coefficientText, String exponentText) {
        BigDecimal coefficient = new BigDecimal(coefficientText).round(DISPLAY_CONTEXT).stripTrailingZeros();
        BigInteger exponent = new BigInteger(exponentText);
        if (coefficient.abs().compareTo(BigDecimal.TEN) >= 0) {
            coefficient = coefficient.movePointLeft(1).stripTrailingZeros();
            exponent = exponent.add(BigInteger.ONE);
        }
        String exponentDisplay = exponent.toString();
        // Long non-negative exponents are shortened and bracketed so their inner E is not read as
        // the outer one; negative exponents print in full.
        if (exponent.signum() >= 0 && exponentDisplay.length() > SIGNIFICANT_DIGITS) {
            exponentDisplay = formatDecimalInteger(exponentDisplay);
            return plain(coefficient) + "E(" + exponentDisplay + ")";
        }
        return plain(coefficient) + "E" + exponentDisplay;
    }

    private static String compactDecimal(BigDecimal value) {
        return plain(value.round(DISPLAY_CONTEXT).stripTrailingZeros());
    }

    /**
     * stripTrailingZeros can leave a negative scale on whole numbers (1200 becomes 1.2E+3);
     * rescaling to zero keeps the output "1200".
     */
    private static String plain(BigDecimal value) {
        if (value.scale() < 0) {
            value = value.setScale(0);
        }
        return value.toPlainString();
    }

    private static String stripUnit(String display) {
        return display.endsWith(" FE") ? display.substring(0, display.length() - 3) : display;
    }

    /**
     * Layer "layerN" covers positions N×65536 to N×65536+65535; non-numeric suffixes, negative N
     * and offsets that overflow a long are skipped.
     */
    private static SparseInteger readAbsoluteInteger(AbsoluteInteger value) {
        TreeMap<Long, Long> digits = new TreeMap<Long, Long>();
        NBTTagCompound tag = value.toTag();
        for (Object layerObject : tag.func_150296_c()) {
            String layerKey = (String) layerObject;
            if (!layerKey.startsWith("layer")) {
                continue;
            }
            long layer;
            try {
                layer = Long.parseLong(layerKey.substring(5));
            } catch (NumberFormatException ignored) {
                continue;
            }
            if (layer < 0L) {
                continue;
            }
            long offset;
            try {
                offset = Math.multiplyExact(layer, 65536L);
            } catch (ArithmeticException ignored) {
                continue;
            }
            readFlatLayer(tag.func_74775_l(layerKey), offset, digits);
        }
        return new SparseInteger(digits);
    }

    /**
     * Local layers fill positions 0 to 393215, and the energy level's layers go above them,
     * forming one integer whose high part is the level.
     */
    private static SparseInteger readDecimalExponent(BigNumber value) {
        TreeMap<Long, Long> digits = new TreeMap<Long, Long>();
        NBTTagCompound state = value.toTag();
        for (int layer = 0; layer < LOCAL_LAYERS.length; layer++) {
            readFlatLayer(state.func_74775_l(LOCAL_LAYERS[layer]), ((long) layer) * 65536L, digits);
        }
        if (!"0".equals(value.getEnergyLevelString())) {
            NBTTagCompound energyLevel = value.getEnergyLevel().toTag();
            for (Object layerObject : energyLevel.func_150296_c()) {
                String layerKey = (String) layerObject;
                if (!layerKey.startsWith("layer")) {
                    continue;
                }
                long layer;
                try {
                    layer = Long.parseLong(layerKey.substring(5));
                } catch (NumberFormatException ignored) {
                    continue;
                }
                if (layer < 0L) {
                    continue;
                }
                long offset;
                try {
                    // Level layer N starts at 393216 + N×65536, so layer 1 begins at 458752;
                    // overflow drops the layer rather than wrapping.
                    offset = Math.addExact((long) LOCAL_DIGIT_COUNT, Math.multiplyExact(layer, 65536L));
                } catch (ArithmeticException ignored) {
                    continue;
                }
                readFlatLayer(energyLevel.func_74775_l(layerKey), offset, digits);
            }
        }
        return new SparseInteger(digits);
    }

    /**
     * Keeps only entries whose key parses as an int in 0..65535 and whose value is positive;
     * absent positions count as zero, and a repeated position keeps the last value put.
     */
    private static void readFlatLayer(NBTTagCompound layer, long offset, NavigableMap<Long, Long> target) {
        for (Object keyObject : layer.func_150296_c()) {
            String key = (String) keyObject;
            try {
                int index = Integer.parseInt(key);
                long digit = layer.func_74763_f(key);
                if (index >= 0 && index < 65536 && digit > 0L) {
                    target.put(offset + index, digit);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Keeps ten digits and rounds half up on the eleventh; "98765432109876" gives 9876543211 and
     * exponent 13, so "9.876543211E13".
     */
    private static String formatDecimalInteger(String decimal) {
        String digits = trimLeadingZeros(decimal);
        if (digits.length() <= SIGNIFICANT_DIGITS) {
            return digits;
        }
        long exponent = digits.length() - 1L;
        BigInteger leading = new BigInteger(digits.substring(0, SIGNIFICANT_DIGITS));
        if (digits.charAt(SIGNIFICANT_DIGITS) >= '5') {
            leading = leading.add(BigInteger.ONE);
        }
        String rounded = leading.toString();
        // 9999999999 + 1 has eleven digits; dropping one and raising the exponent turns
        // "99999999995" into "1E11".
        if (rounded.length() > SIGNIFICANT_DIGITS) {
            exponent++;
            rounded = rounded.substring(0, SIGNIFICANT_DIGITS);
        }
        // Exponents over ten digits are formatted again, giving nested forms such as
        // 1E(1.23456789E10).
        String nestedExponent = recursiveLong(exponent);
        if (nestedExponent.indexOf('E') >= 0) {
            nestedExponent = "(" + nestedExponent + ")";
        }
        return mantissa(rounded) + "E" + nestedExponent;
    }

    private static String recursiveLong(long value) {
        String decimal = Long.toString(value);
        if (decimal.length() <= SIGNIFICANT_DIGITS) {
            return decimal;
        }
        return formatDecimalInteger(decimal);
    }

    /**
     * "1234500000" becomes "1.2345" and "1000000000" becomes "1".
     */
    private static String mantissa(String tenDigits) {
        String fraction = tenDigits.substring(1).replaceFirst("0+$", "");
        return fraction.isEmpty() ? tenDigits.substring(0, 1) : tenDigits.substring(0, 1) + "." + fraction;
    }

    private static String trimLeadingZeros(String value) {
        int first = 0;
        while (first < value.length() && value.charAt(first) == '0') {
            first++;
        }
        return first == value.length() ? "0" : value.substring(first);
    }

    /**
     * Non-negative integer held as limbs, value = sum of limb × 2^(63·position); the map passed in
     * is kept as is.
     */
    private static final class SparseInteger {
        private final NavigableMap<Long, Long> digits;

        private SparseInteger(NavigableMap<Long, Long> digits) {
            this.digits = digits;
        }

        private String toRecursiveScientific() {
            if (digits.isEmpty()) {
                return "0";
            }
            long highestPosition = digits.lastKey();
            // 63 bits per position below the top plus the top limb's used bits; top position 2
            // with limb 5 gives 126 + 3 = 129. Overflow throws ArithmeticException.
            long bitLength = Math.addExact(Math.multiplyExact(highestPosition, 63L),
                    64L - Long.numberOfLeadingZeros(digits.lastEntry().getValue()));
            // Up to 4096 bits (about 1233 decimal digits), the value is built exactly and rounded
            // like any decimal string.
            if (bitLength <= 4096L) {
                BigInteger exact = BigInteger.ZERO;
                for (Map.Entry<Long, Long> entry : digits.entrySet()) {
                    exact = exact.add(BigInteger.valueOf(entry.getValue()).shiftLeft(Math.toIntExact(entry.getKey() * 63L)));
                }
                return BigNumberDisplayFormatter.formatDecimalInteger(exact.toString());
            }

            // Only the top six positions (up to 378 bits) feed the estimate, far more than the
            // roughly 34 bits ten digits need.
            long lowestPrefixPosition = Math.max(0L, highestPosition - 5L);
            BigInteger prefix = BigInteger.ZERO;
            for (long position = highestPosition; position >= lowestPrefixPosition; position--) {
                prefix = prefix.shiftLeft(63).add(BigInteger.valueOf(digits.getOrDefault(position, 0L)));
            }

            int prefixBits = prefix.bitLength();
            // Scales the prefix into [1, 2), so the value ≈ normalizedPrefix × 2^(bitLength−1).
            double normalizedPrefix = prefix.doubleValue() / Math.scalb(1.0D, prefixBits - 1);
            long leadingBinaryExponent = bitLength - 1L;
            // log10 of the value = (bitLength−1)·log10 2 + log10 of the normalized prefix; its
            // floor is the decimal exponent.
            BigDecimal decimalLog = LOG10_TWO.multiply(BigDecimal.valueOf(leadingBinaryExponent), LOG_CONTEXT)
                    .add(BigDecimal.valueOf(Math.log10(normalizedPrefix)), LOG_CONTEXT);
            long decimalExponent = decimalLog.setScale(0, RoundingMode.FLOOR).longValueExact();
            double fraction = decimalLog.subtract(BigDecimal.valueOf(decimalExponent)).doubleValue();
            // 10^(fraction+9) has ten integer digits; fraction 0.5 gives 3162277660, shown as
            // 3.16227766.
            long leading = Math.round(Math.pow(10.0D, fraction + SIGNIFICANT_DIGITS - 1.0D));
            // A fraction close to 1 can round to 10^10; dropping a digit and raising the exponent
            // matches the carry in formatDecimalInteger.
            if (leading >= 10_000_000_000L) {
                leading /= 10L;
                decimalExponent++;
            }
            String rounded = String.format(Locale.ROOT, "%010d", leading);
            String nestedExponent = BigNumberDisplayFormatter.recursiveLong(decimalExponent);
            if (nestedExponent.indexOf('E') >= 0) {
                nestedExponent = "(" + nestedExponent + ")";
            }
            return BigNumberDisplayFormatter.mantissa(rounded) + "E" + nestedExponent;
        }
    }
}
