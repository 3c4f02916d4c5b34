/*
 * Checks the addon's crafting recipes through the game's crafting manager. Nine tier-3 storages
 * merge into one ultimate storage whose exact energy is their sum, and three shapeless recipes
 * turn an ultimate storage plus other items into tier-0 devices. The helpers build a 3 x 3 grid
 * and the storage stacks with flux data.
 */
package dev.yhh.fluxnetworksultimateaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ycj0614.fluxnetworks.common.registry.RegistryBlocks;

import net.minecraft.init.Blocks;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.energy.BigNumber;

class CraftingTest {
    @BeforeAll
    static void load() {
        TestGame.load();
    }

    /**
     * Fills slots 0 upward in argument order; fewer than nine arguments leave the rest empty, and
     * null entries stay empty. A grid that matches no recipe gives null.
     */
    private static ItemStack craft(ItemStack... slots) {
        InventoryCrafting grid = new InventoryCrafting(null, 3, 3);
        for (int slot = 0; slot < slots.length; slot++) grid.func_70299_a(slot, slots[slot]);
        return CraftingManager.func_77594_a().func_82787_a(grid, null);
    }

    /**
     * Every stack gets network 4 and limit 5000, so only energy and name tell the nine apart.
     */
    private static ItemStack storage3(long energy, String name) {
        ItemStack stack = new ItemStack(RegistryBlocks.FLUX_STORAGE_3);
        NBTTagCompound data = new NBTTagCompound();
        data.func_74772_a("energy", energy);
        data.func_74768_a("networkID", 4);
        data.func_74778_a("customName", name);
        data.func_74772_a("limit", 5000L);
        stack.func_77983_a("FluxData", data);
        return stack;
    }

    @Test
    void nineStoragesMakeOneCarryingTheirSumAndTheFirstSettings() {
        ItemStack[] grid = new ItemStack[9];
        // Slot energies run from Long.MAX_VALUE down to Long.MAX_VALUE - 8, so their sum is nine
        // times the maximum less 36, far beyond a long.
        for (int slot = 0; slot < 9; slot++) grid[slot] = storage3(Long.MAX_VALUE - slot, "storage " + slot);
        ItemStack result = craft(grid);
        assertSame(Item.func_150898_a(FluxNetworksUltimateAddon.ULTIMATE_STORAGE), result.func_77973_b());
        NBTTagCompound data = result.func_77978_p().func_74775_l("FluxData");
        BigNumber sum = BigNumber.valueOf(0L);
        // The expected sum is built exactly by adding each slot's long to a BigNumber, then
        // compared with the value saved under ultimateEnergy.
        for (int slot = 0; slot < 9; slot++) sum.addEnergy(Long.MAX_VALUE - slot);
        assertEquals(0, sum.compareTo(BigNumber.fromTag(data.func_74775_l("ultimateEnergy"))));
        // The long field holds Long.MAX_VALUE, which is both slot 0's energy and the largest long.
        assertEquals(Long.MAX_VALUE, data.func_74763_f("energy"));
        assertEquals("storage 0", data.func_74779_i("customName"));
        assertEquals(4, data.func_74762_e("networkID"));
        assertEquals(5000L, data.func_74763_f("limit"));
        // The result's tags are copies, not the ingredient's own.
        grid[0].func_77978_p().func_74775_l("FluxData").func_74778_a("customName", "renamed");
        assertEquals("storage 0", data.func_74779_i("customName"));
    }

    @Test
    void storagesWithoutEnergyDataGiveThePlainResultAndEightGiveNothing() {
        ItemStack[] grid = new ItemStack[9];
        for (int slot = 0; slot < 9; slot++) grid[slot] = new ItemStack(RegistryBlocks.FLUX_STORAGE_3);
        assertFalse(craft(grid).func_77942_o());
        // Emptying one slot leaves eight storages, which no recipe accepts.
        grid[8] = null;
        assertNull(craft(grid));
    }

    @Test
    void shapelessRecipesMakeTierZeroDevicesFromAnySlots() {
        ItemStack storage = new ItemStack(FluxNetworksUltimateAddon.ULTIMATE_STORAGE);
        // The ingredients sit in slots 1, 3 and 8 and still match, since the recipe is shapeless.
        assertSame(Item.func_150898_a(FluxNetworksUltimateAddon.PERSONAL_INTERFACES[0]), craft(
                null, new ItemStack(Blocks.field_150477_bB), null, storage, null, null, null, null,
                new ItemStack(RegistryBlocks.FLUX_CONTROLLER)).func_77973_b());
        assertSame(Item.func_150898_a(FluxNetworksUltimateAddon.ULTIMATE_PLUGS[0]), craft(
                new ItemStack(net.minecraft.init.Items.field_151156_bN), storage, new ItemStack(RegistryBlocks.FLUX_PLUG)).func_77973_b());
        assertSame(Item.func_150898_a(FluxNetworksUltimateAddon.ULTIMATE_POINTS[0]), craft(
                new ItemStack(RegistryBlocks.FLUX_POINT), new ItemStack(net.minecraft.init.Items.field_151156_bN), storage).func_77973_b());
        // A point and a storage without the third ingredient match nothing.
        assertNull(craft(new ItemStack(RegistryBlocks.FLUX_POINT), storage));
    }
}
