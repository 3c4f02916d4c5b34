// Stand-in for the host energy mod's packet helpers: run a task for the receiving side.
package com.ycj0614.fluxnetworks.common.handler;

import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import net.minecraft.entity.player.EntityPlayer;

public class PacketHandler {
    /** The game's main thread is this thread here, so the task runs at once. */
    public static void handlePacket(Runnable task, MessageContext context) {
        task.run();
    }

    public static EntityPlayer getPlayer(MessageContext context) {
        return context.player();
    }
}
