/*
 * Holds an arbitrarily large energy balance inside a flux connector tile and trades it with a flux
 * network and with neighbouring blocks through RF, IC2, GregTech, long-valued and BigNumber energy
 * interfaces. Plug, Point and Storage subclasses share one buffer and one set of per-tick budget
 * counters. Every entry point first checks the tile is live and calls prepareBudget, so the
 * inbound and outbound counters restart whenever the world tick changes. Points push their balance
 * outward at the end of each network cycle through the transfer handler. The externalTransfer flag
 * blocks re-entrant calls while a push or pull to a neighbour is in progress. NBT hooks persist
 * the level and balance, and a drop clears the network link.
 */
package dev.yhh.fluxnetworksultimateaddon;

import cofh.api.energy.IEnergyReceiver;

import com.ycj0614.fluxnetworks.FluxConfig;
import com.ycj0614.fluxnetworks.api.network.ConnectionType;
import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.api.network.ITransferHandler;
import com.ycj0614.fluxnetworks.api.tiles.IFluxConnector;
import com.ycj0614.fluxnetworks.api.utils.NBTType;
import com.ycj0614.fluxnetworks.common.connection.transfer.BasicTransferHandler;
import com.ycj0614.fluxnetworks.common.core.ContainerCore;
import com.ycj0614.fluxnetworks.common.core.GTEnergy;
import com.ycj0614.fluxnetworks.common.core.Ic2EnergyRemainder;
import com.ycj0614.fluxnetworks.common.core.Ic2Neighbors;
import com.ycj0614.fluxnetworks.common.core.LegacyRfPort;
import com.ycj0614.fluxnetworks.common.core.RfNeighbors;
import com.ycj0614.fluxnetworks.common.handler.TileEntityHandler;
import com.ycj0614.fluxnetworks.common.tileentity.TileFluxConnector;

import cpw.mods.fml.common.Optional;

import gregtech.api.interfaces.tileentity.IEnergyConnected;

import ic2.api.energy.tile.IEnergySink;
import ic2.api.energy.tile.IEnergySource;

import java.math.BigDecimal;
import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.common.util.ForgeDirection;

import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.api.energy.BigNumberEnergyBuffer;
import sonar.fluxnetworks.api.energy.IBigNumberEnergyStorage;
import sonar.fluxnetworks.api.energy.IFNEnergyStorage;

/**
 * Subclasses differ only in connection type and the external ports they add; the budget, buffer
 * and NBT logic lives here. Every transfer path records its moved amount through
 * UltimateNetworkTick so network statistics include external traffic.
 */
