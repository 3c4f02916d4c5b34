// Stand-in for Minecraft's double tag (type 6).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagDouble extends NBTBase.NBTPrimitive {
    private double value;

    public NBTTagDouble(double value) { this.value = value; }

    double doubleValue() { return value; }

    @Override public byte func_74732_a() { return 6; }
    @Override public NBTBase func_74737_b() { return new NBTTagDouble(value); }
    @Override long longValue() { return (long) Math.floor(value); }
    @Override void write(DataOutput out) throws IOException { out.writeDouble(value); }
    @Override void read(DataInput in, int depth, NBTSizeTracker tracker) throws IOException {
        tracker.func_152450_a(64L);
        value = in.readDouble();
    }
}
