package dev.yhh.fluxnetworksultimateaddon;

import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.relauncher.Side;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;

/** Loads the mod once, client side with RF and IC2 present, as the integrated game does. */
final class TestGame {
    private static boolean loaded;

    private TestGame() {}

    static synchronized void load() {
        if (loaded) return;
        Loader.setModPresent("CoFHCore", true);
        Loader.setModPresent("IC2", true);
        try {
            Loader.load(FluxNetworksUltimateAddon.class, Side.CLIENT);
        } catch (ReflectiveOperationException failure) {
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
        EntityPlayerMP player = new EntityPlayerMP(world, new GameProfile(
                UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        player.setPosition(0.5, 64, 0.5);
        return player;
    }
}
