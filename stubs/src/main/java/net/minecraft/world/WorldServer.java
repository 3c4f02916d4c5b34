// Stand-in for Minecraft's server world; as in Forge it registers itself with DimensionManager.
package net.minecraft.world;

import net.minecraftforge.common.DimensionManager;

public class WorldServer extends World {
    public WorldServer(int dimension) {
        field_73011_w.field_76574_g = dimension;
        DimensionManager.setWorld(dimension, this);
    }
}
