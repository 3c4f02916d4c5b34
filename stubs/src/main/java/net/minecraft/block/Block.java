// Stand-in for Minecraft's Block: names, tab, bounds and the hooks the world calls.
package net.minecraft.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.material.Material;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.world.World;

public class Block {
    private final Material material;
    private CreativeTabs creativeTab;

    protected Block(Material material) {
        this.material = material;
    }

    /**
     * Name, texture, hardness and resistance are dropped by this stub; Minecraft's setters store
     * them.
     */
    public Block func_149663_c(String name) { return this; }
    public Block func_149658_d(String texture) { return this; }
    public Block func_149711_c(float hardness) { return this; }
    public Block func_149752_b(float resistance) { return this; }
    public Block func_149647_a(CreativeTabs tab) { creativeTab = tab; return this; }
    public CreativeTabs func_149708_J() { return creativeTab; }
    public final void func_149676_a(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {}

    /**
     * Always false and null here; Forge answers from ITileEntityProvider when the block implements
     * it.
     */
    public boolean hasTileEntity(int metadata) { return false; }
    public TileEntity createTileEntity(World world, int metadata) { return null; }

    public void func_149689_a(World world, int x, int y, int z, EntityLivingBase placer, ItemStack stack) {}

    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX, float hitY, float hitZ) {
        return false;
    }

    public boolean removedByPlayer(World world, EntityPlayer player, int x, int y, int z, boolean willHarvest) {
        world.func_147468_f(x, y, z);
        return true;
    }

    /** Harvest: what getDrops gives falls into the world. */
    public void func_149636_a(World world, EntityPlayer player, int x, int y, int z, int metadata) {
        world.dropped.addAll(getDrops(world, x, y, z, metadata, 0));
    }

    /**
     * Always one item of this block, with metadata and fortune ignored; Minecraft asks
     * quantityDropped, getItemDropped and damageDropped.
     */
    public ArrayList<ItemStack> getDrops(World world, int x, int y, int z, int metadata, int fortune) {
        ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
        drops.add(new ItemStack(Item.func_150898_a(this)));
        return drops;
    }

    public ItemStack getPickBlock(MovingObjectPosition target, World world, int x, int y, int z, EntityPlayer player) {
        return new ItemStack(Item.func_150898_a(this));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void func_149666_a(Item item, CreativeTabs tab, List list) {
        list.add(new ItemStack(item));
    }
}
