/*
 * Wraps one tag and reads a container's layer counts, tower height and flat digit array from it,
 * without copying or checking any of them. digits() rebuilds a dense long array from a compound
 * keyed by decimal strings.
 */
package sonar.fluxnetworks.common.device.energy.container;

import net.minecraft.nbt.NBTTagCompound;

/**
 * A container's energy state as a tag. M, K and maxCounter count the entries of those layers
 * (highest index plus one), towerHeight tells whether the value is zero (0), plain (1) or carries
 * an energy level (2). The flat "digits" compound holds the layers one after another, keyed by
 * decimal index; a "big_number" entry holds the full value instead.
 */
public final class ContainerState {
    /** Four layers of 65536 entries at most are cut from the flat array. */
    private static final int MAX_FLAT_DIGITS = 4 * 65536;
    /**
     * Kept as given and handed back by toTag, so changes made through either reference are seen by
     * both.
     */
    private final NBTTagCompound tag;

    public ContainerState(NBTTagCompound tag) {
        this.tag = tag;
    }

    public NBTTagCompound toTag() {
        return tag;
    }

    public int M() {
        return tag.func_74762_e("M");
    }

    public int K() {
        return tag.func_74762_e("K");
    }

    public int maxCounter() {
        return tag.func_74762_e("maxCounter");
    }

    public int towerHeight() {
        return tag.func_74762_e("towerHeight");
    }

    /**
     * The flat array runs to the highest index present; keys that are not indices are skipped.
     */
    public long[] digits() {
        // Makes two passes over the same keys: the first only sizes the array, the second fills
        // it.
        NBTTagCompound flat = tag.func_74775_l("digits");
        int length = 0;
        for (String key : flat.func_150296_c()) {
            int index = index(key);
            // Length is the highest valid index plus one: keys 0, 2 and x give three entries,
            // entry 1 stays 0 and x is skipped. An empty compound gives an empty array.
            if (index >= 0) length = Math.max(length, index + 1);
        }
        long[] digits = new long[length];
        for (String key : flat.func_150296_c()) {
            int index = index(key);
            if (index >= 0) digits[index] = flat.func_74763_f(key);
        }
        return digits;
    }

    private static int index(String key) {
        try {
            int index = Integer.parseInt(key);
            // Keys at or above 262144 come back as -1. A negative key such as -3 is returned
            // unchanged and is then dropped by the index >= 0 checks in digits.
            return index < MAX_FLAT_DIGITS ? index : -1;
        } catch (NumberFormatException notIndex) {
            return -1;
        }
    }
}
