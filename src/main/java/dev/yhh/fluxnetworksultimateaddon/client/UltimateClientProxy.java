/*
 * Client-side proxy that supplies the client halves of the common proxy's hooks. It builds the
 * test engine screen from its container and attaches a home-tab screen factory for ultimate
 * storage tiles. It binds the shared flux device item renderer to every plug, point, personal
 * interface and storage block, and shows a personal balance on the in-game GUI.
 */
package dev.yhh.fluxnetworksultimateaddon.client;

import com.ycj0614.fluxnetworks.client.gui.basic.GuiTabCore;
import com.ycj0614.fluxnetworks.client.render.ItemFluxDeviceRenderer;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import dev.yhh.fluxnetworksultimateaddon.FluxNetworksUltimateAddon;
import dev.yhh.fluxnetworksultimateaddon.TestEngineContainer;
import dev.yhh.fluxnetworksultimateaddon.UltimateCommonProxy;
import dev.yhh.fluxnetworksultimateaddon.UltimateDevice;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.item.Item;
import net.minecraftforge.client.MinecraftForgeClient;

@SideOnly(Side.CLIENT)
public final class UltimateClientProxy extends UltimateCommonProxy {
    @Override
    public Object createTestEngineScreen(TestEngineContainer menu) {
        return new TestEngineGui(menu);
    }

    @Override
    public void registerClientRenderers() {
        // The factory returns null for any tile that is not an ultimate storage, so this
        // registration only yields a screen for storage tiles.
        GuiTabCore.registerTileHome((player, tile) ->
                tile instanceof UltimateDevice.Storage
                        ? new GuiUltimateFluxStorage(player, (UltimateDevice.Storage) tile)
                        : null);
        // Array entries may be null; register skips those.
        for (Block block : FluxNetworksUltimateAddon.ULTIMATE_PLUGS)
            register(block);
        for (Block block : FluxNetworksUltimateAddon.ULTIMATE_POINTS)
            register(block);
        for (Block block : FluxNetworksUltimateAddon.PERSONAL_INTERFACES)
            register(block);
        register(FluxNetworksUltimateAddon.ULTIMATE_STORAGE);
    }

    @Override
    public void showPersonalBalance(long balance) {
        // The balance is shown with an " FE" suffix, e.g. 1500 becomes "1500 FE", passed to the
        // in-game GUI with a false flag.
        Minecraft.func_71410_x().field_71456_v.func_110326_a(balance + " FE", false);
    }

    private static void register(Block block) {
        // Null blocks are skipped, so an absent block never reaches the item lookup or renderer
        // registration.
        if (block != null)
            MinecraftForgeClient.registerItemRenderer(Item.func_150898_a(block), ItemFluxDeviceRenderer.INSTANCE);
    }
}
