/*
 * Holds the test engine's state (authorization, an on/off flag, a per-tick output amount, a
 * selected network id and a rotating start side) and pushes that output once per update. With a
 * valid network selected, the whole amount goes to UltimateNetworkTick.receiveGenerated. Otherwise
 * the six neighbouring tiles are sorted into exact BigNumber targets and legacy long or RF
 * targets, and TestEngineOutput.dispatch hands the output to them starting at nextSide. Every
 * state change ends in markStateDirty, and createSnapshot runs the same dispatch in simulate mode
 * to report the receivable amount.
 */
package dev.yhh.fluxnetworksultimateaddon;

import cofh.api.energy.IEnergyReceiver;

import com.ycj0614.fluxnetworks.api.gui.EnumFeedbackInfo;
import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkCache;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkInvalid;
import com.ycj0614.fluxnetworks.common.network.PacketTileHandler;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.common.util.ForgeDirection;

import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.api.energy.IBigNumberEnergyStorage;
import sonar.fluxnetworks.api.energy.IFNEnergyStorage;

/** Server side of the test engine: authorization, network selection and rotating directional output. */
public final class TestEngineTile extends TileEntity {
    /**
     * dispatching is a re-entry guard: dispatch sets it, its finally block clears it, and both the
     * update and dispatch return early while it is set.
     */
    private boolean authorized, enabled, dispatching;
    /**
     * nextSide stays in 0..5 and indexes ForgeDirection ordinals; a networkId of zero or below
     * means no network is selected.
     */
    private int nextSide, networkId;
    private static final class RfDispatch {
        /**
         * Returns null when the tile is not an IEnergyReceiver or refuses a connection on that
         * side, so the slot is left empty; otherwise it wraps receiveEnergy for that side in
         * TestEngineOutput.rfUnits.
         */
        static TestEngineOutput.Exact target(TileEntity tile, ForgeDirection side) { if (!(tile instanceof IEnergyReceiver)) return null; IEnergyReceiver receiver=(IEnergyReceiver)tile; if(!receiver.canConnectEnergy(side)) return null; return TestEngineOutput.rfUnits((amount,simulate)->receiver.receiveEnergy(side,(int)amount,simulate)); }
    }
    /**
     * last is the amount accepted on the previous update and is compared each update to decide
     * whether to mark state dirty; internal is only persisted, under the key "energy".
     */
    private BigNumber output=new BigNumber(0L), last=new BigNumber(0L), internal=new BigNumber(0L);

    boolean isAuthorized() { return authorized; } void setAuthorized(boolean value){authorized=value;markStateDirty();}
    /**
     * With no network selected, any player may access; otherwise the network must be valid and
     * must grant the player member access.
     */
    boolean canAccess(EntityPlayer player){if(networkId<=0)return true; IFluxNetwork network=network(); return !network.isInvalid()&&network.getMemberPermission(player).canAccess();}
    /**
     * An id of zero or below, or an id naming an invalid network, clears the selection and still
     * returns NETWORK_SUCCESS through setNetwork. Only a SUCCESS from checkNetworkSelection stores
     * the id; password and other failures leave the current network unchanged.
     */
    int chooseNetwork(EntityPlayer player,int id,String password){if(id<=0)return setNetwork(0);IFluxNetwork network=FluxNetworkCache.instance.getNetwork(id); if(network.isInvalid())return setNetwork(0);EnumFeedbackInfo result=PacketTileHandler.checkNetworkSelection(network,player,password); switch(result){case SUCCESS:return setNetwork(id);case PASSWORD_REQUIRE:return TestEnginePackets.NETWORK_PASSWORD_REQUIRED;case ILLEGAL_PASSWORD:return TestEnginePackets.NETWORK_WRONG_PASSWORD;default:return TestEnginePackets.NETWORK_REJECTED;}}
    private int setNetwork(int id){networkId=id;markStateDirty();return TestEnginePackets.NETWORK_SUCCESS;}
    /**
     * Stores a deep copy, so the caller's BigNumber can change later without affecting the engine.
     */
    void apply(boolean enabledValue,BigNumber outputValue){output=outputValue.deepCopy();enabled=enabledValue; markStateDirty();}
    /**
     * Does nothing while no world is attached, for example before the tile is placed, and
     * otherwise passes this tile and its coordinates to the world.
     */
    private void markStateDirty(){if(field_145850_b!=null)field_145850_b.func_147476_b(field_145851_c,field_145848_d,field_145849_e,this);}
    /**
     * Returns the FluxNetworkInvalid sentinel instead of null when nothing is selected, so callers
     * can always test isInvalid.
     */
    private IFluxNetwork network(){return networkId<=0?FluxNetworkInvalid.instance:FluxNetworkCache.instance.getNetwork(networkId);}

