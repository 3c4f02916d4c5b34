// Stand-in for FML's message context: the receiving side and its player.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;

public class MessageContext {
    public final Side side;
    private final EntityPlayer player;

    public MessageContext(Side side, EntityPlayer player) {
        this.side = side;
        this.player = player;
    }

    public NetHandlerPlayServer getServerHandler() {
        return ((EntityPlayerMP) player).field_71135_a;
    }

    /** The player on the receiving side: the server player, or the client's own player. */
    public EntityPlayer player() {
        return player;
    }
}
