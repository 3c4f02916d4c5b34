// Stand-in for the host energy mod's connector block: owner on placing, its screen on a click.
package com.ycj0614.fluxnetworks.common.block;

import com.ycj0614.fluxnetworks.FluxNetworks;
import com.ycj0614.fluxnetworks.common.CommonProxy;
import com.ycj0614.fluxnetworks.common.tileentity.TileFluxCore;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public class BlockFluxCore extends Block {
    public BlockFluxCore() {
        super(Material.field_151573_f);
        func_149647_a(CommonProxy.creativeTabs);
    }

    @Override
    public boolean hasTileEntity(int metadata) {
        return true;
    }

    @Override
    public void func_149689_a(World world, int x, int y, int z, EntityLivingBase placer, ItemStack stack) {
        TileEntity tile = world.func_147438_o(x, y, z);
        if (!world.field_72995_K && tile instanceof TileFluxCore && placer instanceof EntityPlayer) {
            ((TileFluxCore) tile).setConnectionOwner(((EntityPlayer) placer).func_146103_bH().getId());
        }
    }

    @Override
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX, float hitY, float hitZ) {
        if (world.field_72995_K) return true;
        TileEntity tile = world.func_147438_o(x, y, z);
        if (!(tile instanceof TileFluxCore)) return false;
        if (((TileFluxCore) tile).canAccess(player)) player.openGui(FluxNetworks.instance, 0, world, x, y, z);
        return true;
    }
}
