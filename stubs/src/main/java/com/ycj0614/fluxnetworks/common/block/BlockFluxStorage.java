// Stand-in for the host energy mod's storage block: its tile travels in the dropped item's
// FluxData and comes back when the item is placed.
package com.ycj0614.fluxnetworks.common.block;

import com.ycj0614.fluxnetworks.api.utils.NBTType;
import com.ycj0614.fluxnetworks.common.tileentity.TileFluxCore;

import java.util.ArrayList;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public class BlockFluxStorage extends BlockFluxCore {
    public BlockFluxStorage(String name, int tier) {
    }

    @Override
    public void func_149689_a(World world, int x, int y, int z, EntityLivingBase placer, ItemStack stack) {
        super.func_149689_a(world, x, y, z, placer, stack);
        TileEntity tile = world.func_147438_o(x, y, z);
        if (!world.field_72995_K && tile instanceof TileFluxCore) readDataFromStack(stack, (TileFluxCore) tile);
    }

    /** The block stays until it is harvested, so the drop can still read its tile. */
    @Override
    public boolean removedByPlayer(World world, EntityPlayer player, int x, int y, int z, boolean willHarvest) {
        return willHarvest || super.removedByPlayer(world, player, x, y, z, false);
    }

    @Override
    public void func_149636_a(World world, EntityPlayer player, int x, int y, int z, int metadata) {
        super.func_149636_a(world, player, x, y, z, metadata);
        world.func_147468_f(x, y, z);
    }

    @Override
    public ArrayList<ItemStack> getDrops(World world, int x, int y, int z, int metadata, int fortune) {
        ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
        ItemStack stack = new ItemStack(Item.func_150898_a(this));
        TileEntity tile = world.func_147438_o(x, y, z);
        if (tile instanceof TileFluxCore) writeDataToStack(stack, (TileFluxCore) tile);
        drops.add(stack);
        return drops;
    }

    protected void readDataFromStack(ItemStack stack, TileFluxCore tile) {
        if (stack != null && stack.func_77942_o() && stack.func_77978_p().func_150297_b("FluxData", 10)) {
            tile.readCustomNBT(stack.func_77978_p().func_74775_l("FluxData"), NBTType.TILE_DROP);
        }
    }

    protected void writeDataToStack(ItemStack stack, TileFluxCore tile) {
        stack.func_77983_a("FluxData", tile.writeCustomNBT(new NBTTagCompound(), NBTType.TILE_DROP));
    }
}
