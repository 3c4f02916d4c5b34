// Stand-in for Minecraft's TileEntity: world, position, validity, update and NBT save.
package net.minecraft.tileentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public class TileEntity {
    private static final Map<String, Class<? extends TileEntity>> ID_TO_CLASS = new HashMap<String, Class<? extends TileEntity>>();
    private static final Map<Class<? extends TileEntity>, String> CLASS_TO_ID = new HashMap<Class<? extends TileEntity>, String>();

    public World field_145850_b;
    public int field_145851_c;
    public int field_145848_d;
    public int field_145849_e;
    private boolean invalid;

    public static void addMapping(Class<? extends TileEntity> tileClass, String id) {
        if (ID_TO_CLASS.containsKey(id)) throw new IllegalArgumentException("Duplicate tile entity id " + id);
        ID_TO_CLASS.put(id, tileClass);
        CLASS_TO_ID.put(tileClass, id);
    }

    public World func_145831_w() { return field_145850_b; }
    public void func_145834_a(World world) { field_145850_b = world; }
    public boolean func_145837_r() { return invalid; }
    public void func_145843_s() { invalid = true; }
    public void func_145829_t() { invalid = false; }
    public void func_76623_d() {}
    public void func_145845_h() {}

    public void func_70296_d() {
        // This only notifies the world; Minecraft also refreshes the cached metadata and updates
        // comparators next to it.
        if (field_145850_b != null) field_145850_b.func_147476_b(field_145851_c, field_145848_d, field_145849_e, this);
    }

    public void func_145841_b(NBTTagCompound tag) {
        String id = CLASS_TO_ID.get(getClass());
        // Minecraft throws a RuntimeException here instead.
        if (id == null) throw new IllegalStateException(getClass() + " has no tile entity id");
        tag.func_74778_a("id", id);
        tag.func_74768_a("x", field_145851_c);
        tag.func_74768_a("y", field_145848_d);
        tag.func_74768_a("z", field_145849_e);
    }

    public void func_145839_a(NBTTagCompound tag) {
        field_145851_c = tag.func_74762_e("x");
        field_145848_d = tag.func_74762_e("y");
        field_145849_e = tag.func_74762_e("z");
    }

    /** Creates the tile its saved id names and loads it, or null for an unknown id. */
    public static TileEntity func_145827_c(NBTTagCompound tag) {
        Class<? extends TileEntity> tileClass = ID_TO_CLASS.get(tag.func_74779_i("id"));
        if (tileClass == null) return null;
        try {
            TileEntity tile = tileClass.getConstructor().newInstance();
            tile.func_145839_a(tag);
            return tile;
        } catch (ReflectiveOperationException failure) {
            // This throws here; Minecraft prints the exception and returns null instead.
            throw new IllegalStateException("Cannot create " + tileClass, failure);
        }
    }
}