    @Override public void func_145845_h(){
        // Skips the update with no world, when the world's field_72995_K flag is set, or during a
        // dispatch already in progress.
        if(field_145850_b==null||field_145850_b.field_72995_K||dispatching)return;
        BigNumber accepted=dispatch(false);
        // The start side moves on whenever output is active, whether or not anything was accepted;
        // for example, 5 wraps to (5+1)%6 = 0.
        int oldSide=nextSide; if(authorized&&enabled&&output.signum()>0)nextSide=(nextSide+1)%6;
        // Marks state dirty only when the side or the accepted amount changed, which avoids a
        // dirty mark on every update.
        if(oldSide!=nextSide||last.compareTo(accepted)!=0){last=accepted;markStateDirty();}
    }

    private BigNumber dispatch(boolean simulate){
        // Returns a fresh zero when inactive, so callers may freely modify the result.
        if(!authorized||!enabled||output.signum()<=0||dispatching||field_145850_b==null||field_145850_b.field_72995_K)return new BigNumber(0L);
        // A valid network takes precedence: neighbours are not offered anything then. The output
        // is copied so the receiver cannot alter the engine's stored amount.
        dispatching=true; try{IFluxNetwork network=network(); if(!network.isInvalid())return UltimateNetworkTick.receiveGenerated(network,output.deepCopy(),simulate);
            // Both arrays are indexed by direction ordinal; null slots mean no target on that
            // side.
            TestEngineOutput.Exact[] exact=new TestEngineOutput.Exact[6]; TestEngineOutput.Exact[] legacy=new TestEngineOutput.Exact[6];
            // Skips positions the world's func_72899_e check rejects, empty positions, and tiles
            // whose func_145837_r flag is set.
            for(ForgeDirection direction:ForgeDirection.VALID_DIRECTIONS){int x=field_145851_c+direction.offsetX,y=field_145848_d+direction.offsetY,z=field_145849_e+direction.offsetZ; if(!field_145850_b.func_72899_e(x,y,z))continue; TileEntity tile=field_145850_b.func_147438_o(x,y,z); if(tile==null||tile.func_145837_r())continue;
                // Order of preference per side: a BigNumber storage that can receive, then
                // IFNEnergyStorage, then RF only when hasRf is set. A BigNumber storage that
                // cannot receive falls through to the later checks. RF is queried on the opposite
                // face, the one facing this engine.
                if(tile instanceof IBigNumberEnergyStorage&&((IBigNumberEnergyStorage)tile).canReceive())exact[direction.ordinal()]=((IBigNumberEnergyStorage)tile)::receiveEnergy;
                else if(tile instanceof IFNEnergyStorage)legacy[direction.ordinal()]=TestEngineOutput.wholeUnits(((IFNEnergyStorage)tile)::receiveEnergyL);
                else if(FluxNetworksUltimateAddon.hasRf)legacy[direction.ordinal()]=RfDispatch.target(tile,direction.getOpposite());
            } return TestEngineOutput.dispatch(output,nextSide,exact,legacy,simulate);
        } finally{dispatching=false;}
    }


    /**
     * The receivable figure comes from a simulated dispatch, which does not record network input
     * and leaves storage unchanged.
     */
    NBTTagCompound createSnapshot(){NBTTagCompound tag=new NBTTagCompound();writeState(tag);tag.func_74782_a("receivable",dispatch(true).toTag());return tag;}
    @Override public void func_145841_b(NBTTagCompound tag){super.func_145841_b(tag);writeState(tag);}
    /**
     * next_start_side is normalised with floorMod, so -1 reads as 5 and 7 as 1, keeping nextSide a
     * valid index.
     */
    private void writeState(NBTTagCompound tag){tag.func_74757_a("authorized",authorized);tag.func_74757_a("enabled",enabled);tag.func_74782_a("output_per_tick",output.toTag());tag.func_74768_a("next_start_side",nextSide);tag.func_74782_a("last_tick_output",last.toTag());tag.func_74782_a("energy",internal.toTag());tag.func_74768_a("network_id",networkId);} @Override public void func_145839_a(NBTTagCompound tag){super.func_145839_a(tag);authorized=tag.func_74767_n("authorized");enabled=tag.func_74767_n("enabled");output=value(tag,"output_per_tick");nextSide=Math.floorMod(tag.func_74762_e("next_start_side"),6);last=value(tag,"last_tick_output");internal=value(tag,"energy");networkId=tag.func_74762_e("network_id");}
    /**
     * Accepts three encodings: a compound tag via BigNumber.fromTag, a string parsed by the
     * BigNumber constructor, or otherwise a long clamped at zero. Malformed data yields zero
     * instead of an exception.
     */
    public static BigNumber value(NBTTagCompound tag,String key){ try{ if(tag.func_150297_b(key,Constants.NBT.TAG_COMPOUND))return BigNumber.fromTag(tag.func_74775_l(key)); if(tag.func_150297_b(key,Constants.NBT.TAG_STRING))return new BigNumber(tag.func_74779_i(key)); return BigNumber.valueOf(Math.max(0L,tag.func_74763_f(key)));}catch(IllegalArgumentException|ArithmeticException malformed){return new BigNumber(0L);}}
}
