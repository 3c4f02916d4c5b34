/*
 * Loads the game once and checks what loading leaves behind: a block per tier for plugs and
 * points, nine personal interface states, the storage and the engine item. It also checks the
 * client proxy, item renderers and creative tab placement, tile save ids, the GUI handler and the
 * recipe list. The other tests cover name helpers and remapping of names found in a save. Old
 * unsuffixed plug and point names must map to tier 0, and other unknown names must stay unmapped.
 */
package dev.yhh.fluxnetworksultimateaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ycj0614.fluxnetworks.client.render.ItemFluxDeviceRenderer;
import com.ycj0614.fluxnetworks.common.CommonProxy;
import com.ycj0614.fluxnetworks.common.item.ItemFluxConnector;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.event.FMLMissingMappingsEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.registry.GameRegistry;

import dev.yhh.fluxnetworksultimateaddon.client.UltimateClientProxy;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.oredict.RecipeSorter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoadingTest {
    private static final String ID = FluxNetworksUltimateAddon.ID;

    @BeforeAll
    static void load() {
        TestGame.load();
    }

    @Test
    void loadingRegistersEveryDeviceAndInitOpensItsChannels() {
        assertNotNull(FluxNetworksUltimateAddon.instance);
        assertTrue(FluxNetworksUltimateAddon.proxy instanceof UltimateClientProxy);
        // Each tier's registry name is the base name plus _tier, for example ultimate_flux_plug_3.
        for (int tier = 0; tier <= FluxNetworksUltimateAddon.MAX_DEVICE_TIER; tier++) {
            Block plug = GameRegistry.findBlock(ID, "ultimate_flux_plug_" + tier);
            assertSame(FluxNetworksUltimateAddon.ULTIMATE_PLUGS[tier], plug);
            assertSame(FluxNetworksUltimateAddon.ULTIMATE_POINTS[tier], GameRegistry.findBlock(ID, "ultimate_flux_point_" + tier));
            assertTrue(Item.func_150898_a(plug) instanceof ItemFluxConnector);
            assertSame(ItemFluxDeviceRenderer.INSTANCE, MinecraftForgeClient.getItemRenderer(Item.func_150898_a(plug)));
            // Only tier 0 is listed in the creative tab; every higher tier has no tab.
            assertSame(tier == 0 ? CommonProxy.creativeTabs : null, plug.func_149708_J());
        }
        // States 0 to 8 are each registered as a separate block.
        for (int state = 0; state < 9; state++) {
            assertSame(FluxNetworksUltimateAddon.PERSONAL_INTERFACES[state], GameRegistry.findBlock(ID, "personal_network_interface_" + state));
        }
        assertSame(FluxNetworksUltimateAddon.ULTIMATE_STORAGE, GameRegistry.findBlock(ID, "ultimate_flux_storage"));
        assertTrue(GameRegistry.findItem(ID, "test_engine") instanceof TestEngineBlock.EngineItem);

        // Tiles are saved under their registered ids and come back as the same class and tier.
        UltimateDevice.Point point = new UltimateDevice.Point(7);
        NBTTagCompound saved = new NBTTagCompound();
        // The saved id has no tier suffix, so the tier must come back from the tile's own saved
        // data: a point built at tier 7 is read back at tier 7.
        point.func_145841_b(saved);
        assertEquals(ID + ":ultimate_flux_point", saved.func_74779_i("id"));
        assertEquals(7, ((UltimateDevice) TileEntity.func_145827_c(saved)).getDeviceLevel());

        assertTrue(NetworkRegistry.INSTANCE.getGuiHandler(FluxNetworksUltimateAddon.instance) instanceof TestEnginePackets);
        // Exactly four recipes are registered, and the one at index 3 is sorted as shaped.
        assertEquals(4, CraftingManager.func_77594_a().func_77592_b().size());
        assertEquals(RecipeSorter.Category.SHAPED, RecipeSorter.getCategory(CraftingManager.func_77594_a().func_77592_b().get(3)));
    }

    @Test
    void registryNamesExistOnlyForTiersZeroToTen() {
        assertEquals("ultimate_flux_plug_3", FluxNetworksUltimateAddon.plugRegistryName(3));
        // Tier 3 is accepted, while 11 and -1 are rejected with IllegalArgumentException by both
        // name helpers and by the Plug constructor.
        assertThrows(IllegalArgumentException.class, () -> FluxNetworksUltimateAddon.plugRegistryName(11));
        assertThrows(IllegalArgumentException.class, () -> FluxNetworksUltimateAddon.pointRegistryName(-1));
        assertThrows(IllegalArgumentException.class, () -> new UltimateDevice.Plug(11));
    }

    @Test
    void oldAlphaNamesInASaveLandOnTierZero() throws ReflectiveOperationException {
        // The names given here carry no tier suffix, as in an older save; the block and item found
        // under them must be the tier 0 ones.
        Loader.loadSaveNames(GameRegistry.Type.BLOCK, ID + ":ultimate_flux_plug", ID + ":ultimate_flux_point");
        Loader.loadSaveNames(GameRegistry.Type.ITEM, ID + ":ultimate_flux_plug");
        assertSame(FluxNetworksUltimateAddon.ULTIMATE_PLUGS[0], GameRegistry.find(GameRegistry.Type.BLOCK, ID + ":ultimate_flux_plug"));
        assertSame(FluxNetworksUltimateAddon.ULTIMATE_POINTS[0], GameRegistry.find(GameRegistry.Type.BLOCK, ID + ":ultimate_flux_point"));
        assertSame(Item.func_150898_a(FluxNetworksUltimateAddon.ULTIMATE_PLUGS[0]),
                GameRegistry.find(GameRegistry.Type.ITEM, ID + ":ultimate_flux_plug"));
    }

    @Test
    void otherMissingNamesStayUnmapped() throws ReflectiveOperationException {
        // ultimate_flux_plug_2 is a current name, so only the cable name comes back missing, and
        // it is left with no target.
        List<FMLMissingMappingsEvent.MissingMapping> missing =
                Loader.loadSaveNames(GameRegistry.Type.BLOCK, ID + ":ultimate_flux_plug_2", ID + ":ultimate_flux_cable");
        assertEquals(1, missing.size());
        assertNull(missing.get(0).getTarget());
        assertNull(GameRegistry.find(GameRegistry.Type.BLOCK, ID + ":ultimate_flux_cable"));
    }
}
