// Stand-in for Minecraft's string tag (type 8).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagString extends NBTBase {
    private String value;

    /**
     * Null is kept here, whereas Minecraft's constructor throws IllegalArgumentException.
     */
    public NBTTagString(String value) { this.value = value; }

    String value() { return value; }

    @Override public byte func_74732_a() { return 8; }
    @Override public NBTBase func_74737_b() { return new NBTTagString(value); }
    @Override void write(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override void read(DataInput in, int depth, NBTSizeTracker tracker) throws IOException {
        value = in.readUTF();
        tracker.func_152450_a(16L * value.length());
    }
}
