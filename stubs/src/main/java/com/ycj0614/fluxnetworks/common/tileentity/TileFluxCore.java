// Stand-in for the host energy mod's connector tile: settings, owner, network membership and
// the NBT it saves, sends and drops.
package com.ycj0614.fluxnetworks.common.tileentity;

import com.ycj0614.fluxnetworks.FluxConfig;
import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.api.network.INetworkConnector;
import com.ycj0614.fluxnetworks.api.tiles.IFluxConnector;
import com.ycj0614.fluxnetworks.api.utils.NBTType;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkCache;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkInvalid;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkServer;
import com.ycj0614.fluxnetworks.common.core.ContainerCore;
import com.ycj0614.fluxnetworks.common.core.FluxUtils;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.common.util.ForgeDirection;

public abstract class TileFluxCore extends TileEntity implements IFluxConnector, INetworkConnector {
    public int networkID = -1;
    public String customName = "";
    public int priority;
    public boolean surgeMode;
    public long limit = FluxConfig.defaultLimit;
    public boolean disableLimit;
    /** Set once the tile has joined the network its networkID names. */
    public boolean load;
    private UUID owner = FluxUtils.UUID_DEFAULT;
    private IFluxNetwork network = FluxNetworkInvalid.instance;

    @Override public IFluxNetwork getNetwork() { return network; }
    @Override public int getNetworkID() { return networkID; }
    @Override public long getTransferBuffer() { return getTransferHandler().getBuffer(); }
    @Override public int getLogicPriority() { return surgeMode ? Integer.MAX_VALUE : priority; }
    public long getMaxTransferLimit() { return Long.MAX_VALUE; }

    @Override
    public long getLogicLimit() {
        return disableLimit ? getMaxTransferLimit() : Math.min(limit, getMaxTransferLimit());
    }

    @Override
    public boolean isChunkLoaded() {
        return field_145850_b != null && !func_145837_r() && field_145850_b.func_72899_e(field_145851_c, field_145848_d, field_145849_e);
    }

    public UUID getConnectionOwner() { return owner; }
    public void setConnectionOwner(UUID owner) { this.owner = owner; }

    /** Without a network only the owner may use it; on one, the network's permission decides. */
    public boolean canAccess(EntityPlayer player) {
        return network.isInvalid() ? owner.equals(player.func_146103_bH().getId()) : network.getMemberPermission(player).canAccess();
    }

    public ContainerCore createFluxContainer(EntityPlayer player) {
        return new ContainerCore(player, this);
    }

    /** Joins the network networkID names, leaving any other first; on a network, hands energy on. */
    @Override
    public void func_145845_h() {
        if (field_145850_b == null || field_145850_b.field_72995_K) return;
        if (!load || network.getNetworkID() != networkID) {
            leaveNetwork();
            IFluxNetwork target = FluxNetworkCache.instance.getNetwork(networkID);
            if (target instanceof FluxNetworkServer) {
                ((FluxNetworkServer) target).addConnection(this);
                network = target;
            }
            load = true;
        }
        if (!network.isInvalid()) getTransferHandler().updateTransfers(ForgeDirection.VALID_DIRECTIONS);
    }

    private void leaveNetwork() {
        if (network instanceof FluxNetworkServer) ((FluxNetworkServer) network).removeConnection(this);
        network = FluxNetworkInvalid.instance;
        load = false;
    }

    @Override
    public void func_145843_s() {
        super.func_145843_s();
        leaveNetwork();
    }

    @Override
    public void func_76623_d() {
        leaveNetwork();
    }

    @Override
    public void func_145841_b(NBTTagCompound tag) {
        super.func_145841_b(tag);
        writeCustomNBT(tag, NBTType.ALL_SAVE);
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        readCustomNBT(tag, NBTType.ALL_SAVE);
    }

    public NBTTagCompound writeCustomNBT(NBTTagCompound tag, NBTType type) {
        tag.func_74768_a("networkID", networkID);
        tag.func_74778_a("customName", customName);
        tag.func_74768_a("priority", priority);
        tag.func_74757_a("surgeMode", surgeMode);
        tag.func_74772_a("limit", limit);
        tag.func_74757_a("disableLimit", disableLimit);
        if (type != NBTType.TILE_DROP) tag.func_74778_a("owner", owner.toString());
        getTransferHandler().writeCustomNBT(tag, type);
        return tag;
    }

    /** Keys the tag lacks leave their setting as it is. */
    public void readCustomNBT(NBTTagCompound tag, NBTType type) {
        if (tag.func_74764_b("networkID")) networkID = tag.func_74762_e("networkID");
        if (tag.func_74764_b("customName")) customName = tag.func_74779_i("customName");
        if (tag.func_74764_b("priority")) priority = tag.func_74762_e("priority");
        if (tag.func_74764_b("surgeMode")) surgeMode = tag.func_74767_n("surgeMode");
        if (tag.func_74764_b("limit")) limit = tag.func_74763_f("limit");
        if (tag.func_74764_b("disableLimit")) disableLimit = tag.func_74767_n("disableLimit");
        if (tag.func_150297_b("owner", 8)) owner = UUID.fromString(tag.func_74779_i("owner"));
        getTransferHandler().readCustomNBT(tag, type);
    }
}
