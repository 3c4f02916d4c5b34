/*
 * Drives the addon end to end from code: it loads the mod on the client side, builds dimension 0
 * and a player, then clicks through the test engine's screen to create a network and set its
 * output. Next it places an ultimate storage, an ultimate point and a personal interface, and
 * prints storage, network and personal balance figures as ticks pass. Every click is an absolute
 * screen position made from the panel origins below. The script therefore depends on each panel
 * keeping its size and the offsets of its buttons.
 */
package example;

import com.mojang.authlib.GameProfile;
import com.ycj0614.fluxnetworks.common.CommonProxy;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkCache;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkServer;
import com.ycj0614.fluxnetworks.common.connection.NetworkStatistics.Metric;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.relauncher.Side;

import dev.yhh.fluxnetworksultimateaddon.FluxNetworksUltimateAddon;
import dev.yhh.fluxnetworksultimateaddon.UltimateDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.WorldServer;

/**
 * Does the game's part: loads the mod as the integrated client does, makes dimension 0 and a
 * player, and lets the player build and use the mod's devices through their screens.
 */
public final class Start {
    private static final Minecraft MC = Minecraft.func_71410_x();
    /** Panels are centred on the stand-in's 640 x 360 screen. */
    private static final int TAB_LEFT = (640 - 176) / 2;
    /**
     * A 176 x 166 panel gives TAB_LEFT 232 and TAB_TOP 97; each click on a tab screen adds a
     * button's offset to these.
     */
    private static final int TAB_TOP = (360 - 166) / 2;
    /**
     * The engine's home panel is 360 x 278, so it starts at 140, 41, and its network button at
     * offset 20, 250 is clicked at 160, 291.
     */
    private static final int ENGINE_LEFT = (640 - 360) / 2;
    private static final int ENGINE_TOP = (360 - 278) / 2;

    private Start() {}

    public static void main(String[] args) throws ReflectiveOperationException {
        // Runs first because the blocks, items and creative tab read below are registered by this
        // load, as LoadingTest checks.
        Loader.load(FluxNetworksUltimateAddon.class, Side.CLIENT);
        WorldServer world = new WorldServer(0);
        EntityPlayerMP player = new EntityPlayerMP(world, new GameProfile(UUID.randomUUID(), "Steve"));
        player.setPosition(0.5, 64, 0.5);

        // The authorized test engine, as the creative list offers it.
        List<ItemStack> creative = new ArrayList<ItemStack>();
        // The engine is taken from the list the creative tab fills, so it carries whatever data
        // that tab gives it rather than being a bare stack.
        CommonProxy.creativeTabs.func_78018_a(creative);
        Item engineItem = Item.func_150898_a(FluxNetworksUltimateAddon.TEST_ENGINE);
        for (ItemStack stack : creative) {
            if (stack.func_77973_b() == engineItem) world.placeBlock(player, 2, 64, 0, stack);
        }

        // The engine's screen: network button, create tab, create, then the new network's row.
        world.rightClick(player, 2, 64, 0);
        world.tick();
        MC.click(ENGINE_LEFT + 20, ENGINE_TOP + 250, 0);
        MC.click(TAB_LEFT + 50, TAB_TOP - 10, 0);
        MC.click(TAB_LEFT + 70, TAB_TOP + 144, 0);
        // Read as entry 0 right after the create click, which holds because this run has made no
        // other network.
        FluxNetworkServer network = FluxNetworkCache.instance.getAllNetworks().get(0);
        MC.click(TAB_LEFT + 20, TAB_TOP + 24, 0);
        // The key press with code 1 and no character is the same one that closes the screen at the
        // end; here it leaves the network list for the engine's home screen.
        MC.type('\0', 1);

        // Back home: type the output per tick, switch it on, press Enter, close.
        MC.tickScreen();
        MC.click(ENGINE_LEFT + 20, ENGINE_TOP + 80, 0);
        MC.type('\0', 14);
        // Each digit goes in as its own character with key code 0, so 1500000 arrives as seven
        // presses.
        for (char digit : "1500000".toCharArray()) MC.type(digit, 0);
        MC.click(ENGINE_LEFT + 300, ENGINE_TOP + 250, 0);
        MC.type('\r', 28);
        MC.type('\0', 1);

        // T is inferred from this assignment, so the cast to Storage happens here, and a different
        // tile would fail with ClassCastException on this line.
        UltimateDevice.Storage storage = placeOnNetwork(world, player, FluxNetworksUltimateAddon.ULTIMATE_STORAGE, 5, 64, 0, true);
        // Only the placement and the network choice matter here; the returned tile is not kept.
        placeOnNetwork(world, player, FluxNetworksUltimateAddon.ULTIMATE_POINTS[0], 8, 64, 0, false);
        // The personal interface is placed with its stack and is never sent to a network selection
        // screen.
        world.placeBlock(player, 9, 64, 0, new ItemStack(FluxNetworksUltimateAddon.PERSONAL_INTERFACES[0]));

        System.out.println("Network '" + network.getNetworkName() + "', engine output 1500000 FE/t");
        // Forty ticks with a report on every tenth give four lines, at ticks 10, 20, 30 and 40.
        for (int tick = 1; tick <= 40; tick++) {
            world.tick();
            if (tick % 10 != 0) continue;
            // Sneaking with an empty hand on the interface shows the personal balance.
            player.setSneaking(true);
            world.rightClick(player, 9, 64, 0);
            player.setSneaking(false);
            System.out.println("tick " + tick
                    + ": storage " + storage.getEnergyStored().toDisplayString()
                    + ", network input " + network.getStatistics().format(Metric.INPUT)
                    + ", output " + network.getStatistics().format(Metric.OUTPUT)
                    + ", personal balance " + MC.field_71456_v.recordPlaying());
        }
    }

    /**
     * Places a connector and chooses the network on its screen: the storage's home tab leads to
     * the selection tab, other connectors open on it.
     */
    @SuppressWarnings("unchecked")
    private static <T> T placeOnNetwork(WorldServer world, EntityPlayerMP player, Block block, int x, int y, int z, boolean home) {
        world.placeBlock(player, x, y, z, new ItemStack(block));
        world.rightClick(player, x, y, z);
        // Only the storage needs this click: its home tab at 264, 87 is pressed to reach the
        // selection tab.
        if (home) MC.click(TAB_LEFT + 32, TAB_TOP - 10, 0);
        // Picks the first row at 252, 121, the same spot used for the engine, so the first listed
        // network is chosen.
        MC.click(TAB_LEFT + 20, TAB_TOP + 24, 0);
        MC.type('\0', 1);
        // The unchecked cast to T only takes effect where the caller assigns the result.
        return (T) world.func_147438_o(x, y, z);
    }
}
