/*
 * Registers the addon's blocks, tile entities, network hooks and recipes with Forge as the mod
 * loads. preInit builds eleven tiers of plug and point blocks, the storage block, nine personal
 * interface blocks and the test engine, then hands tick and statistics callbacks to the flux
 * network server. init has to run afterwards because it opens the packet channels and adds recipes
 * built from the blocks that preInit stored in the static arrays. A missing-mappings handler
 * points saved untiered plug and point names at the tier 0 blocks.
 */
package dev.yhh.fluxnetworksultimateaddon;

import com.ycj0614.fluxnetworks.common.block.BlockFluxPlug;
import com.ycj0614.fluxnetworks.common.block.BlockFluxPoint;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkServer;
import com.ycj0614.fluxnetworks.common.connection.NetworkStatistics;
import com.ycj0614.fluxnetworks.common.item.ItemFluxConnector;
import com.ycj0614.fluxnetworks.common.registry.RegistryBlocks;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLMissingMappingsEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;
import net.minecraftforge.oredict.RecipeSorter;

@Mod(modid = FluxNetworksUltimateAddon.ID,
        name = "Flux Networks Ultimate Addon",
        version = BuildInfo.VERSION,
        acceptedMinecraftVersions = "[1.7.10]",
        dependencies = "required-after:fluxnetworks")
public final class FluxNetworksUltimateAddon {
    public static final String ID = "fluxnetworks_ultimate_addon";
    /**
     * Highest valid tier; validateTier rejects anything above it or below zero, and each plug and
     * point array has MAX_DEVICE_TIER + 1 = 11 slots, indices 0 to 10, all filled in preInit.
     */
    public static final int MAX_DEVICE_TIER = 10;

    public static final Block[] ULTIMATE_PLUGS = new Block[MAX_DEVICE_TIER + 1];
    public static final Block[] ULTIMATE_POINTS = new Block[MAX_DEVICE_TIER + 1];
    /**
     * Nine slots, one for each interface state from 0 to 8; each index goes to the block's
     * constructor and into its registry name.
     */
    public static final Block[] PERSONAL_INTERFACES = new Block[9];
    public static Block ULTIMATE_STORAGE;
    public static Block TEST_ENGINE;

    @Mod.Instance(ID) public static FluxNetworksUltimateAddon instance;
    /**
     * Set in preInit from whether the CoFHCore and IC2 mods are loaded; both stay false until
     * then.
     */
    static boolean hasRf;
    static boolean hasIc2;

    /**
     * Forge injects the client proxy on the client and the common proxy elsewhere; preInit calls
     * its renderer hook and the balance packet handler calls its display method.
     */
    @SidedProxy(clientSide = "dev.yhh.fluxnetworksultimateaddon.client.UltimateClientProxy",
            serverSide = "dev.yhh.fluxnetworksultimateaddon.UltimateCommonProxy")
    public static UltimateCommonProxy proxy;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        hasRf = Loader.isModLoaded("CoFHCore");
        hasIc2 = Loader.isModLoaded("IC2");

        for (int tier = 0; tier <= MAX_DEVICE_TIER; tier++) {
            // A final copy is needed because the anonymous block classes capture it and the loop
            // counter is not effectively final; this way each block builds tiles of its own tier.
            final int level = tier;
            ULTIMATE_PLUGS[tier] = registerBlock(plugRegistryName(tier), new BlockFluxPlug() {
                @Override public TileEntity createTileEntity(World world, int meta) { return new UltimateDevice.Plug(level); }
            });
            ULTIMATE_POINTS[tier] = registerBlock(pointRegistryName(tier), new BlockFluxPoint() {
                @Override public TileEntity createTileEntity(World world, int meta) { return new UltimateDevice.Point(level); }
            });
            // Only tier 0 skips this call; tiers 1 to 10 pass null to func_149647_a, the same call
            // the personal interface makes for non-zero states.
            if (tier > 0) {
                ULTIMATE_PLUGS[tier].func_149647_a(null);
                ULTIMATE_POINTS[tier].func_149647_a(null);
            }
        }
        // One tile class covers every tier of each kind; the tier reaches the tile through its
        // constructor in createTileEntity, not through registration.
        GameRegistry.registerTileEntity(UltimateDevice.Plug.class, ID + ":ultimate_flux_plug");
        GameRegistry.registerTileEntity(UltimateDevice.Point.class, ID + ":ultimate_flux_point");

