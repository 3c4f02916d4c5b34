// Stand-in for Minecraft's server player, which brings its client twin along.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer {
    public final NetHandlerPlayServer field_71135_a;
    private int windowId;

    public EntityPlayerMP(World world, GameProfile profile) {
        super(world, profile);
        field_71135_a = new NetHandlerPlayServer(this);
        twin = new EntityPlayer(world, profile);
        twin.twin = this;
        // Joins the world's players on construction; Minecraft adds a player when it logs in.
        world.players.add(this);
        Minecraft.func_71410_x().field_71439_g = twin;
    }

    int nextWindowId() {
        windowId = windowId % 100 + 1;
        return windowId;
    }
}
