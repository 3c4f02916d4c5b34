/*
 * Test helpers that load the add-on once, then build worlds, players, networks and placed tiles
 * for the tests. A test calls world first, which loads the mod before any of its blocks or items
 * are touched. It then makes a player in that world, a network owned by that player's profile id,
 * and tiles placed by the player. Finally it advances the world with ticks so that placed
 * connectors act on their network id.
 */
package dev.yhh.fluxnetworksultimateaddon;

import com.mojang.authlib.GameProfile;

import com.ycj0614.fluxnetworks.api.network.SecurityType;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkCache;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkServer;
import com.ycj0614.fluxnetworks.common.tileentity.TileFluxCore;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.relauncher.Side;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.WorldServer;

/** Loads the mod once, client side with RF and IC2 present, as the integrated game does. */
final class TestGame {
    /**
     * Set only after Loader.load returns normally, so a load that throws leaves it false and the
     * next call tries again.
     */
    private static boolean loaded;

    private TestGame() {}

    /**
     * Synchronized so that two tests running in parallel cannot both see loaded as false and load
     * the mod twice.
     */
    static synchronized void load() {
        if (loaded) return;
        // Mod presence is set before Loader.load, so it is already in place while the mod class
        // loads.
        Loader.setModPresent("CoFHCore", true);
        Loader.setModPresent("IC2", true);
        try {
            Loader.load(FluxNetworksUltimateAddon.class, Side.CLIENT);
        } catch (ReflectiveOperationException failure) {
            // The reflective failure is rethrown unchecked, so callers need no throws clause, and
            // the flag stays false.
            throw new IllegalStateException(failure);
        }
        loaded = true;
    }

    /** A fresh dimension 0 with the mod loaded. */
    static WorldServer world() {
        load();
        return new WorldServer(0);
    }

    static EntityPlayerMP player(WorldServer world, String name) {
        // The UUID is name-based (type 3), so the same name always gives the same id and the same
        // network owner across calls.
        EntityPlayerMP player = new EntityPlayerMP(world, new GameProfile(
                UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        player.setPosition(0.5, 64, 0.5);
        return player;
    }

    static FluxNetworkServer network(EntityPlayerMP owner, SecurityType security, String password) {
        return FluxNetworkCache.instance.createNetwork(owner.func_146103_bH().getId(), "grid", 0x2CE0FF, security, password);
    }

    /** The player places the block; a connector is set to the network, which it joins next tick. */
    @SuppressWarnings("unchecked")
    static <T extends TileEntity> T place(EntityPlayerMP player, Block block, int x, int y, int z, FluxNetworkServer network) {
        player.field_70170_p.placeBlock(player, x, y, z, new ItemStack(block));
        TileEntity tile = player.field_70170_p.func_147438_o(x, y, z);
        // The tile is cast to TileFluxCore only when a network is given, so placing a tile of
        // another kind with a network throws ClassCastException; with null, networkID is left
        // untouched.
        if (network != null) ((TileFluxCore) tile).networkID = network.getNetworkID();
        // This cast is unchecked, so a wrong T fails at the caller's assignment rather than here.
        return (T) tile;
    }

    /** An authorized test engine placed by the player at 2, 64, 0. */
    static TestEngineTile placeAuthorizedEngine(EntityPlayerMP player) {
        player.field_70170_p.placeBlock(player, 2, 64, 0,
                TestEngineBlock.stack(Item.func_150898_a(FluxNetworksUltimateAddon.TEST_ENGINE), true));
        // If another kind of tile stands at 2, 64, 0 the cast throws; if there is no tile, null is
        // returned.
        return (TestEngineTile) player.field_70170_p.func_147438_o(2, 64, 0);
    }

    static void ticks(WorldServer world, int count) {
        // A count of zero or less runs no tick.
        for (int i = 0; i < count; i++) world.tick();
    }
}
