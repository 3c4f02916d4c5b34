/*
 * Defines the Test Engine block. Its item form carries an authorized flag in the stack's tag. The
 * flag is copied into the TestEngineTile when the block is placed, and written back into the
 * dropped or picked stack, so it survives breaking and placing again. Clicking with an empty hand
 * opens the GUI under TestEnginePackets.GUI_ID, but only for players the tile's canAccess accepts.
 * removedByPlayer and func_149636_a work as a pair to delay removing the block, so the tile is
 * still there while drops are worked out.
 */
package dev.yhh.fluxnetworksultimateaddon;

import com.ycj0614.fluxnetworks.common.CommonProxy;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.StatCollector;
import net.minecraft.world.World;

public final class TestEngineBlock extends Block {

    /**
     * Boolean tag key that stack writes and isAuthorized reads, so both must use the same key.
     */
    static final String AUTHORIZED_ITEM = "test_engine_authorized";

    TestEngineBlock() {
        super(Material.field_151573_f);
        func_149663_c("fluxnetworks_ultimate_addon.test_engine");
        func_149658_d("fluxnetworks:fluxblock");
        func_149711_c(0.3F);
        func_149752_b(1_000_000f);
        func_149647_a(CommonProxy.creativeTabs);
    }

    /**
     * A null stack or a stack without a tag counts as unauthorized. The two checks run first, so
     * func_77978_p is read only when a tag exists.
     */
    static boolean isAuthorized(ItemStack stack) {
        return stack != null && stack.func_77942_o() && stack.func_77978_p().func_74767_n(AUTHORIZED_ITEM);
    }

    /**
     * Builds one stack of the item. Only an authorized stack gets a tag, so an unauthorized stack
     * carries no tag and isAuthorized reads false for it.
     */
    static ItemStack stack(Item item, boolean authorized) {
        ItemStack stack = new ItemStack(item);
        if (authorized) {
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74757_a(AUTHORIZED_ITEM, true);
            stack.func_77982_d(tag);
        }
        return stack;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_149666_a(Item item, CreativeTabs tab, List result) {
        // The list gets only the authorized variant of the block.
        result.add(stack(item, true));
    }

    @Override
    public boolean hasTileEntity(int metadata) {
        return true;
    }

    @Override
    public TileEntity createTileEntity(World world, int metadata) {
        return new TestEngineTile();
    }

    @Override
    public void func_149689_a(World world, int x, int y, int z, EntityLivingBase placer, ItemStack stack) {
        // The flag is copied only while world.field_72995_K is clear; otherwise placing changes
        // nothing.
        if (world.field_72995_K) {
            return;
        }
        TileEntity tile = world.func_147438_o(x, y, z);
        // A placed stack without the flag makes the tile unauthorized, so the tile follows the
        // stack that was placed.
        if (tile instanceof TestEngineTile) {
            ((TestEngineTile)tile).setAuthorized(isAuthorized(stack));
        }
    }

    @Override
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX,
                                 float hitY, float hitZ) {
        // Returning false while any item is held leaves the click to the held item.
        if (player.func_70694_bm() != null) {
            return false;
        }
        // With world.field_72995_K set, it reports the click as handled without looking at the
        // tile or access.
        if (world.field_72995_K) {
            return true;
        }
        TileEntity tile = world.func_147438_o(x, y, z);
        if (!(tile instanceof TestEngineTile)) {
            return false;
        }
        // A player refused by canAccess still gets true, so the click is used up without opening
        // the GUI.
        if (((TestEngineTile)tile).canAccess(player)) {
            player.openGui(FluxNetworksUltimateAddon.instance, TestEnginePackets.GUI_ID, world, x, y, z);
        }
        return true;
    }

    @Override
    public boolean removedByPlayer(World world, EntityPlayer player, int x, int y, int z, boolean willHarvest) {
        // When willHarvest is true, it returns true without calling super, so the block and its
        // tile stay in place until func_149636_a. Otherwise super runs with willHarvest false.
        return willHarvest || super.removedByPlayer(world, player, x, y, z, false);
    }

    @Override
    public void func_149636_a(World world, EntityPlayer player, int x, int y, int z, int metadata) {
        super.func_149636_a(world, player, x, y, z, metadata);
        // Removes the block only after super has run. This finishes the removal that
        // removedByPlayer held back, so the tile can still be read while drops are built.
        world.func_147468_f(x, y, z);
    }

    @Override
    public ArrayList<ItemStack> getDrops(World world, int x, int y, int z, int metadata, int fortune) {
        ArrayList<ItemStack> drops = new ArrayList<>();
        TileEntity tile = world.func_147438_o(x, y, z);
        // Always one stack whose flag mirrors the tile's; a missing or foreign tile gives an
        // unauthorized stack.
        drops.add(stack(Item.func_150898_a(this),
                tile instanceof TestEngineTile && ((TestEngineTile)tile).isAuthorized()));
        return drops;
    }

    @Override
    public ItemStack getPickBlock(MovingObjectPosition target, World world, int x, int y, int z, EntityPlayer player) {
        TileEntity tile = world.func_147438_o(x, y, z);
        // Same rule as getDrops, so pick-block copies the authorized state of the placed engine.
        return stack(Item.func_150898_a(this), tile instanceof TestEngineTile && ((TestEngineTile)tile).isAuthorized());
    }

    /**
     * Item form of the block. The first tooltip line is green with the authorized key for flagged
     * stacks, and red with the unauthorized key otherwise. A gray usage line follows.
     */
    public static final class EngineItem extends ItemBlock {
        public EngineItem(Block block) {
            super(block);
        }

        @Override
        @SideOnly(Side.CLIENT)
        public void func_77624_a(ItemStack stack, EntityPlayer player, List tooltip, boolean advanced) {
            boolean authorized = isAuthorized(stack);
            tooltip.add((authorized ? EnumChatFormatting.GREEN : EnumChatFormatting.RED) + StatCollector.func_74838_a(
                    "tooltip.fluxnetworks.test_engine." + (authorized ? "authorized" : "unauthorized")));
            tooltip.add(EnumChatFormatting.GRAY +
                    StatCollector.func_74838_a("tooltip.fluxnetworks.test_engine.usage"));
        }
    }
}
