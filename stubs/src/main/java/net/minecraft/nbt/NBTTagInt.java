// Stand-in for Minecraft's int tag (type 3).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagInt extends NBTBase.NBTPrimitive {
    private int value;

    public NBTTagInt(int value) { this.value = value; }

    @Override public byte func_74732_a() { return 3; }
    @Override public NBTBase func_74737_b() { return new NBTTagInt(value); }
    @Override long longValue() { return value; }
    @Override void write(DataOutput out) throws IOException { out.writeInt(value); }
    @Override void read(DataInput in, int depth, NBTSizeTracker tracker) throws IOException {
        tracker.func_152450_a(32L);
        value = in.readInt();
    }
}
