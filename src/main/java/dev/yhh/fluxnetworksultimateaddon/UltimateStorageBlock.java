/*
 * Defines the ultimate flux storage block, whose tiles are UltimateDevice.Storage, and carries its
 * data through the item form. When a player places it, it joins the network id stored in the
 * item's FluxData only if that network is valid and grants the player access. readDataFromStack
 * additionally restores the limit.
 */
package dev.yhh.fluxnetworksultimateaddon;

import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.common.block.BlockFluxStorage;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkCache;
import com.ycj0614.fluxnetworks.common.tileentity.TileFluxCore;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;
import net.minecraftforge.common.util.Constants;

final class UltimateStorageBlock extends BlockFluxStorage {
    UltimateStorageBlock() { super("ultimate_flux_storage", 3); }
    @Override public TileEntity createTileEntity(World world, int metadata) { return new UltimateDevice.Storage(); }

    @Override public void func_149689_a(World world, int x, int y, int z, EntityLivingBase placer, ItemStack stack) {
        super.func_149689_a(world, x, y, z, placer, stack);
        // Skips placement handling when the world's field_72995_K flag is set, for a non-player
        // placer, or for a stack without tag data.
        if (world.field_72995_K || !(placer instanceof EntityPlayer) || stack == null || !stack.func_77942_o()) return;
        // A missing FluxData or networkID reads as zero and leaves the tile without a network.
        int id = stack.func_77978_p().func_74775_l("FluxData").func_74762_e("networkID");
        if (id <= 0) return;
        TileEntity tile = world.func_147438_o(x, y, z);
        if (!(tile instanceof UltimateDevice.Storage)) return;
        IFluxNetwork network = FluxNetworkCache.instance.getNetwork(id);
        // Joining requires a valid network that grants the placer member access; otherwise the
        // tile keeps whatever the base placement set.
        if (!network.isInvalid() && network.getMemberPermission((EntityPlayer)placer).canAccess()) {
            ((UltimateDevice.Storage)tile).networkID = id;
            tile.func_70296_d();
        }
    }

    @Override protected void readDataFromStack(ItemStack stack, TileFluxCore tile) {
        super.readDataFromStack(stack, tile);
        // Runs after super, so a limit read here replaces the one the base class set.
        if(stack==null||!stack.func_77942_o())return;NBTTagCompound data=stack.func_77978_p().func_74775_l("FluxData");
        // Any numeric tag matches. A negative limit is clamped to zero.
        if(data.func_150297_b("limit",Constants.NBT.TAG_ANY_NUMERIC))tile.limit=Math.max(0,data.func_74763_f("limit"));
    }

    /* Stores the network id and the full long energy value in the item's FluxData. */
    @Override protected void writeDataToStack(ItemStack stack, TileFluxCore tile) {
        super.writeDataToStack(stack, tile);
        // Only UltimateDevice.Storage tiles get the extra keys; energy is written as a long from
        // getEnergyStoredL.
        if(!(tile instanceof UltimateDevice.Storage))return;NBTTagCompound data=stack.func_77978_p().func_74775_l("FluxData");data.func_74768_a("networkID",tile.getNetworkID());data.func_74772_a("energy",((UltimateDevice.Storage)tile).getEnergyStoredL());
    }
}
