// Stand-in for Minecraft's player; on its own it is the client's twin of an EntityPlayerMP.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.network.IGuiHandler;
import cpw.mods.fml.common.network.NetworkRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityPlayer extends EntityLivingBase {
    public Container field_71070_bA;
    private final GameProfile profile;
    private final List<String> chat = new ArrayList<String>();
    private boolean sneaking;
    private ItemStack held;
    EntityPlayer twin;

    public EntityPlayer(World world, GameProfile profile) {
        super(world);
        this.profile = profile;
    }

    public GameProfile func_146103_bH() { return profile; }
    public boolean func_70093_af() { return sneaking; }
    @Override public ItemStack func_70694_bm() { return held; }
    /**
     * Only stores the line's text, where Minecraft shows it in chat or sends it to the client.
     */
    public void func_145747_a(IChatComponent line) { chat.add(line.func_150260_c()); }

    /** The chat lines this player was sent. */
    public List<String> chat() { return chat; }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
        if (twin != null) twin.sneaking = sneaking;
    }

    public void setHeldItem(ItemStack stack) {
        held = stack;
        if (twin != null) twin.held = stack;
    }

    @Override public void setPosition(double x, double y, double z) {
        super.setPosition(x, y, z);
        if (twin != null) twin.setPositionOnly(x, y, z);
    }

    private void setPositionOnly(double x, double y, double z) { super.setPosition(x, y, z); }

    /** The server player behind this client player. */
    public EntityPlayerMP server() { return this instanceof EntityPlayerMP ? (EntityPlayerMP) this : (EntityPlayerMP) twin; }

    /** The client player of this server player. */
    public EntityPlayer client() { return this instanceof EntityPlayerMP ? twin : this; }

    /**
     * Asks the mod's GUI handler for the server container, opens it with a new window id, and
     * shows the client element with its own container under the same id.
     */
    public void openGui(Object mod, int id, World world, int x, int y, int z) {
        IGuiHandler handler = NetworkRegistry.INSTANCE.getGuiHandler(mod);
        // Does nothing when called on the client player, where FML shows the client element
        // directly.
        if (handler == null || !(this instanceof EntityPlayerMP)) return;
        Object server = handler.getServerGuiElement(id, this, world, x, y, z);
        if (server instanceof Container) showContainer((Container) server, handler.getClientGuiElement(id, twin, world, x, y, z));
    }

    /** Opens a server container for this server player and shows the client screen for it. */
    public void showContainer(Container server, Object clientScreen) {
        EntityPlayerMP player = server();
        closeScreen();
        server.field_75152_c = player.nextWindowId();
        server.addWatcher(player);
        player.field_71070_bA = server;
        if (clientScreen instanceof GuiContainer) {
            Container client = ((GuiContainer) clientScreen).field_147002_h;
            client.field_75152_c = server.field_75152_c;
            player.twin.field_71070_bA = client;
        }
        Minecraft minecraft = Minecraft.func_71410_x();
        minecraft.field_71439_g = player.twin;
        if (clientScreen instanceof GuiScreen) minecraft.func_147108_a((GuiScreen) clientScreen);
    }

    /** Closes the open container on both sides and the client's screen. */
    public void closeScreen() {
        EntityPlayerMP player = server();
        if (player.field_71070_bA != null) player.field_71070_bA.func_75134_a(player);
        // Leaves no container open, where Minecraft falls back to the player's own inventory
        // container.
        player.field_71070_bA = null;
        player.twin.field_71070_bA = null;
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71439_g == player.twin && minecraft.field_71462_r != null) minecraft.func_147108_a(null);
    }
}