public abstract class UltimateDevice extends TileFluxConnector
        implements IBigNumberEnergyStorage, IFNEnergyStorage {
    /**
     * NBT key for the serialized buffer; package-private so other classes in this package can read
     * the same tag.
     */
    static final String BALANCE = "ultimateEnergy";
    private static final String DEVICE_LEVEL = "ultimateDeviceLevel";
    /**
     * Smallest unit the whole-EU paths test for before quoting any room.
     */
    private static final BigNumber ONE_EU = BigNumber.valueOf(1L);
    /**
     * Fixed at construction; selects which receive, extract and push paths are enabled.
     */
    private final ConnectionType type;
    /**
     * Kept within 0..MAX_DEVICE_TIER by setDeviceLevel, which throws outside that range.
     */
    private int deviceLevel;
    /**
     * Counter bumped on every buffer change and on NBT reload; readers compare values to detect
     * that the balance moved.
     */
    private long energyRevision;
    /**
     * Unbounded buffer whose change callback runs markEnergyChanged, so each accepted or removed
     * amount marks the tile as changed.
     */
    private final BigNumberEnergyBuffer energy = BigNumberEnergyBuffer.unbounded(this::markEnergyChanged);
    /**
     * Energy taken in during the current tick, added to in place and compared against
     * getLogicLimit when disableLimit is off.
     */
    private BigNumber inbound = BigNumber.valueOf(0L);
    /**
     * Energy sent out during the current tick; same limit as inbound.
     */
    private BigNumber outbound = BigNumber.valueOf(0L);
    /**
     * World tick the budgets were last reset for; starts at Long.MIN_VALUE so the first
     * prepareBudget always resets.
     */
    private long budgetTick = Long.MIN_VALUE;
    /**
     * GregTech amps already sent this tick, reset with the budgets, so the configured amperage
     * caps the whole tick, not each neighbour.
     */
    private long gtAmperageUsed;
    /**
     * Set while this tile is calling out to neighbours; entry points return zero meanwhile, so a
     * neighbour that calls back cannot move energy through a half-finished transfer.
     */
    private boolean externalTransfer;
    /**
     * Holds fractional RF between calls, as RF and EU amounts here convert at four to one.
     */
    private final LegacyRfPort rf = new LegacyRfPort();
    /**
     * Holds fractional IC2 EU between calls, since IC2 works in doubles and the buffer is credited
     * in whole EU.
     */
    private final Ic2EnergyRemainder ic2 = new Ic2EnergyRemainder();
    /**
     * Tick of the last IC2 offer; prepareBudget keeps the reservation only for the tick right
     * after it.
     */
    private long ic2OfferTick = Long.MIN_VALUE;
    /**
     * Whole EU held back for IC2 after an offer; outboundOffer subtracts it so other outputs
     * cannot spend it.
     */
    private long ic2ReservedEu;
    /**
     * Amount last offered to IC2 and not yet drawn; drawIc2 never draws more than this.
     */
    private double ic2OfferedEu;

    /**
     * type is assigned before setDeviceLevel because defaultName reads it to build the default
     * name.
     */
    private UltimateDevice(ConnectionType type, int deviceLevel) {
        this.type = type;
        setDeviceLevel(deviceLevel);
    }

    /**
     * Input connector accepting RF and IC2 energy; the interfaces are stripped when CoFHCore or
     * IC2 is absent, so the matching methods are never called then.
     */
    @Optional.InterfaceList({
            @Optional.Interface(iface = "cofh.api.energy.IEnergyReceiver", modid = "CoFHCore"),
            @Optional.Interface(iface = "ic2.api.energy.tile.IEnergySink", modid = "IC2")
    })
    public static final class Plug extends UltimateDevice implements IEnergyReceiver, IEnergySink {
        public Plug() {
            this(0);
        }

        public Plug(int deviceLevel) {
            super(ConnectionType.PLUG, deviceLevel);
        }

        // Runs the parent update first, then pulls RF from neighbours each update when RF support
        // is loaded.
        @Override
        public void func_145845_h() {
            super.func_145845_h();
            if (!FluxNetworksUltimateAddon.hasRf) {
                return;
            }
            pullRf();
        }

        @Override
        public boolean canConnectEnergy(ForgeDirection side) {
            return validFace(side);
        }

        // Refuses null and UNKNOWN faces before any budget work.
        @Override
        public int receiveEnergy(ForgeDirection side, int maximum, boolean simulate) {
            if (!validFace(side)) {
                return 0;
            }
            return receiveRf(maximum, simulate);
        }

        public int getEnergyStored(ForgeDirection side) {
            return getStoredRf();
        }

        public int getMaxEnergyStored(ForgeDirection side) {
            return Integer.MAX_VALUE;
        }

        @Override
        protected boolean hasIc2Port() {
            return true;
        }

        // Accepts IC2 energy only from a real face, from a tile the handler can connect to, and
        // only from a tile Ic2Neighbors reports as IC2.
        @Override
        public boolean acceptsEnergyFrom(TileEntity emitter, ForgeDirection side) {
            return validFace(side) && TileEntityHandler.canConnectEnergy(emitter)
                    && Ic2Neighbors.usesIc2(emitter);
        }

        @Override
        public double getDemandedEnergy() {
            return demandIc2(inputVoltage());
        }

        // IC2 tiers here are one below the configured tier and clamped at zero; a configured tier
        // of 3 gives 2, a tier of 0 gives 0.
        @Override
        public int getSinkTier() {
            return Math.max(0, FluxConfig.defaultPlugMaxInputTier - 1);
        }

        // Returning the full amount refuses the packet; this happens for bad faces, non-finite or
        // negative voltages, and voltages above the configured input tier.
        @Override
        public double injectEnergy(ForgeDirection side, double amount, double voltage) {
            if (!validFace(side) || !Double.isFinite(voltage) || voltage < 0D || voltage > inputVoltage()) {
                return amount;
            }
            return receiveIc2(amount);
        }

        private long inputVoltage() {
            return GTEnergy.voltage(FluxConfig.defaultPlugMaxInputTier);
        }
    }

    /**
     * Output connector that offers energy to IC2 sinks; other outputs are pushed from the transfer
     * handler's cycle end.
     */
    @Optional.Interface(iface = "ic2.api.energy.tile.IEnergySource", modid = "IC2")
    public static final class Point extends UltimateDevice implements IEnergySource {
        public Point() {
            this(0);
        }

        public Point(int deviceLevel) {
            super(ConnectionType.POINT, deviceLevel);
        }

        @Override
        protected boolean hasIc2Port() {
            return true;
        }

        /**
         * Face choice is delegated to Ic2Neighbors, which decides per receiver and side.
         */
        @Override
        public boolean emitsEnergyTo(TileEntity receiver, ForgeDirection side) {
            return Ic2Neighbors.isOutputFace(this, receiver, side);
        }

        /**
         * Offers at most one packet of the configured point tier voltage per call, and reserves it
         * via offerIc2.
         */
        @Override
        public double getOfferedEnergy() {
            return offerIc2(GTEnergy.voltage(FluxConfig.defaultPointTier));
        }

        /**
         * Called by IC2 after an offer; debits only what offerIc2 reserved.
         */
        @Override
        public void drawEnergy(double amount) {
            drawIc2(amount);
        }

        /**
         * Same tier mapping as the plug: configured tier minus one, never below zero.
         */
        @Override
        public int getSourceTier() {
            return Math.max(0, FluxConfig.defaultPointTier - 1);
        }
    }

    /**
     * Network-side storage; it can both receive and extract regardless of network validity and
     * opens its own container screen.
     */
    public static final class Storage extends UltimateDevice {
        public Storage() {
            super(ConnectionType.STORAGE, 0);
        }

        @Override
        public ContainerCore createFluxContainer(EntityPlayer player) {
            return new UltimateStorageContainer(player, this);
        }
    }

    long energyRevision() {
        return energyRevision;
    }

    public int getDeviceLevel() {
        return deviceLevel;
    }

    /**
     * Used by both the constructor and NBT reads; callers reading untrusted values must
     * range-check first, as readCustomNBT does.
     */
    private void setDeviceLevel(int deviceLevel) {
        if (deviceLevel < 0 || deviceLevel > FluxNetworksUltimateAddon.MAX_DEVICE_TIER) {
            throw new IllegalArgumentException("deviceLevel");
        }
        // In the constructor this.deviceLevel is still 0, so the previous default is the level-0
        // name.
        String previousDefault = defaultName(this.deviceLevel);
        this.deviceLevel = deviceLevel;
        // Only replace the name if the player has not renamed the device.
        if (customName.isEmpty() || customName.equals(previousDefault)) {
            customName = defaultName(deviceLevel);
        }
    }

    /**
     * Builds the default name from type and level, for example a plug at level 2 gets the prefix
     * plus " 2".
     */
    private String defaultName(int deviceLevel) {
        String prefix = type.isPlug() ? "Ultimate Flux Plug"
                : type.isPoint() ? "Ultimate Flux Point" : "Ultimate Flux Storage";
        return prefix + ' ' + deviceLevel;
    }

    @Override
    public ConnectionType getConnectionType() {
        return type;
    }

    @Override
    public ITransferHandler getTransferHandler() {
        return display;
    }

    @Override
    public BigNumber getEnergyStored() {
        return energy.getEnergyStored();
    }

    /**
     * Plugs accept only while joined to a valid network and points only extract while joined;
     * storage does both unconditionally.
     */
    @Override
    public boolean canReceive() {
        return type.isStorage() || (type.isPlug() && !getNetwork().isInvalid());
    }

    @Override
    public boolean canExtract() {
        return type.isStorage() || (type.isPoint() && !getNetwork().isInvalid());
    }

    /**
     * Network-facing BigNumber input; returns zero while externalTransfer is set so a neighbour
     * pushed into cannot feed energy back during the push.
     */
    @Override
    public BigNumber receiveEnergy(BigNumber maximum, boolean simulate) {
        if (!isLive() || !canReceive() || externalTransfer || maximum == null) {
            return BigNumber.valueOf(0L);
        }
        prepareBudget();
        // Plugs take the full offer with no inbound cap; storage is capped by the remaining
        // inbound budget.
        BigNumber offer = type.isPlug() ? maximum : inboundOffer(maximum);
        BigNumber accepted = energy.receiveEnergy(offer, simulate);
        // Plug input is not counted against the inbound budget, matching the uncapped offer above.
        if (!simulate && !disableLimit && !type.isPlug()) {
            inbound.add(accepted);
        }
        // Only real transfers are reported; simulations leave statistics untouched.
        if (!simulate) {
            UltimateNetworkTick.recordExternalInput(getNetwork(), accepted);
        }
        return accepted;
    }

    /**
     * Removal is capped by outboundOffer, which honours both the outbound budget and the IC2
     * reservation.
     */
    @Override
    public BigNumber extractEnergy(BigNumber maximum, boolean simulate) {
        if (!isLive() || !canExtract() || externalTransfer || maximum == null) {
            return BigNumber.valueOf(0L);
        }
        prepareBudget();
        BigNumber removed = energy.extractEnergy(outboundOffer(maximum), simulate);
        if (!simulate && !disableLimit) {
            outbound.add(removed);
        }
        if (!simulate) {
            UltimateNetworkTick.recordExternalOutput(getNetwork(), removed);
        }
        return removed;
    }

    /**
     * Long-valued input exists only on plugs; amounts are whole EU and go through creditWholeEu so
     * the inbound counter is updated.
     */
    @Override
    public long receiveEnergyL(long maximum, boolean simulate) {
        if (maximum <= 0L || !isLive() || !type.isPlug() || !canReceive() || externalTransfer) {
            return 0L;
        }
        prepareBudget();
        long offered = partialInputRoom(maximum);
        if (offered > 0L && !simulate) {
            creditWholeEu(offered);
            UltimateNetworkTick.recordExternalInput(getNetwork(), BigNumber.valueOf(offered));
        }
        return offered;
    }

    /**
     * The quote chain caps the result at maximum, then at the outbound budget, then at the stored
     * balance.
     */
    @Override
    public long extractEnergyL(long maximum, boolean simulate) {
        if (maximum <= 0L || !isLive() || !canExtract() || getNetwork().isInvalid() || externalTransfer) {
            return 0L;
        }
        prepareBudget();
        BigNumber budget = outboundOffer(BigNumber.valueOf(maximum));
        // Simulations stop here with the quoted size; a real call debits through extractEnergy so
        // counters and statistics are updated there.
        long offered = energy.getEnergyStored().quoteChunk(budget.quoteChunk(maximum));
        if (offered <= 0L || simulate) {
            return offered;
        }
        // The amount actually removed is quoted back to a long, so a short removal is reported
        // rather than the requested size.
        return extractEnergy(BigNumber.valueOf(offered), false).quoteChunk(offered);
    }

    @Override
    public long getEnergyStoredL() {
        return getEnergyStored().getEnergyStoredLong();
    }

    @Override
    public long getMaxEnergyStoredL() {
        return Long.MAX_VALUE;
    }

    public boolean inputEnergyFrom(ForgeDirection side) {
        return type.isPlug() && side != null;
    }

    public boolean outputsEnergyTo(ForgeDirection side) {
        return type.isPoint() && side != null;
    }

    /**
     * GregTech input: plugs only, and voltages above the configured input tier are rejected
     * outright with zero amps taken.
     */
    public long injectEnergyUnits(ForgeDirection side, long voltage, long amperage) {
        if (!inputEnergyFrom(side) || !isLive() || !canReceive()
                || voltage > GTEnergy.voltage(FluxConfig.defaultPlugMaxInputTier)) {
            return 0L;
        }
        prepareBudget();
        return acceptGtPackets(voltage, amperage);
    }

    /**
     * Works in whole packets: voltage 32 and amperage 4 request 128; if the buffer quote comes
     * back as 100, 100 divided by 32 gives 3 packets and 96 EU is stored.
     */
    long acceptGtPackets(long voltage, long amperage) {
        if (externalTransfer || voltage <= 0L || amperage <= 0L) {
            return 0L;
        }
        BigInteger packet = BigInteger.valueOf(voltage);
        BigInteger packets = BigInteger.valueOf(amperage);
        // BigInteger avoids long overflow when voltage times amperage is large.
        BigInteger requested = packet.multiply(packets);
        // Only whole packets are accepted.
        long accepted = energy.receiveEnergy(
                inboundOffer(BigNumber.valueOf(requested)), true)
                .quoteBigInteger(requested)
                .divide(packet)
                .longValueExact();
        // Zero or fewer whole packets means the partial amount is refused entirely.
        if (accepted <= 0L) {
            return 0L;
        }
        // The whole-packet amount is simulated again before committing, so the buffer never takes
        // a packet it cannot hold in full.
        BigNumber amount = BigNumber.valueOf(packet.multiply(BigInteger.valueOf(accepted)));
        if (energy.receiveEnergy(amount, true).compareTo(amount) != 0) {
            return 0L;
        }
        energy.receiveEnergy(amount, false);
        if (!disableLimit) {
            inbound.add(amount);
        }
        UltimateNetworkTick.recordExternalInput(getNetwork(), amount);
        return accepted;
    }

    /**
     * Splits the configured amperage across neighbours in direction order until it is used up; a
     * configured amperage below 1 is treated as 1.
     */
    void sendToGregTech() {
        if (!isLive() || !canExtract() || !type.isPoint()) {
            return;
        }
        prepareBudget();
        long voltage = GTEnergy.voltage(FluxConfig.defaultPointTier);
        long configuredAmperage = Math.max(1L, FluxConfig.defaultPointAmperage);
        for (ForgeDirection direction : ForgeDirection.VALID_DIRECTIONS) {
            if (gtAmperageUsed >= configuredAmperage) {
                break;
            }
            TileEntity gregTechNeighbor = externalNeighbor(direction);
            // Neighbours that also accept BigNumber or long energy are skipped here because the
            // earlier passes in onCycleEnd already serve them.
            if (gregTechNeighbor instanceof IEnergyConnected
                    && exactReceiver(gregTechNeighbor) == null
                    && longReceiver(gregTechNeighbor) == null) {
                IEnergyConnected target = (IEnergyConnected) gregTechNeighbor;
                ForgeDirection side = direction.getOpposite();
                if (target.inputEnergyFrom(side)) {
                    gtAmperageUsed += sendGtPackets(
                            target, side, voltage, configuredAmperage - gtAmperageUsed);
                }
            }
        }
    }

    /**
     * Offers only whole packets; the balance must cover at least one full packet, or nothing is
     * sent.
     */
    long sendGtPackets(IEnergyConnected target, ForgeDirection side, long voltage, long maximumAmperage) {
        if (externalTransfer || voltage <= 0L || maximumAmperage <= 0L) {
            return 0L;
        }
        BigInteger packet = BigInteger.valueOf(voltage);
        BigInteger packets = BigInteger.valueOf(maximumAmperage);
        BigInteger requested = packet.multiply(packets);
        BigNumber balance = energy.getEnergyStored();
        if (balance.quoteBigInteger(packet).compareTo(packet) != 0) {
            return 0L;
        }
        // Packets offered equal the outbound offer divided by voltage, rounded down; with voltage
        // 128 and 300 EU available, 2 packets are offered.
        long offered = outboundOffer(balance).quoteBigInteger(requested).divide(packet).longValueExact();
        if (offered == 0L) {
            return 0L;
        }
        // Set before calling the target so any call back into this tile during injectEnergyUnits
        // returns zero.
        externalTransfer = true;
        try {
            // The target's reply is clamped to 0..offered, so an over-reporting or negative reply
            // cannot debit more than was offered.
            long accepted = Math.max(0L, Math.min(offered, target.injectEnergyUnits(side, voltage, offered)));
            if (accepted == 0L) {
                return 0L;
            }
            BigNumber amount = BigNumber.valueOf(packet.multiply(BigInteger.valueOf(accepted)));
            BigNumber debited = energy.extractEnergy(amount, false);
            if (!disableLimit) {
                outbound.add(debited);
            }
            UltimateNetworkTick.recordExternalOutput(getNetwork(), debited);
            return accepted;
        } finally {
            externalTransfer = false;
        }
    }

    /**
     * UNKNOWN is not a real side, so it is rejected along with null.
     */
    private static boolean validFace(ForgeDirection side) {
        return side != null && side != ForgeDirection.UNKNOWN;
    }

    /**
     * Returns null for unloaded positions, so callers can test the result instead of loading
     * chunks.
     */
    private TileEntity externalNeighbor(ForgeDirection side) {
        int x = field_145851_c + side.offsetX;
        int y = field_145848_d + side.offsetY;
        int z = field_145849_e + side.offsetZ;
        if (!field_145850_b.func_72899_e(x, y, z)) {
            return null;
        }
        TileEntity neighbor = field_145850_b.func_147438_o(x, y, z);
        // Other flux connectors are excluded, except PersonalNetworkInterface.Port, so network
        // tiles do not trade energy as plain neighbours.
        if (neighbor == null || neighbor.func_145837_r()
                || (neighbor instanceof IFluxConnector
                        && !(neighbor instanceof PersonalNetworkInterface.Port))
                || TileEntityHandler.isBlacklisted(neighbor)) {
            return null;
        }
        return neighbor;
    }

    private boolean readyForExternalInput() {
        return !externalTransfer && isLive() && canReceive();
    }

    private boolean readyForExternalOutput() {
        return !externalTransfer && isLive() && canExtract();
    }

    /**
     * Returns zero unless at least 1 EU fits the inbound budget and the buffer can take 1 EU;
     * otherwise the buffer's simulated acceptance, quoted back to the long maximum.
     */
    private long partialInputRoom(long maximum) {
        BigNumber max = inboundOffer(BigNumber.valueOf(maximum));
        // This 1 EU test makes callers see zero rather than a fractional room.
        if (max.compareTo(ONE_EU) < 0
                || energy.receiveEnergy(ONE_EU, true).compareTo(ONE_EU) != 0) {
            return 0L;
        }
        return energy.receiveEnergy(max, true).quoteChunk(maximum);
    }

    /**
     * Requires at least 1 EU stored; the result is capped by budget and by maximum.
     */
    private long partialOutputRoom(BigNumber budget, long maximum) {
        BigNumber balance = energy.getEnergyStored();
        if (balance.quoteChunk(1L) != 1L) {
            return 0L;
        }
        return balance.quoteChunk(budget.quoteChunk(maximum));
    }

    /**
     * Callback target for fractional-RF and IC2 helpers; also counts inbound.
     */
    private void creditWholeEu(long amount) {
        if (amount <= 0L) {
            return;
        }
        BigNumber credited = energy.receiveEnergy(BigNumber.valueOf(amount), false);
        if (!disableLimit) {
            inbound.add(credited);
        }
    }

    private void debitWholeEu(long amount) {
        if (amount <= 0L) {
            return;
        }
        BigNumber debited = energy.extractEnergy(BigNumber.valueOf(amount), false);
        if (!disableLimit) {
            outbound.add(debited);
        }
    }

    /**
     * RF input via the LegacyRfPort, which converts against the EU room and credits whole EU
     * through creditWholeEu.
     */
    final int receiveRf(int maximum, boolean simulate) {
        if (!readyForExternalInput()) {
            return 0;
        }
        prepareBudget();
        // Room is computed fresh each call, as earlier transfers this tick may have used the
        // budget.
        long room = partialInputRoom(536870912L);
        int accepted = rf.receive(room, maximum, simulate, this::creditWholeEu);
        if (!simulate && accepted > 0) {
            markEnergyChanged();
            UltimateNetworkTick.recordExternalInput(getNetwork(), rfAsEu(accepted));
        }
        return accepted;
    }

    final int getStoredRf() {
        return rf.storedInputRf(getEnergyStoredL());
    }

    /**
     * Pulls from each neighbour in direction order while the flag blocks re-entrant input.
     */
    final void pullRf() {
        if (!readyForExternalInput()) {
            return;
        }
        prepareBudget();
        externalTransfer = true;
        try {
            for (ForgeDirection direction : ForgeDirection.VALID_DIRECTIONS) {
                // Room and quote are refreshed per direction, so a later neighbour sees what the
                // earlier pulls consumed; a zero quote ends the loop.
                long room = partialInputRoom(536870912L);
                int offer = rf.inputQuote(room, Integer.MAX_VALUE);
                if (offer == 0) {
                    return;
                }
                TileEntity source = externalNeighbor(direction);
                // GregTech tiles are left to the packet paths and are not drained as RF.
                if (source == null || source instanceof IEnergyConnected) {
                    continue;
                }
                int accepted = RfNeighbors.pull(source, direction.getOpposite(), offer);
                if (accepted > 0) {
                    rf.receive(room, accepted, false, this::creditWholeEu);
                    markEnergyChanged();
                    UltimateNetworkTick.recordExternalInput(getNetwork(), rfAsEu(accepted));
                }
            }
        } finally {
            externalTransfer = false;
        }
    }

    /**
     * Point-only RF output; neighbours handled by the GregTech, BigNumber or long paths are
     * skipped so none is served twice.
     */
    final void sendToRf() {
        if (!readyForExternalOutput() || !type.isPoint()) {
            return;
        }
        prepareBudget();
        externalTransfer = true;
        try {
            for (ForgeDirection direction : ForgeDirection.VALID_DIRECTIONS) {
                // Room is recomputed per direction from the current balance, outbound budget and
                // IC2 reservation.
                long room = partialOutputRoom(
                        outboundOffer(energy.getEnergyStored()), 536870912L);
                if (rf.outputQuote(room, Integer.MAX_VALUE) == 0) {
                    return;
                }
                TileEntity target = externalNeighbor(direction);
                if (target == null || target instanceof IEnergyConnected
                        || exactReceiver(target) != null || longReceiver(target) != null) {
                    continue;
                }
                // The push callback reports what the neighbour took; whole EU is then debited
                // through debitWholeEu.
                rf.send(room, Integer.MAX_VALUE, offer -> {
                    int accepted = RfNeighbors.push(target, direction.getOpposite(), offer);
                    if (accepted > 0) {
                        markEnergyChanged();
                        UltimateNetworkTick.recordExternalOutput(getNetwork(), rfAsEu(accepted));
                    }
                    return accepted;
                }, this::debitWholeEu);
            }
        } finally {
            externalTransfer = false;
        }
    }

    /**
     * IC2 demand for one call, limited to the voltage given, which for plugs is the configured
     * input voltage.
     */
    final double demandIc2(long voltage) {
        if (!readyForExternalInput()) {
            return 0D;
        }
        prepareBudget();
        return ic2.demand(partialInputRoom(voltage));
    }

    /**
     * Returns the refused part; on a refused entry point the whole amount is returned so IC2 keeps
     * it.
     */
    final double receiveIc2(double amount) {
        if (!readyForExternalInput()) {
            return amount;
        }
        prepareBudget();
        // Long.MAX_VALUE asks for the full room the budget and buffer allow.
        double refused = ic2.inject(partialInputRoom(Long.MAX_VALUE), amount, this::creditWholeEu);
        if (refused < amount) {
            markEnergyChanged();
            // Statistics use the exact double accepted, while the buffer is credited in whole EU
            // by the helper.
            UltimateNetworkTick.recordExternalInput(getNetwork(), decimalEu(amount - refused));
        }
        return refused;
    }

    /**
     * Offers up to one packet and reserves whole EU for it, so the later drawEnergy call can be
     * honoured.
     */
    final double offerIc2(long voltage) {
        if (!readyForExternalOutput()) {
            return 0D;
        }
        prepareBudget();
        // availableForOutput is used instead of outboundOffer so the previous reservation is not
        // subtracted from this fresh offer.
        long room = partialOutputRoom(availableForOutput(), voltage);
        ic2OfferedEu = Math.min(voltage, ic2.offer(room));
        // Reserve the offered EU so other outputs cannot spend it before IC2 draws.
        ic2ReservedEu = Math.min(room, (long) Math.ceil(ic2OfferedEu));
        ic2OfferTick = budgetTick;
        return ic2OfferedEu;
    }

    /**
     * Non-finite, zero and negative draws are ignored.
     */
    final void drawIc2(double amount) {
        if (!readyForExternalOutput() || !Double.isFinite(amount) || amount <= 0D) {
            return;
        }
        prepareBudget();
        // Draws beyond what was offered are cut down to the outstanding offer.
        double drawn = Math.min(amount, ic2OfferedEu);
        if (drawn <= 0D) {
            return;
        }
        // The IC2 helper returns the whole EU to debit from the reservation; both offer and
        // reservation shrink accordingly.
        long debited = ic2.draw(ic2ReservedEu, drawn);
        ic2ReservedEu -= debited;
        ic2OfferedEu -= drawn;
        debitWholeEu(debited);
        markEnergyChanged();
        UltimateNetworkTick.recordExternalOutput(getNetwork(), decimalEu(drawn));
    }

    /**
     * Four RF per EU with an exact decimal: 10 RF becomes 2.5 EU.
     */
    private static BigNumber rfAsEu(int rf) {
        BigDecimal eu = BigDecimal.valueOf(rf).divide(BigDecimal.valueOf(4L));
        return BigNumber.scientific(eu.toPlainString(), "0");
    }

    /**
     * BigDecimal.valueOf uses the double's shortest string form, so 0.1 stays 0.1 rather than its
     * binary expansion.
     */
    private static BigNumber decimalEu(double eu) {
        return BigNumber.scientific(BigDecimal.valueOf(eu).toPlainString(), "0");
    }

    /**
     * Compares both the network object identity and its ID, along with liveness and the load flag.
     */
    boolean isInNetwork(IFluxNetwork expected) {
        return isLive() && load && getNetwork() == expected
                && getNetworkID() == expected.getNetworkID();
    }

    /**
     * Storage-only entry for energy produced inside the network; it bypasses the inbound budget
     * and is not recorded as external input.
     */
    BigNumber receiveGeneratedEnergy(BigNumber amount, boolean simulate) {
        if (!type.isStorage() || externalTransfer || !isLive()) {
            return BigNumber.valueOf(0L);
        }
        return energy.receiveEnergy(amount, simulate);
    }

    /**
     * Live means field_145850_b is set, its field_72995_K flag is false, func_145837_r is false,
     * the position passes func_72899_e, and the tile found there is this same object.
     */
    private boolean isLive() {
        return field_145850_b != null && !field_145850_b.field_72995_K && !func_145837_r()
                && field_145850_b.func_72899_e(field_145851_c, field_145848_d, field_145849_e)
                && field_145850_b.func_147438_o(field_145851_c, field_145848_d, field_145849_e) == this;
    }

    /**
     * Runs on each buffer change and after some port transfers, bumping energyRevision and
     * notifying the world through func_147476_b when one is set.
     */
    private void markEnergyChanged() {
        energyRevision++;
        if (field_145850_b != null) {
            field_145850_b.func_147476_b(field_145851_c, field_145848_d, field_145849_e, this);
        }
    }

    /**
     * Also called by prepareBudget on a new tick; resets the three per-tick counters.
     */
    void beginNetworkCycle() {
        inbound = BigNumber.valueOf(0L);
        outbound = BigNumber.valueOf(0L);
        gtAmperageUsed = 0L;
    }

    // Resets the per-tick transfer budget once per world tick.
    private void prepareBudget() {
        // Without a world there is no tick, so budgets stay as they are.
        if (field_145850_b == null) {
            return;
        }
        long tick = field_145850_b.func_82737_E();
        if (tick != budgetTick) {
            beginNetworkCycle();
            budgetTick = tick;
            // Keeps the IC2 reservation only if the offer came the tick before; an offer at tick
            // 99 survives the reset at tick 100 but is cleared at tick 101.
            if (ic2OfferTick != tick - 1L) {
                ic2ReservedEu = 0L;
                ic2OfferedEu = 0D;
            }
        }
    }

    /**
     * Moves the whole balance, subject to both devices' budgets.
     */
    void moveTo(UltimateDevice target) {
        moveTo(target, energy.getEnergyStored());
    }

    /**
     * Skipped if either side is mid-transfer; otherwise both budgets are refreshed before quoting.
     */
    void moveTo(UltimateDevice target, BigNumber maximum) {
        if (externalTransfer || target.externalTransfer) {
            return;
        }
        prepareBudget();
        target.prepareBudget();
        // Offer is the maximum limited by this device's outbound budget and then by the target's
        // inbound budget.
        BigNumber offer = target.inboundOffer(outboundOffer(maximum));
        BigNumber moved = energy.transferTo(target.energy, offer);
        if (!disableLimit) {
            outbound.add(moved);
        }
        if (!target.disableLimit) {
            target.inbound.add(moved);
        }
    }

    /**
     * How much the network should send this device: storage asks for its input room; points ask
     * for what neighbours want minus what is already stored; plugs ask for nothing.
     */
    long networkRequest(long maximum) {
        if (maximum <= 0L || externalTransfer || !isLive()) {
            return 0L;
        }
        prepareBudget();
        // Storage simply asks for whatever the buffer and inbound budget allow.
        if (type.isStorage()) {
            return partialInputRoom(maximum);
        }
        if (!type.isPoint()) {
            return 0L;
        }
        // Point neighbours are split into long receivers, which are asked exactly, and GregTech,
        // IC2 or RF receivers, which get a fixed buffer target.
        BigInteger demand = BigInteger.ZERO;
        boolean hasNarrowReceiver = false;
        externalTransfer = true;
        try {
            long longDemand = 0L;
            for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
                TileEntity target = externalNeighbor(side);
                if (target == null || exactReceiver(target) != null) {
                    continue;
                }
                IFNEnergyStorage receiver = longReceiver(target);
                if (receiver != null) {
                    // Long demand is summed without exceeding maximum, and each reply is clamped
                    // to 0..candidate.
                    long candidate = maximum - longDemand;
                    if (candidate > 0L) {
                        longDemand += Math.max(0L, Math.min(candidate, receiver.receiveEnergyL(candidate, true)));
                    }
                } else if ((target instanceof IEnergyConnected
                                && ((IEnergyConnected) target).inputEnergyFrom(side.getOpposite()))
                        || (FluxNetworksUltimateAddon.hasIc2
                                && Ic2Neighbors.isOutputFace(this, target, side))
                        || (FluxNetworksUltimateAddon.hasRf
                                && RfNeighbors.accepts(target, side.getOpposite()))) {
                    hasNarrowReceiver = true;
                }
            }
            demand = BigInteger.valueOf(longDemand);
            // For example tier voltage 512, amperage 2 and 20 buffer ticks give a target of 20480
            // EU; settings below 1 count as 1.
            if (hasNarrowReceiver) {
                // Buffer enough for the configured packets over several ticks.
                BigInteger narrowDemand = BigInteger.valueOf(GTEnergy.voltage(FluxConfig.defaultPointTier))
                        .multiply(BigInteger.valueOf(Math.max(1, FluxConfig.defaultPointAmperage)))
                        .multiply(BigInteger.valueOf(Math.max(1, FluxConfig.pointBufferTicks)));
                demand = demand.add(narrowDemand);
            }
        } finally {
            externalTransfer = false;
        }
        // Subtracts the stored balance, so a point already holding its target asks for no more.
        BigNumber room = BigNumber.valueOf(demand).subtract(energy.getEnergyStored());
        return partialInputRoom(room.quoteChunk(maximum));
    }

    /**
     * BigNumber version of the network request; non-point devices return what the buffer would
     * accept within the inbound budget.
     */
    BigNumber networkExactRequest(BigNumber offer) {
        if (externalTransfer || !isLive()) {
            return BigNumber.valueOf(0L);
        }
        prepareBudget();
        // Simulated acceptance from the buffer; this is the most the network can be told to send.
        BigNumber candidate = energy.receiveEnergy(inboundOffer(offer), true);
        if (!type.isPoint() || candidate.signum() <= 0) {
            return candidate;
        }
        BigNumber balance = energy.getEnergyStored();
        // deepCopy is needed because add changes the number in place and balance is the buffer's
        // own value.
        BigNumber projected = balance.deepCopy().add(candidate);
        BigNumber available = (disableLimit ? projected : projected.quote(remaining(outbound)))
                .subtract(BigNumber.valueOf(ic2ReservedEu));
        BigNumber requested = BigNumber.valueOf(0L);
        externalTransfer = true;
        try {
            for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
                IBigNumberEnergyStorage receiver = exactReceiver(externalNeighbor(side));
                if (receiver != null && available.signum() > 0) {
                    BigNumber accepted = quoteExactNeighbor(receiver, available);
                    requested.add(accepted);
                    available.subtract(accepted);
                }
            }
        } finally {
            externalTransfer = false;
        }
        // Asks only for what exact neighbours want beyond the current balance, capped by
        // candidate.
        BigNumber exactRequest = candidate.quote(requested.subtract(balance));
        if (exactRequest.signum() > 0) {
            return exactRequest;
        }
        // With no exact demand, falls back to the long request and the candidate, whichever is
        // smaller.
        long longUpperBound = networkRequest(Long.MAX_VALUE);
        return BigNumber.valueOf(Math.min(longUpperBound, candidate.quoteChunk(Long.MAX_VALUE)));
    }

    /**
     * Only receivers currently able to receive are returned; others count as not exact receivers.
     */
    private IBigNumberEnergyStorage exactReceiver(TileEntity target) {
        if (!(target instanceof IBigNumberEnergyStorage)) {
            return null;
        }
        IBigNumberEnergyStorage receiver = (IBigNumberEnergyStorage) target;
        return receiver.canReceive() ? receiver : null;
    }

    /**
     * Same check for long-valued receivers.
     */
    private static IFNEnergyStorage longReceiver(TileEntity target) {
        if (!(target instanceof IFNEnergyStorage)) {
            return null;
        }
        IFNEnergyStorage receiver = (IFNEnergyStorage) target;
        return receiver.canReceive() ? receiver : null;
    }

    /**
     * Point output to long-valued neighbours; exact receivers are skipped because
     * sendToExactNeighbors runs before this.
     */
    private void sendToLongNeighbors() {
        if (!readyForExternalOutput() || !type.isPoint()) {
            return;
        }
        prepareBudget();
        externalTransfer = true;
        try {
            for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
                TileEntity target = externalNeighbor(side);
                if (exactReceiver(target) != null) {
                    continue;
                }
                IFNEnergyStorage receiver = longReceiver(target);
                if (receiver == null) {
                    continue;
                }
                // The offer is refreshed per side, and the loop ends once budget or balance leaves
                // no whole EU.
                long offer = partialOutputRoom(outboundOffer(energy.getEnergyStored()), Long.MAX_VALUE);
                if (offer <= 0L) {
                    break;
                }
                long accepted = Math.max(0L, Math.min(offer, receiver.receiveEnergyL(offer, false)));
                if (accepted > 0L) {
                    debitWholeEu(accepted);
                    UltimateNetworkTick.recordExternalOutput(getNetwork(), BigNumber.valueOf(accepted));
                }
            }
        } finally {
            externalTransfer = false;
        }
    }

    /**
     * A copy is passed because the neighbour may modify the number it is given.
     */
    private static BigNumber quoteExactNeighbor(IBigNumberEnergyStorage receiver, BigNumber available) {
        BigNumber result = receiver.receiveEnergy(available.deepCopy(), true);
        // A null reply counts as zero; otherwise the reply is quoted against available.
        return result == null ? BigNumber.valueOf(0L) : available.quote(result);
    }

    /**
     * First pass of a point's cycle-end push, to BigNumber neighbours.
     */
    void sendToExactNeighbors() {
        if (!readyForExternalOutput() || !type.isPoint()) {
            return;
        }
        prepareBudget();
        externalTransfer = true;
        try {
            for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
                IBigNumberEnergyStorage receiver = exactReceiver(externalNeighbor(side));
                if (receiver == null) {
                    continue;
                }
                // The offer is recomputed per side from the current balance, so earlier sends
                // reduce it.
                BigNumber offer = outboundOffer(energy.getEnergyStored());
                if (offer.signum() <= 0) {
                    break;
                }
                BigNumber quoted = quoteExactNeighbor(receiver, offer);
                // The debit is simulated before the neighbour commits, so the buffer is only asked
                // for amounts it can fully cover.
                if (quoted.signum() <= 0
                        || energy.extractEnergy(quoted, true).compareTo(quoted) != 0) {
                    continue;
                }
                BigNumber accepted = receiver.receiveEnergy(quoted.deepCopy(), false);
                if (accepted == null || accepted.signum() <= 0) {
                    continue;
                }
                // Debits what the neighbour reports, quoted against the amount offered.
                BigNumber debited = energy.extractEnergy(quoted.quote(accepted), false);
                if (!disableLimit) {
                    outbound.add(debited);
                }
                UltimateNetworkTick.recordExternalOutput(getNetwork(), debited);
            }
        } finally {
            externalTransfer = false;
        }
    }

    /**
     * Network pull from plugs and storage; points are excluded because their energy is meant for
     * neighbours.
     */
    long debitForNetwork(long maximum) {
        if (maximum <= 0L || externalTransfer || !isLive() || type.isPoint()) {
            return 0L;
        }
        prepareBudget();
        long offered = partialOutputRoom(outboundOffer(BigNumber.valueOf(maximum)), maximum);
        if (offered > 0L) {
            debitWholeEu(offered);
        }
        return offered;
    }

    /**
     * Precondition: amount was quoted by networkRequest this tick; if the buffer accepts less, the
     * mismatch throws IllegalStateException.
     */
    void creditFromNetwork(long amount) {
        if (amount <= 0L) {
            return;
        }
        BigNumber credit = BigNumber.valueOf(amount);
        BigNumber accepted = energy.receiveEnergy(credit, false);
        if (accepted.compareTo(credit) != 0) {
            throw new IllegalStateException("Flux network credit exceeded its quote");
        }
        if (!disableLimit) {
            inbound.add(accepted);
        }
    }

    /**
     * A negative logic limit counts as zero, so the remaining budget is never raised by it.
     */
    private BigNumber remaining(BigNumber used) {
        return BigNumber.valueOf(Math.max(0L, getLogicLimit())).subtract(used);
    }

    /**
     * When disableLimit is set the maximum passes through unchanged.
     */
    private BigNumber inboundOffer(BigNumber maximum) {
        return disableLimit ? maximum : maximum.quote(remaining(inbound));
    }

    /**
     * The IC2 reservation is subtracted even with disableLimit set.
     */
    private BigNumber outboundOffer(BigNumber maximum) {
        return maximum.quote(availableForOutput().subtract(BigNumber.valueOf(ic2ReservedEu)));
    }

    /**
     * Stored balance, limited by the remaining outbound budget unless disableLimit is set.
     */
    private BigNumber availableForOutput() {
        BigNumber balance = energy.getEnergyStored();
        return disableLimit ? balance : balance.quote(remaining(outbound));
    }

    /**
     * Handler returned by getTransferHandler; it drives point output and reports extra network
     * demand.
     */
    private final ITransferHandler display = new BasicTransferHandler<UltimateDevice>(this) {
        @Override
        public void onCycleStart() {
        }

        // Push order is BigNumber neighbours, long neighbours, GregTech, then RF, so each
        // neighbour is served by its most exact interface first.
        @Override
        public void onCycleEnd() {
            if (!type.isPoint()) {
                return;
            }
            sendToExactNeighbors();
            sendToLongNeighbors();
            sendToGregTech();
            if (FluxNetworksUltimateAddon.hasRf) {
                sendToRf();
            }
        }

        // Reports the long network request with no cap.
        @Override
        public long getAdditionalNetworkRequest() {
            return networkRequest(Long.MAX_VALUE);
        }

        @Override
        public void updateTransfers(ForgeDirection... faces) {
        }

        // Client updates carry the balance as a long under the "buffer" key.
        @Override
        public void writeCustomNBT(NBTTagCompound tag, NBTType type) {
            super.writeCustomNBT(tag, type);
            if (type == NBTType.TILE_UPDATE) {
                tag.func_74772_a("buffer", energy.getEnergyStored().getEnergyStoredLong());
            }
        }
    };

    /**
     * Level is sent on full saves and client updates; the balance and port remainders go to full
     * saves and dropped items.
     */
    @Override
    public NBTTagCompound writeCustomNBT(NBTTagCompound compound, NBTType type) {
        super.writeCustomNBT(compound, type);
        if (type == NBTType.ALL_SAVE || type == NBTType.TILE_UPDATE) {
            compound.func_74768_a(DEVICE_LEVEL, deviceLevel);
        }
        if (type == NBTType.ALL_SAVE || type == NBTType.TILE_DROP) {
            compound.func_74782_a(BALANCE, energy.writeToNBT());
            rf.write(compound);
            ic2.write(compound);
        }
        // A dropped item does not keep the network link.
        if (type == NBTType.TILE_DROP) {
            compound.func_82580_o("networkID");
        }
        return compound;
    }

    /**
     * Mirrors writeCustomNBT; a saved level outside the allowed range is ignored instead of
     * reaching the throwing setter.
     */
    @Override
    public void readCustomNBT(NBTTagCompound compound, NBTType type) {
        super.readCustomNBT(compound, type);
        if ((type == NBTType.ALL_SAVE || type == NBTType.TILE_UPDATE)
                && compound.func_74764_b(DEVICE_LEVEL)) {
            int savedLevel = compound.func_74762_e(DEVICE_LEVEL);
            if (savedLevel >= 0 && savedLevel <= FluxNetworksUltimateAddon.MAX_DEVICE_TIER) {
                setDeviceLevel(savedLevel);
            }
        }
        if (type == NBTType.ALL_SAVE || type == NBTType.TILE_DROP) {
            energy.readFromNBT(compound.func_74775_l(BALANCE));
            // The revision is bumped because reading the buffer does not go through
            // markEnergyChanged.
            energyRevision++;
            rf.read(compound);
            ic2.read(compound);
        }
        // A placed item starts with no network, matching the tag removed on drop.
        if (type == NBTType.TILE_DROP) {
            networkID = -1;
        }
    }
}
