/*
 * Provides a small flux point variant whose tile, Port, stores no energy itself: it joins a flux
 * network as storage and forwards every deposit, withdrawal and balance query to
 * PersonalNetworkData under the connection owner's UUID. A Port touches that data only on the
 * server and only when it has a real owner; otherwise it reports zero. The block adds a shortcut
 * that shows the owner the shared balance. The state index given at construction is copied into
 * each Port and saved with the Port's NBT.
 */
package dev.yhh.fluxnetworksultimateaddon;

import com.ycj0614.fluxnetworks.api.network.ConnectionType;
import com.ycj0614.fluxnetworks.api.network.ITransferHandler;
import com.ycj0614.fluxnetworks.api.tiles.IFluxStorage;
import com.ycj0614.fluxnetworks.api.utils.NBTType;
import com.ycj0614.fluxnetworks.common.block.BlockFluxPoint;
import com.ycj0614.fluxnetworks.common.core.FluxUtils;
import com.ycj0614.fluxnetworks.common.tileentity.TileFluxConnector;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

import sonar.fluxnetworks.api.energy.IFNEnergyStorage;

public final class PersonalNetworkInterface extends BlockFluxPoint {
    /**
     * Index 0 to 8 chosen at registration; non-zero states pass null to func_149647_a, and each
     * new Port is created with this value.
     */
    private final int state;

    PersonalNetworkInterface(int state) {
        this.state = state;
        // A centred cube that spans 0.34375 to 0.65625 on every axis, 0.3125 wide.
        func_149676_a(0.34375F, 0.34375F, 0.34375F, 0.65625F, 0.65625F, 0.65625F);
        setModelTexture(0, "flux_point_on");
        if (state != 0) func_149647_a(null);
    }

    @Override public TileEntity createTileEntity(World world, int meta) { return new Port(state); }
    public boolean rendersConnectionArms() { return false; }

    /**
     * When both player checks pass, the client returns true at once. On the server an owner gets
     * the balance, as a PersonalNetworkBalance packet for an EntityPlayerMP or otherwise as a chat
     * line such as 1200 FE. All other cases, including a non-owner, fall through to the flux
     * point's own handling.
     */
    @Override public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player,
                                           int side, float hitX, float hitY, float hitZ) {
        if (player.func_70093_af() && player.func_70694_bm() == null) {
            if (world.field_72995_K) return true;
            TileEntity tile = world.func_147438_o(x, y, z);
            if (tile instanceof Port && ((Port) tile).canAccess(player)) {
                long balance = ((Port) tile).getEnergyStoredL();
                if (player instanceof EntityPlayerMP) PersonalNetworkBalance.send((EntityPlayerMP) player, balance);
                else player.func_145747_a(new ChatComponentText(balance + " FE"));
                return true;
            }
        }
        return super.func_149727_a(world, x, y, z, player, side, hitX, hitY, hitZ);
    }

    public static final class Port extends TileFluxConnector implements IFluxStorage, IFNEnergyStorage {
        private final ITransferHandler handler = new Transfer();
        private int state;

        /**
         * The no-argument form leaves state at 0 until readCustomNBT sets it.
         */
        public Port() {}
        Port(int state) { this.state = state; }

        @Override public ConnectionType getConnectionType() { return ConnectionType.STORAGE; }
        @Override public ITransferHandler getTransferHandler() { return handler; }
        public long getMaxTransferLimit() { return Long.MAX_VALUE; }
        public int getMaxInputTier() { return 14; }
        public int getOutputTier() { return 14; }
        public long getOutputAmperage() { return 1; }
        /**
         * Surge mode gives -10000. Otherwise the result is priority minus one million, computed in
         * long and clamped to the int range and to at most -10000: priority 0 gives -1000000, and
         * priority 2000000 gives -10000.
         */
        @Override public int getLogicPriority() {
            return surgeMode ? -10000 : (int) Math.max(Integer.MIN_VALUE, Math.min(priority - 1_000_000L, -10000L));
        }
        /**
         * Only the connection owner passes; a null or UUID_DEFAULT owner keeps everyone out.
         */
        @Override public boolean canAccess(EntityPlayer player) {
            UUID owner = getConnectionOwner();
            return owner != null && !FluxUtils.UUID_DEFAULT.equals(owner) && owner.equals(player.func_146103_bH().getId());
        }
        @Override public boolean canReceive() { return true; }
        @Override public boolean canExtract() { return true; }
        @Override public long getMaxEnergyStoredL() { return Long.MAX_VALUE; }

        /**
         * A simulated call returns min(maxReceive, limit) without loading the saved data. A real
         * call creates the data if needed and deposits through receive, which applies the same
         * cap.
         */
        @Override public long receiveEnergyL(long maxReceive, boolean simulate) {
            long limit = getLogicLimit();
            if (maxReceive <= 0 || limit <= 0 || !hasServerOwner()) return 0;
            if (simulate) return Math.min(maxReceive, limit);
            PersonalNetworkData data = PersonalNetworkData.get(true);
            return data == null ? 0 : data.receive(getConnectionOwner(), maxReceive, limit, false);
        }

        /**
         * simulate is passed through, so a trial withdrawal also reads the real balance; when no
         * saved data exists yet there is nothing to take and 0 comes back.
         */
        @Override public long extractEnergyL(long maxExtract, boolean simulate) {
            if (maxExtract <= 0 || !hasServerOwner()) return 0;
            PersonalNetworkData data = PersonalNetworkData.get(false);
            return data == null ? 0 : data.extract(getConnectionOwner(), maxExtract, getLogicLimit(), simulate);
        }

        @Override public long getEnergyStoredL() {
            if (!hasServerOwner()) return 0;
            PersonalNetworkData data = PersonalNetworkData.get(false);
            return data == null ? 0 : data.getLongBalance(getConnectionOwner());
        }

        /**
         * Requires a world whose field_72995_K flag is false, func_145837_r returning false, and
         * an owner that is neither null nor UUID_DEFAULT; without all of these every energy method
         * returns 0.
         */
        private boolean hasServerOwner() {
            UUID owner = getConnectionOwner();
            return field_145850_b != null && !field_145850_b.field_72995_K && !func_145837_r()
                    && owner != null && !FluxUtils.UUID_DEFAULT.equals(owner);
        }

        /**
         * Routes the network's buffer calls straight to the Port's energy methods, so the buffer
         * is the shared balance; requests and changes report 0, and supplier pulls take nothing.
         */
        private final class Transfer implements ITransferHandler {
            public void onCycleStart() {}
            public void onCycleEnd() {}
            public long getBuffer() { return Port.this.getEnergyStoredL(); }
            @Override public long getRequest() { return 0; }
            @Override public long getChange() { return 0; }
            @Override public void addToBuffer(long amount) { Port.this.receiveEnergyL(amount, false); }
            @Override public long removeFromBuffer(long amount) { return Port.this.extractEnergyL(amount, false); }
            public long receiveFromSupplier(long limit, ForgeDirection side, boolean simulate) { return 0; }
            public void updateTransfers(ForgeDirection... excluded) {}
            public void reset() {}
            /**
             * Only ALL_SAVE writes carry the state, under personal_state; other NBT types leave it
             * out.
             */
            public void writeCustomNBT(NBTTagCompound tag, NBTType type) {
                if (type == NBTType.ALL_SAVE) tag.func_74768_a("personal_state", Port.this.state);
            }
            public void readCustomNBT(NBTTagCompound tag, NBTType type) {
                if (type == NBTType.ALL_SAVE) Port.this.state = tag.func_74762_e("personal_state");
            }
        }
    }
}
