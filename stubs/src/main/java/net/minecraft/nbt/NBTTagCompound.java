// Stand-in for Minecraft's compound tag (type 10): named tags with 1.7.10's getters and setters.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NBTTagCompound extends NBTBase {
    /**
     * Insertion order is kept, so writes follow it, whereas Minecraft's HashMap gives no set
     * order.
     */
    private final Map<String, NBTBase> tags = new LinkedHashMap<String, NBTBase>();

    @Override public byte func_74732_a() { return 10; }

    public Set<String> func_150296_c() { return tags.keySet(); }

    public void func_74782_a(String key, NBTBase tag) { tags.put(key, tag); }
    public void func_74757_a(String key, boolean value) { tags.put(key, new NBTTagByte((byte) (value ? 1 : 0))); }
    public void func_74768_a(String key, int value) { tags.put(key, new NBTTagInt(value)); }
    public void func_74772_a(String key, long value) { tags.put(key, new NBTTagLong(value)); }
    public void func_74778_a(String key, String value) { tags.put(key, new NBTTagString(value)); }
    public void func_74780_a(String key, double value) { tags.put(key, new NBTTagDouble(value)); }

    public NBTBase func_74781_a(String key) { return tags.get(key); }
    public boolean func_74764_b(String key) { return tags.containsKey(key); }

    /** True when the key holds a tag of that type; 99 matches any numeric type. */
    public boolean func_150297_b(String key, int type) {
        NBTBase tag = tags.get(key);
        if (tag == null) return false;
        return type == 99 ? tag instanceof NBTPrimitive : tag.func_74732_a() == type;
    }

    public void func_82580_o(String key) { tags.remove(key); }

    public boolean func_74767_n(String key) { return number(key) != 0L; }
    public int func_74762_e(String key) { return (int) number(key); }
    public long func_74763_f(String key) { return number(key); }
    public double func_74769_h(String key) { return func_150297_b(key, 6) ? ((NBTTagDouble) tags.get(key)).doubleValue() : number(key); }
    public String func_74779_i(String key) { return func_150297_b(key, 8) ? ((NBTTagString) tags.get(key)).value() : ""; }
    public NBTTagCompound func_74775_l(String key) { return func_150297_b(key, 10) ? (NBTTagCompound) tags.get(key) : new NBTTagCompound(); }

    private long number(String key) { return func_150297_b(key, 99) ? ((NBTPrimitive) tags.get(key)).longValue() : 0L; }

    @Override public NBTBase func_74737_b() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> entry : tags.entrySet()) copy.tags.put(entry.getKey(), entry.getValue().func_74737_b());
        return copy;
    }

    @Override void write(DataOutput out) throws IOException {
        for (Map.Entry<String, NBTBase> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().func_74732_a());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override void read(DataInput in, int depth, NBTSizeTracker tracker) throws IOException {
        if (depth > 512) throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > 512");
        tracker.func_152450_a(384L);
        tags.clear();
        byte type;
        while ((type = in.readByte()) != 0) {
            String key = in.readUTF();
            tracker.func_152450_a(224L + 16L * key.length());
            NBTBase tag = create(type);
            tag.read(in, depth + 1, tracker);
            tags.put(key, tag);
        }
    }
}
