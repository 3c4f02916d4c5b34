/*
 * Runs transfers for networks that hold an UltimateDevice and tracks per-network external input
 * and output rates. transfer sorts connectors into plugs, storages and points or controllers, then
 * moves energy in fixed passes: exact BigNumber moves between Ultimate pairs first, then
 * long-sized moves for every other pair. Rates accumulate in a WeakHashMap keyed by network;
 * recordExternalInput, recordExternalOutput and sampleExternalRates add raw amounts, and every
 * twentieth sample replaces the averages the getters return.
 */
package dev.yhh.fluxnetworksultimateaddon;

import com.ycj0614.fluxnetworks.api.network.ConnectionType;
import com.ycj0614.fluxnetworks.api.network.FluxLogicType;
import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.api.network.ITransferHandler;
import com.ycj0614.fluxnetworks.api.tiles.IFluxConnector;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import sonar.fluxnetworks.api.energy.BigNumber;

/**
 * Exact-energy scheduler for networks that contain Ultimate devices. Networks
 * without them are left to the default flow.
 */
final class UltimateNetworkTick {
    private UltimateNetworkTick() {}

    /** Offers generated energy to the first Ultimate storage in the network. */
    static BigNumber receiveGenerated(IFluxNetwork network,BigNumber amount,boolean simulate){
        // Returns zero for an invalid network, a null amount or a non-positive amount.
        if(network.isInvalid()||amount==null||amount.signum()<=0)return BigNumber.valueOf(0L);
        // Only the first matching storage is offered energy; anything it refuses is not passed to
        // another storage. Input is recorded only for real, non-simulated transfers.
        for(IFluxConnector device:network.getConnections(FluxLogicType.ANY)) if(device instanceof UltimateDevice.Storage&&((UltimateDevice.Storage)device).isInNetwork(network)){BigNumber received=((UltimateDevice.Storage)device).receiveGeneratedEnergy(amount,simulate);if(!simulate)recordExternalInput(network,received);return received;}
        return BigNumber.valueOf(0L);
    }
    /**
     * Weak keys let a network's entry disappear once nothing else holds that network object.
     */
    private static final Map<IFluxNetwork,ExternalRates>RATES=new WeakHashMap<IFluxNetwork,ExternalRates>();
    /**
     * input and output sum the current 20-sample window; the average fields keep the last
     * completed window.
     */
    private static final class ExternalRates{private int ticks;private BigNumber input=BigNumber.valueOf(0L),output=BigNumber.valueOf(0L),averageInput=BigNumber.valueOf(0L),averageOutput=BigNumber.valueOf(0L);}
    static void recordExternalInput(IFluxNetwork network,BigNumber amount){if(!network.isInvalid()&&amount.signum()>0)rates(network).input.add(amount);}
    static void recordExternalOutput(IFluxNetwork network,BigNumber amount){if(!network.isInvalid()&&amount.signum()>0)rates(network).output.add(amount);}
    /**
     * Returns a copy so callers cannot change the stored average.
     */
    static BigNumber getExternalInput(IFluxNetwork network){ExternalRates rates=RATES.get(network);return rates==null?BigNumber.valueOf(0L):rates.averageInput.deepCopy();}
    static BigNumber getExternalOutput(IFluxNetwork network){ExternalRates rates=RATES.get(network);return rates==null?BigNumber.valueOf(0L):rates.averageOutput.deepCopy();}
    /**
     * Counts only loaded, non-Ultimate members: positive plug change as input and negated negative
     * point or controller change as output. On the twentieth call both sums are divided, for
     * example 4000 over 20 samples gives 200 per sample, and then reset.
     */
    static void sampleExternalRates(FluxNetworkServer network){ExternalRates rates=rates(network);for(IFluxConnector device:network.getConnections(FluxLogicType.ANY)){if(device instanceof UltimateDevice||!device.isChunkLoaded()||device.getNetwork()!=network)continue;ConnectionType type=device.getConnectionType();long change=device.getTransferHandler().getChange();if(type.isPlug()&&change>0)rates.input.add(BigNumber.valueOf(change));if((type.isPoint()||type.isController())&&change<0)rates.output.add(BigNumber.valueOf(-change));}if(++rates.ticks==20){rates.averageInput=rates.input.divideSmallInteger(20L);rates.averageOutput=rates.output.divideSmallInteger(20L);rates.input=BigNumber.valueOf(0L);rates.output=BigNumber.valueOf(0L);rates.ticks=0;}}
    private static ExternalRates rates(IFluxNetwork network){return RATES.computeIfAbsent(network,ignored->new ExternalRates());}

