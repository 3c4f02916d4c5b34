// Stand-in for Minecraft's world provider: the dimension id.
package net.minecraft.world;

public class WorldProvider {
    public int field_76574_g;
}
