// Stand-in for Minecraft's NBT tag base: type ids of 1.7.10, copy, and the binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {
    public abstract byte func_74732_a();

    public abstract NBTBase func_74737_b();

    abstract void write(DataOutput out) throws IOException;

    abstract void read(DataInput in, int depth, NBTSizeTracker tracker) throws IOException;

    static NBTBase create(byte type) throws IOException {
        switch (type) {
            case 1: return new NBTTagByte((byte) 0);
            case 3: return new NBTTagInt(0);
            case 4: return new NBTTagLong(0L);
            case 6: return new NBTTagDouble(0D);
            case 8: return new NBTTagString("");
            case 10: return new NBTTagCompound();
            // Short, float, byte-array, list and int-array tags, which Minecraft also creates, are
            // rejected here.
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }

    /** A numeric tag, readable as any of the numeric getters. */
    public abstract static class NBTPrimitive extends NBTBase {
        abstract long longValue();
    }
}