        ULTIMATE_STORAGE = registerBlock("ultimate_flux_storage", new UltimateStorageBlock());
        GameRegistry.registerTileEntity(UltimateDevice.Storage.class, ID + ":ultimate_flux_storage");
        for (int i = 0; i < PERSONAL_INTERFACES.length; i++) {
            PERSONAL_INTERFACES[i] = registerBlock("personal_network_interface_" + i, new PersonalNetworkInterface(i));
        }
        GameRegistry.registerTileEntity(PersonalNetworkInterface.Port.class, ID + ":personal_network_interface");

        // Registered directly instead of through registerBlock, so it keeps its own item class and
        // is given no prefixed func_149663_c name.
        TEST_ENGINE = new TestEngineBlock();
        GameRegistry.registerBlock(TEST_ENGINE, TestEngineBlock.EngineItem.class, "test_engine");
        GameRegistry.registerTileEntity(TestEngineTile.class, ID + ":test_engine");

        FluxNetworkServer.registerTransferCycle(UltimateNetworkTick::transfer);
        FluxNetworkServer.registerTransferObserver(UltimateNetworkTick::sampleExternalRates);
        NetworkStatistics.registerEnergyExtension(new UltimateNetworkStatistics());
        proxy.registerClientRenderers();
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        UltimateStorageSync.register();
        PersonalNetworkBalance.register();
        TestEnginePackets.register();
        // The interface, plug and point recipes each take an ultimate storage block as an
        // ingredient, together with a base flux block and one vanilla item.
        GameRegistry.addShapelessRecipe(new ItemStack(PERSONAL_INTERFACES[0]),
                new ItemStack(RegistryBlocks.FLUX_CONTROLLER), new ItemStack(ULTIMATE_STORAGE), Blocks.field_150477_bB);
        GameRegistry.addShapelessRecipe(new ItemStack(ULTIMATE_PLUGS[0]),
                new ItemStack(RegistryBlocks.FLUX_PLUG), new ItemStack(ULTIMATE_STORAGE), Items.field_151156_bN);
        GameRegistry.addShapelessRecipe(new ItemStack(ULTIMATE_POINTS[0]),
                new ItemStack(RegistryBlocks.FLUX_POINT), new ItemStack(ULTIMATE_STORAGE), Items.field_151156_bN);
        // The custom recipe class goes into Forge's recipe sorter as a shaped recipe ordered after
        // shaped ore recipes, before the recipe itself is added.
        RecipeSorter.register(ID + ":storage", UltimateStorageRecipe.class,
                RecipeSorter.Category.SHAPED, "after:forge:shapedore");
        GameRegistry.addRecipe(new UltimateStorageRecipe(new ItemStack(ULTIMATE_STORAGE),
                new ItemStack(RegistryBlocks.FLUX_STORAGE_3)));
    }

    /**
     * A mapping whose name matches the untiered plug or point ID is remapped to the tier 0 block,
     * or to that block's item for item mappings; mappings with other names are skipped.
     */
    @Mod.EventHandler
    public void remapPreviousAlpha(FMLMissingMappingsEvent event) {
        for (FMLMissingMappingsEvent.MissingMapping mapping : event.get()) {
            Block target;
            if ((ID + ":ultimate_flux_plug").equals(mapping.name)) target = ULTIMATE_PLUGS[0];
            else if ((ID + ":ultimate_flux_point").equals(mapping.name)) target = ULTIMATE_POINTS[0];
            else continue;
            if (mapping.type == GameRegistry.Type.BLOCK) mapping.remap(target);
            else mapping.remap(Item.func_150898_a(target));
        }
    }

    /**
     * Gives the block a name with the mod ID prefix through func_149663_c and registers it with
     * ItemFluxConnector as its item; plug tier 3, for example, becomes ultimate_flux_plug_3 named
     * fluxnetworks_ultimate_addon.ultimate_flux_plug_3.
     */
    private static Block registerBlock(String name, Block block) {
        block.func_149663_c(ID + "." + name);
        GameRegistry.registerBlock(block, ItemFluxConnector.class, name);
        return block;
    }

    /**
     * Both name builders validate first, so plugRegistryName(11) or pointRegistryName(-1) throws
     * IllegalArgumentException instead of returning a name no block was registered under.
     */
    public static String plugRegistryName(int tier) { validateTier(tier); return "ultimate_flux_plug_" + tier; }
    public static String pointRegistryName(int tier) { validateTier(tier); return "ultimate_flux_point_" + tier; }
    private static void validateTier(int tier) { if (tier < 0 || tier > MAX_DEVICE_TIER) throw new IllegalArgumentException("tier"); }
}
