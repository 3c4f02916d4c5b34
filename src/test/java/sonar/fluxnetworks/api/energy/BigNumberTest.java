/*
 * Tests BigNumber and AbsoluteInteger. It covers exact sums beyond the long range, display strings
 * and copies, round trips through both the tag and ContainerState forms, and subtraction floored
 * at zero. It also covers precision limits on add and extract, the shared ZERO that refuses
 * changes, saturating and exact long views, malformed tags, and reading a flat container state.
 * Values are compared with the local assertSame, so numerically equal values pass whatever their
 * form.
 */
package sonar.fluxnetworks.api.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.OptionalLong;

import net.minecraft.nbt.NBTTagCompound;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.common.device.energy.container.ContainerState;

class BigNumberTest {
    /**
     * Shadows JUnit's assertSame, which is not imported here: same means compareTo returns 0, and
     * the message lambda is built only when the check fails.
     */
    private static void assertSame(BigNumber expected, BigNumber actual) {
        assertEquals(0, expected.compareTo(actual), () -> expected + " != " + actual);
    }

    @Test
    void exactArithmeticParsingDisplayAndBothTagForms() {
        // 2 × 9223372036854775807 = 18446744073709551614 lies beyond a long, so this checks that
        // the sum does not wrap.
        BigNumber sum = BigNumber.valueOf(Long.MAX_VALUE).add(BigNumber.valueOf(Long.MAX_VALUE));
        assertSame(new BigNumber("18446744073709551614"), sum);
        assertEquals("1.8446744073709551614E19 FE", sum.toDisplayString());
        // The subtraction works on a deep copy, so sum keeps its value for the round trips below.
        assertEquals(Long.MAX_VALUE, sum.deepCopy().subtract(BigNumber.valueOf(Long.MAX_VALUE)).getEnergyStoredLong());

        BigNumber huge = BigNumber.scientific("1.5", "1000");
        assertEquals("1.5E1000 FE", huge.toDisplayString());
        // Each value must survive both saved forms: one beyond the long range, and one with an
        // exponent of 1000.
        for (BigNumber value : new BigNumber[]{sum, huge}) {
            assertSame(value, BigNumber.fromTag(value.toTag()));
            // Starts from 0, so everything in the result comes from the state read in.
            BigNumber restored = BigNumber.valueOf(0L);
            restored.fromContainerState(value.toContainerState());
            assertSame(value, restored);
        }
    }

    @Test
    void equalDivisionsOfAnEnergyLevelAreEqual() {
        AbsoluteInteger level = AbsoluteInteger.parse("1000000000000000000000");
        // Two separate calls compare equal, so the result has value equality rather than identity.
        assertEquals(level.divideAndRemainder(7L), level.divideAndRemainder(7L));
    }

    @Test
    void subtractionFloorsAtZeroAndKeepsTheRest() {
        // 5 − 9 floors at zero rather than giving −4.
        assertTrue(BigNumber.valueOf(5L).subtract(BigNumber.valueOf(9L)).isZero());
        assertEquals(999L, BigNumber.valueOf(1000L).subtract(BigNumber.valueOf(1L)).getEnergyStoredLong());
    }

    @Test
    void amountsBelowTheKeptPrecisionAreDroppedOnAddAndRefusedOnExtract() {
        BigNumber big = BigNumber.scientific("1", "100");
        // Next to 1E100, an amount of 1 lies outside the precision kept.
        assertFalse(BigNumber.isWithinPrecision(big, BigNumber.valueOf(1L)));
        // Adding that amount leaves exactly 1E100: it is dropped.
        assertSame(BigNumber.scientific("1", "100"), big.deepCopy().add(BigNumber.valueOf(1L)));

        BigNumber balance = big.deepCopy();
        // Extract refuses the amount whole and returns zero, so the balance still equals big.
        assertTrue(balance.extract(BigNumber.valueOf(1L)).isZero());
        assertSame(big, balance);

        BigNumber small = BigNumber.valueOf(40L);
        // Asking 100 of 40 returns the 40 that was there and leaves the value empty.
        assertEquals(40L, small.extract(BigNumber.valueOf(100L)).getEnergyStoredLong());
        assertTrue(small.isZero());
    }

    @Test
    void sharedZeroRefusesChanges() {
        // ZERO is shared by every holder, so a change to it throws instead of affecting them all.
        assertThrows(UnsupportedOperationException.class, () -> BigNumber.ZERO.add(BigNumber.valueOf(1L)));
    }

    @Test
    void longViewsSaturateAndExactViewsRefuseFractions() {
        // 1E30 exceeds Long.MAX_VALUE (about 9.2E18), so the long view is capped at the maximum.
        assertEquals(Long.MAX_VALUE, BigNumber.scientific("1", "30").getEnergyStoredLong());
        assertFalse(BigNumber.scientific("1", "30").getExactEnergyLong().isPresent());
        // 2.5 has a fraction and gets no exact long, while 1.5E3 = 1500 is whole and does.
        assertEquals(OptionalLong.empty(), new BigNumber("2.5").getExactEnergyLong());
        assertEquals(OptionalLong.of(1500L), BigNumber.scientific("1.5", "3").getExactEnergyLong());
    }

    @Test
    void tagsWithBadCoefficientsReadAsZeroAndMissingOnesAsOne() {
        NBTTagCompound outOfRange = new NBTTagCompound();
        outOfRange.func_74778_a("coefficient", "12");
        // A coefficient of 12 reads as zero, and so does the unparsable x below.
        assertTrue(BigNumber.fromTag(outOfRange).isZero());
        NBTTagCompound garbage = new NBTTagCompound();
        garbage.func_74778_a("coefficient", "x");
        assertTrue(BigNumber.fromTag(garbage).isZero());
        // With no coefficient key at all, the value reads as 1.
        assertSame(BigNumber.valueOf(1L), BigNumber.fromTag(new NBTTagCompound()));
    }

    @Test
    void flatContainerStateIsCutIntoLayers() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("M", 1);
        tag.func_74768_a("towerHeight", 1);
        NBTTagCompound digits = new NBTTagCompound();
        digits.func_74772_a("0", 5L);
        digits.func_74772_a("not-an-index", 9L);
        tag.func_74782_a("digits", digits);
        BigNumber restored = BigNumber.valueOf(0L);
        restored.fromContainerState(new ContainerState(tag));
        assertSame(BigNumber.scientific("1", "305"), restored);

        tag.func_74768_a("towerHeight", 0);
        // With towerHeight set to 0, the same tag reads as zero and replaces the 1E305 held
        // before, so nothing carries over from the earlier read.
        restored.fromContainerState(new ContainerState(tag));
        assertTrue(restored.isZero());
    }
}
