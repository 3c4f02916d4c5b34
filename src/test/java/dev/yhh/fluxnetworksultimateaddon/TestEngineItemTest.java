/*
 * Checks the engine item's authorized flag. The stack listed in the creative tab is authorized,
 * and the flag and its tooltip survive placing, picking and breaking. A stack built without the
 * flag has no tag at all and stays unauthorized both as a block and as a drop.
 */
package dev.yhh.fluxnetworksultimateaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ycj0614.fluxnetworks.common.CommonProxy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.WorldServer;

import org.junit.jupiter.api.Test;

class TestEngineItemTest {
    /**
     * Collects the item's tooltip lines with a null player; the first line states the
     * authorization.
     */
    private static List<String> tooltip(ItemStack stack) {
        List<String> lines = new ArrayList<String>();
        stack.func_77973_b().func_77624_a(stack, null, lines, false);
        return lines;
    }

    /**
     * Finds the engine among the creative tab's listed stacks, or returns null if it is not
     * listed.
     */
    private static ItemStack listedEngine() {
        List<ItemStack> listed = new ArrayList<ItemStack>();
        CommonProxy.creativeTabs.func_78018_a(listed);
        Item engine = Item.func_150898_a(FluxNetworksUltimateAddon.TEST_ENGINE);
        for (ItemStack stack : listed) if (stack.func_77973_b() == engine) return stack;
        return null;
    }

    @Test
    void authorizedEngineKeepsItsFlagWhenPlacedPickedAndBroken() {
        WorldServer world = TestGame.world();
        EntityPlayerMP player = TestGame.player(world, "builder");
        ItemStack stack = listedEngine();
        assertTrue(TestEngineBlock.isAuthorized(stack));
        assertEquals("\u00a7aAuthorized: gives energy", tooltip(stack).get(0));

        world.placeBlock(player, 2, 64, 0, stack);
        assertTrue(((TestEngineTile) world.func_147438_o(2, 64, 0)).isAuthorized());
        assertTrue(TestEngineBlock.isAuthorized(world.pickBlock(player, 2, 64, 0)));
        List<ItemStack> drops = world.breakBlock(player, 2, 64, 0);
        assertEquals(1, drops.size());
        assertTrue(TestEngineBlock.isAuthorized(drops.get(0)));
        // Breaking leaves neither block nor tile behind.
        assertNull(world.getBlock(2, 64, 0));
        assertNull(world.func_147438_o(2, 64, 0));
    }

    @Test
    void tagslessEngineIsUnauthorizedEverywhere() {
        WorldServer world = TestGame.world();
        EntityPlayerMP player = TestGame.player(world, "builder");
        // stack(item, false) builds an unauthorized stack that has no tag.
        ItemStack stack = TestEngineBlock.stack(Item.func_150898_a(FluxNetworksUltimateAddon.TEST_ENGINE), false);
        assertFalse(stack.func_77942_o());
        assertEquals("\u00a7cUnauthorized: gives no energy", tooltip(stack).get(0));
        // A null stack counts as unauthorized.
        assertFalse(TestEngineBlock.isAuthorized(null));

        world.placeBlock(player, 2, 64, 0, stack);
        assertFalse(((TestEngineTile) world.func_147438_o(2, 64, 0)).isAuthorized());
        // The drop of an unauthorized engine has no tag either.
        assertFalse(world.breakBlock(player, 2, 64, 0).get(0).func_77942_o());
    }
}
