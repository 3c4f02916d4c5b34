/*
 * Tests BigNumberEnergyBuffer only through its public calls. It covers bounded and unbounded
 * buffers that receive, extract and transfer, the shared change counter, and NBT round trips. It
 * also covers rejected capacities and offers, amounts below the kept precision, and a negative
 * saved balance. Each test builds its own buffers and passes an empty callback wherever change
 * counts are not checked.
 */
package sonar.fluxnetworks.api.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.NBTTagCompound;

import org.junit.jupiter.api.Test;

class BigNumberEnergyBufferTest {
    /**
     * Reads the balance as a long, which holds every balance this helper is used on.
     */
    private static long stored(BigNumberEnergyBuffer buffer) {
        return buffer.getEnergyStored().getEnergyStoredLong();
    }

    @Test
    void boundedAndUnboundedBuffersReceiveExtractTransferAndSave() {
        AtomicInteger changes = new AtomicInteger();
        BigNumberEnergyBuffer bounded = new BigNumberEnergyBuffer(BigNumber.valueOf(1000L), changes::incrementAndGet);
        assertEquals(600L, bounded.receiveEnergy(BigNumber.valueOf(600L), false).getEnergyStoredLong());
        // With capacity 1000 and 600 stored, a simulated 600 reports only the room left, 1000 −
        // 600 = 400, and stores nothing.
        assertEquals(400L, bounded.receiveEnergy(BigNumber.valueOf(600L), true).getEnergyStoredLong());
        assertEquals(600L, stored(bounded));
        // The real offer takes that same 400 and fills the buffer to 1000; extracting 300 then
        // leaves 700, so moving 500 below leaves 200.
        assertEquals(400L, bounded.receiveEnergy(BigNumber.valueOf(600L), false).getEnergyStoredLong());
        assertEquals(300L, bounded.extractEnergy(BigNumber.valueOf(300L), false).getEnergyStoredLong());

        BigNumberEnergyBuffer unbounded = BigNumberEnergyBuffer.unbounded(changes::incrementAndGet);
        // 1E40 is far beyond a long, yet the 500 moved in below must still show exactly in the
        // total.
        unbounded.receiveEnergy(BigNumber.scientific("1", "40"), false);
        assertEquals(500L, bounded.transferTo(unbounded, BigNumber.valueOf(500L)).getEnergyStoredLong());
        assertEquals(200L, stored(bounded));
        assertEquals(0, BigNumber.scientific("1", "40").add(BigNumber.valueOf(500L)).compareTo(unbounded.getEnergyStored()));
        // Both buffers share one counter, so this total counts changes made to either of them.
        assertEquals(6, changes.get());

        NBTTagCompound saved = unbounded.writeToNBT();
        // The loading buffer starts empty, so equality shows that the whole 1E40 + 500 came from
        // the tag.
        BigNumberEnergyBuffer loaded = BigNumberEnergyBuffer.unbounded(() -> { });
        loaded.readFromNBT(saved);
        assertEquals(0, unbounded.getEnergyStored().compareTo(loaded.getEnergyStored()));
    }

    @Test
    void capacityMustBePositiveAndOffersMustBePositive() {
        // A capacity of zero throws in the constructor, so every bounded buffer has room for
        // something.
        assertThrows(IllegalArgumentException.class, () -> new BigNumberEnergyBuffer(BigNumber.valueOf(0L), () -> { }));
        BigNumberEnergyBuffer buffer = new BigNumberEnergyBuffer(BigNumber.valueOf(10L), () -> { });
        // Null and zero offers are both accepted as nothing and return zero rather than throwing.
        assertTrue(buffer.receiveEnergy(null, false).isZero());
        assertTrue(buffer.receiveEnergy(BigNumber.valueOf(0L), false).isZero());
        buffer.receiveEnergy(BigNumber.valueOf(10L), false);
        // Once the buffer is full at 10, a further 1 is refused whole.
        assertTrue(buffer.receiveEnergy(BigNumber.valueOf(1L), false).isZero());
    }

    @Test
    void offersBelowTheKeptPrecisionAreRefusedWholeAndTransfersMoveNothing() {
        BigNumberEnergyBuffer rich = BigNumberEnergyBuffer.unbounded(() -> { });
        rich.receiveEnergy(BigNumber.scientific("1", "100"), false);
        // Beside 1E100, an amount of 1 lies below the digits kept, so the buffer refuses it and
        // reports zero taken rather than losing it silently.
        assertTrue(rich.receiveEnergy(BigNumber.valueOf(1L), false).isZero());

        BigNumberEnergyBuffer poor = BigNumberEnergyBuffer.unbounded(() -> { });
        poor.receiveEnergy(BigNumber.valueOf(7L), false);
        // Moving 7 into 1E100 would drop it, so the transfer moves nothing and poor keeps its 7.
        assertTrue(poor.transferTo(rich, BigNumber.valueOf(7L)).isZero());
        assertEquals(7L, stored(poor));
        // A transfer into the same buffer also moves nothing and leaves the balance as it was.
        assertTrue(poor.transferTo(poor, BigNumber.valueOf(7L)).isZero());
        assertEquals(7L, stored(poor));
    }

    @Test
    void negativeSavedBalanceLoadsAsZero() {
        NBTTagCompound negative = new NBTTagCompound();
        // The saved coefficient is negative, so the buffer loads it as zero rather than as a
        // negative balance.
        negative.func_74778_a("coefficient", "-5");
        BigNumberEnergyBuffer buffer = BigNumberEnergyBuffer.unbounded(() -> { });
        buffer.readFromNBT(negative);
        assertTrue(buffer.getEnergyStored().isZero());
    }
}
