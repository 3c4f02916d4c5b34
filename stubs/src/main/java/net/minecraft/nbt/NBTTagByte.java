// Stand-in for Minecraft's byte tag (type 1), which also holds booleans.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagByte extends NBTBase.NBTPrimitive {
    private byte value;

    public NBTTagByte(byte value) { this.value = value; }

    @Override public byte func_74732_a() { return 1; }
    @Override public NBTBase func_74737_b() { return new NBTTagByte(value); }
    @Override long longValue() { return value; }
    @Override void write(DataOutput out) throws IOException { out.writeByte(value); }
    @Override void read(DataInput in, int depth, NBTSizeTracker tracker) throws IOException {
        tracker.func_152450_a(8L);
        value = in.readByte();
    }
}
