// Stand-in for Minecraft's MapStorage: saved data by name, saved to and loaded from memory.
package net.minecraft.world.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldSavedData;

public class MapStorage {
    private final Map<String, WorldSavedData> loaded = new HashMap<String, WorldSavedData>();
    private final Map<String, NBTTagCompound> saved = new HashMap<String, NBTTagCompound>();

    /** The loaded data of that name, else the saved one read into a new instance, else null. */
    public WorldSavedData func_75742_a(Class<? extends WorldSavedData> dataClass, String name) {
        WorldSavedData data = loaded.get(name);
        if (data != null || !saved.containsKey(name)) return data;
        try {
            data = dataClass.getConstructor(String.class).newInstance(name);
        } catch (ReflectiveOperationException failure) {
            // A failed creation throws here; Minecraft prints the exception and leaves the data
            // null.
            throw new IllegalStateException("Cannot create " + dataClass, failure);
        }
        data.func_76184_a(saved.get(name).func_74775_l("data"));
        loaded.put(name, data);
        return data;
    }

    public void func_75745_a(String name, WorldSavedData data) {
        // Null data is stored here; Minecraft's setData throws for null.
        loaded.put(name, data);
    }

    /** Writes every dirty data, as the game does when it saves. */
    public void save() {
        for (WorldSavedData data : loaded.values()) {
            if (!data.func_76188_b()) continue;
            NBTTagCompound tag = new NBTTagCompound();
            data.func_76187_b(tag);
            NBTTagCompound file = new NBTTagCompound();
            file.func_74782_a("data", tag);
            saved.put(data.field_76190_i, file);
            data.func_76186_a(false);
        }
    }

    /** Forgets what is loaded, as when the game stops; saved data is read again on demand. */
    public void unload() {
        loaded.clear();
    }
}
