// Stand-in for Minecraft's World: blocks, metadata and tiles by position, saved data, players,
// the world clock, and the calls a player's actions make (place, click, break, pick).
package net.minecraft.world;

import com.ycj0614.fluxnetworks.common.connection.FluxNetworkCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.world.storage.MapStorage;

public abstract class World {
    public boolean field_72995_K;
    public final WorldProvider field_73011_w = new WorldProvider();
    public MapStorage field_72988_C = new MapStorage();
    /** Server players in this world. */
    public final List<EntityPlayerMP> players = new ArrayList<EntityPlayerMP>();
    /** Item stacks that fell into the world. */
    public final List<ItemStack> dropped = new ArrayList<ItemStack>();
    private final Map<Long, Block> blocks = new HashMap<Long, Block>();
    private final Map<Long, Integer> metadata = new HashMap<Long, Integer>();
    private final Map<Long, TileEntity> tiles = new LinkedHashMap<Long, TileEntity>();
    private long totalTime;

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    /**
     * Any x and z count here; Minecraft also requires the chunk there to be loaded.
     */
    public boolean func_72899_e(int x, int y, int z) { return y >= 0 && y < 256; }
    public TileEntity func_147438_o(int x, int y, int z) { return tiles.get(key(x, y, z)); }
    public long func_82737_E() { return totalTime; }
    /**
     * Does nothing here; Minecraft marks the chunk modified so it gets saved.
     */
    public void func_147476_b(int x, int y, int z, TileEntity tile) {}
    /**
     * An empty position gives null here, where Minecraft returns the air block.
     */
    public Block getBlock(int x, int y, int z) { return blocks.get(key(x, y, z)); }

    public void func_147455_a(int x, int y, int z, TileEntity tile) {
        TileEntity old = tiles.remove(key(x, y, z));
        if (old != null && old != tile) old.func_145843_s();
        tile.func_145834_a(this);
        tile.field_145851_c = x;
        tile.field_145848_d = y;
        tile.field_145849_e = z;
        tile.func_145829_t();
        tiles.put(key(x, y, z), tile);
    }

    public void setBlock(int x, int y, int z, Block block, int meta) {
        // Unlike Minecraft, no breakBlock or onBlockAdded hook runs and no neighbour is notified.
        func_147468_f(x, y, z);
        blocks.put(key(x, y, z), block);
        metadata.put(key(x, y, z), meta);
        if (block.hasTileEntity(meta)) {
            TileEntity tile = block.createTileEntity(this, meta);
            if (tile != null) func_147455_a(x, y, z, tile);
        }
    }

    public void func_147468_f(int x, int y, int z) {
        blocks.remove(key(x, y, z));
        metadata.remove(key(x, y, z));
        TileEntity tile = tiles.remove(key(x, y, z));
        if (tile != null) tile.func_145843_s();
    }

    /** A player placing the block of a stack: the block and its tile, then the placed hook. */
    public void placeBlock(EntityPlayer player, int x, int y, int z, ItemStack stack) {
        Block block = ((ItemBlock) stack.func_77973_b()).field_150939_a;
        // Stack damage becomes metadata as is; Minecraft first passes it through getMetadata and
        // onBlockPlaced.
        setBlock(x, y, z, block, stack.func_77960_j());
        block.func_149689_a(this, x, y, z, player, stack);
    }

    /** A player's right-click on a block; true when the block handled it. */
    public boolean rightClick(EntityPlayer player, int x, int y, int z) {
        Block block = getBlock(x, y, z);
        return block != null && block.func_149727_a(this, x, y, z, player, 1, 0.5F, 0.5F, 0.5F);
    }

    /** A player breaking a block; returns what it dropped. */
    public List<ItemStack> breakBlock(EntityPlayer player, int x, int y, int z) {
        Block block = getBlock(x, y, z);
        int before = dropped.size();
        // This always harvests; Minecraft calls onBlockHarvested first and harvests only when the
        // player can.
        if (block != null && block.removedByPlayer(this, player, x, y, z, true)) {
            block.func_149636_a(this, player, x, y, z, metadata.get(key(x, y, z)) == null ? 0 : metadata.get(key(x, y, z)));
        }
        return new ArrayList<ItemStack>(dropped.subList(before, dropped.size()));
    }

    /** A player's pick-block on a block. */
    public ItemStack pickBlock(EntityPlayer player, int x, int y, int z) {
        Block block = getBlock(x, y, z);
        return block == null ? null : block.getPickBlock(new MovingObjectPosition(), this, x, y, z, player);
    }

    /**
     * One tick: the clock, every tile's update, every host energy network, then every open
     * container (closed first when its player may no longer use it).
     */
    public void tick() {
        totalTime++;
        for (TileEntity tile : new ArrayList<TileEntity>(tiles.values())) {
            if (!tile.func_145837_r()) tile.func_145845_h();
        }
        FluxNetworkCache.instance.tickNetworks();
        for (EntityPlayerMP player : new ArrayList<EntityPlayerMP>(players)) {
            Container open = player.field_71070_bA;
            if (open == null) continue;
            // Minecraft sends changes before checking use, then closes an unusable container.
            if (open.func_75145_c(player)) open.func_75142_b();
            else player.closeScreen();
        }
    }

    /** Saves every tile and the saved data, unloads them, and loads them again. */
    public void saveAndReload() {
        field_72988_C.save();
        field_72988_C.unload();
        List<NBTTagCompound> saves = new ArrayList<NBTTagCompound>();
        for (TileEntity tile : tiles.values()) {
            NBTTagCompound tag = new NBTTagCompound();
            tile.func_145841_b(tag);
            saves.add(tag);
            tile.func_76623_d();
        }
        tiles.clear();
        for (NBTTagCompound tag : saves) {
            TileEntity tile = TileEntity.func_145827_c(tag);
            if (tile != null) func_147455_a(tile.field_145851_c, tile.field_145848_d, tile.field_145849_e, tile);
        }
    }
}
