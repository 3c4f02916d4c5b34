/*
 * Checks that an ultimate storage keeps a balance of 1.25 × 10^30, beyond a long, through save and
 * reload and through breaking into an item and placing again. It also checks what the dropped
 * item's tag carries. The network is password-protected and owned by owner, so a placement by
 * another player shows which data follows the item and which does not.
 */
package dev.yhh.fluxnetworksultimateaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ycj0614.fluxnetworks.api.network.SecurityType;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkServer;

import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.energy.BigNumber;

class StorageTest {
    private static final BigNumber HUGE = BigNumber.scientific("1.25", "30");
    private WorldServer world;
    private EntityPlayerMP owner;
    private FluxNetworkServer network;

    @BeforeEach
    void build() {
        world = TestGame.world();
        owner = TestGame.player(world, "owner");
        network = TestGame.network(owner, SecurityType.ENCRYPTED, "secret");
    }

    /**
     * Places an unlimited storage at the origin, fills it with HUGE and breaks it, expecting
     * exactly one drop.
     */
    private ItemStack filledStorageDrop() {
        UltimateDevice.Storage storage = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_STORAGE, 0, 64, 0, network);
        storage.disableLimit = true;
        world.tick();
        storage.receiveEnergy(HUGE, false);
        List<ItemStack> drops = world.breakBlock(owner, 0, 64, 0);
        assertEquals(1, drops.size());
        return drops.get(0);
    }

    @Test
    void storageKeepsItsExactBalanceThroughSaveBreakAndPlace() {
        UltimateDevice.Storage storage = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_STORAGE, 0, 64, 0, network);
        storage.disableLimit = true;
        world.tick();
        storage.receiveEnergy(HUGE, false);
        world.saveAndReload();
        // Reloading replaces the tile, so the storage is looked up again at the same spot.
        UltimateDevice.Storage loaded = (UltimateDevice.Storage) world.func_147438_o(0, 64, 0);
        world.tick();
        assertEquals(0, HUGE.compareTo(loaded.getEnergyStored()));
        assertTrue(loaded.isInNetwork(network));

        ItemStack drop = world.breakBlock(owner, 0, 64, 0).get(0);
        NBTTagCompound data = drop.func_77978_p().func_74775_l("FluxData");
        // The long energy key saturates at Long.MAX_VALUE, yet the placed storage below gets back
        // exactly HUGE, so the exact value is carried in the item besides that key.
        assertEquals(Long.MAX_VALUE, data.func_74763_f("energy"));
        assertEquals(network.getNetworkID(), data.func_74762_e("networkID"));
        assertTrue(data.func_74767_n("disableLimit"));

        // Placed by the owner, the storage rejoins the same protected network.
        world.placeBlock(owner, 3, 64, 0, drop);
        UltimateDevice.Storage placed = (UltimateDevice.Storage) world.func_147438_o(3, 64, 0);
        world.tick();
        assertEquals(0, HUGE.compareTo(placed.getEnergyStored()));
        assertTrue(placed.isInNetwork(network));
    }

    @Test
    void aStrangerPlacingTheStorageKeepsTheEnergyButNotTheNetwork() {
        ItemStack drop = filledStorageDrop();
        EntityPlayerMP stranger = TestGame.player(world, "stranger");
        world.placeBlock(stranger, 3, 64, 0, drop);
        UltimateDevice.Storage placed = (UltimateDevice.Storage) world.func_147438_o(3, 64, 0);
        world.tick();
        // A stranger's placement gets network id -1, while the balance stays exact.
        assertEquals(-1, placed.networkID);
        assertEquals(0, HUGE.compareTo(placed.getEnergyStored()));
    }

    @Test
    void aNegativeLimitOnTheItemIsClampedToZero() {
        ItemStack drop = filledStorageDrop();
        // Writes -40 into the item's limit key; placing the item must clamp it to 0.
        drop.func_77978_p().func_74775_l("FluxData").func_74772_a("limit", -40L);
        world.placeBlock(owner, 3, 64, 0, drop);
        assertEquals(0L, ((UltimateDevice.Storage) world.func_147438_o(3, 64, 0)).limit);
    }
}