    /** @return true when the network contains an Ultimate device and was handled here. */
    static boolean transfer(FluxNetworkServer network){
        // Ultimate devices need only isInNetwork, while other connectors must also be chunk-loaded
        // and on this network. A plug type is checked first, so it never lands in buffers or
        // targets.
        List<IFluxConnector>sources=new ArrayList<IFluxConnector>(),targets=new ArrayList<IFluxConnector>(),buffers=new ArrayList<IFluxConnector>();
        boolean ultimate=false;
        for(IFluxConnector c:network.getConnections(FluxLogicType.ANY)){if(c instanceof UltimateDevice){if(!((UltimateDevice)c).isInNetwork(network))continue;ultimate=true;}else if(!c.isChunkLoaded()||c.getNetwork()!=network)continue;
            ConnectionType t=c.getConnectionType(); if(t.isPlug())sources.add(c); else if(t.isStorage())buffers.add(c); else if(t.isPoint()||t.isController())targets.add(c);}
        // When no Ultimate member is found, no energy has been moved.
        if(!ultimate)return false;
        // Higher logic priority first; buffers are not sorted and keep connection order.
        Comparator<IFluxConnector>byPriority=Comparator.comparingInt(IFluxConnector::getLogicPriority).reversed();
        sources.sort(byPriority);targets.sort(byPriority);
        // Exact passes run before the long passes, so Ultimate pairs settle first: sources to
        // targets, sources to buffers, then buffers to targets.
        for(IFluxConnector target:targets)for(IFluxConnector source:sources)transferExact(source,target);
        for(IFluxConnector buffer:buffers)for(IFluxConnector source:sources)transferExact(source,buffer);
        for(IFluxConnector target:targets)for(IFluxConnector buffer:buffers)transferExact(buffer,target);
        // Every non-exact source and target pair gets a long transfer attempt.
        for(IFluxConnector target:targets)for(IFluxConnector source:sources)if(!isExactPair(source,target))transferLong(source,target);
        // Each buffer is filled from only the first source that moves energy, then drained into
        // only the first target that accepts some.
        for(IFluxConnector buffer:buffers){for(IFluxConnector source:sources)if(!isExactPair(source,buffer)&&transferLong(source,buffer))break;for(IFluxConnector target:targets)if(!isExactPair(buffer,target)&&transferLong(buffer,target))break;}
        return true;
    }

    private static boolean isExactPair(IFluxConnector source,IFluxConnector target){return source instanceof UltimateDevice&&target instanceof UltimateDevice;}

    private static void transferExact(IFluxConnector sourceConnector,IFluxConnector targetConnector){
        // The request is bounded by what the source holds, so moveTo never asks for more than is
        // available.
        if(!isExactPair(sourceConnector,targetConnector))return;UltimateDevice source=(UltimateDevice)sourceConnector;UltimateDevice target=(UltimateDevice)targetConnector;BigNumber available=source.getEnergyStored();if(available.signum()<=0)return;BigNumber request=target.networkExactRequest(available);if(request.signum()<=0)return;source.moveTo(target,request);
    }

    private static boolean transferLong(IFluxConnector source,IFluxConnector target){
        // An Ultimate target is asked with Long.MAX_VALUE as the bound, others through their
        // handler's request; nothing happens for a non-positive want.
        ITransferHandler targetHandler=target.getTransferHandler();long want=target instanceof UltimateDevice?((UltimateDevice)target).networkRequest(Long.MAX_VALUE):targetHandler.getRequest();if(want<=0)return false;
        // Credits the target with exactly what was debited, and returns true only when a positive
        // amount moved.
        long moved=source instanceof UltimateDevice?((UltimateDevice)source).debitForNetwork(want):source.getTransferHandler().removeFromBuffer(want);if(moved<=0)return false;
        if(target instanceof UltimateDevice)((UltimateDevice)target).creditFromNetwork(moved);else targetHandler.addToBuffer(moved);return true;
    }
}
