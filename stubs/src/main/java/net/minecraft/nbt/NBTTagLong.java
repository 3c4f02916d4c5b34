// Stand-in for Minecraft's long tag (type 4).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagLong extends NBTBase.NBTPrimitive {
    private long value;

    public NBTTagLong(long value) { this.value = value; }

    @Override public byte func_74732_a() { return 4; }
    @Override public NBTBase func_74737_b() { return new NBTTagLong(value); }
    @Override long longValue() { return value; }
    @Override void write(DataOutput out) throws IOException { out.writeLong(value); }
    @Override void read(DataInput in, int depth, NBTSizeTracker tracker) throws IOException {
        tracker.func_152450_a(64L);
        value = in.readLong();
    }
}
