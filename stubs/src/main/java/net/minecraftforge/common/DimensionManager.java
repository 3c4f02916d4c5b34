// Stand-in for Forge's DimensionManager: the loaded worlds by dimension id.
package net.minecraftforge.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.WorldServer;

public class DimensionManager {
    private static final Map<Integer, WorldServer> WORLDS = new HashMap<Integer, WorldServer>();

    public static WorldServer getWorld(int id) {
        return WORLDS.get(id);
    }

    public static void setWorld(int id, WorldServer world) {
        // Forge's also rebuilds the server's world array.
        if (world == null) WORLDS.remove(id);
        else WORLDS.put(id, world);
    }
}
