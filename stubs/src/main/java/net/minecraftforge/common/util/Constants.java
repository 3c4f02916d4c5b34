// Stand-in for Forge's NBT type id constants.
package net.minecraftforge.common.util;

public class Constants {
    /**
     * Fewer ids than Forge's; same values.
     */
    public static class NBT {
        public static final int TAG_INT = 3;
        public static final int TAG_LONG = 4;
        public static final int TAG_STRING = 8;
        public static final int TAG_COMPOUND = 10;
        public static final int TAG_ANY_NUMERIC = 99;
    }
}
