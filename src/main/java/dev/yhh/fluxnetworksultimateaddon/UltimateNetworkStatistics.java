/*
 * Supplies FE energy statistics as BigNumbers so totals may exceed a long. capture walks the
 * network's loaded member connectors, summing storage-type devices into stored energy and all
 * others into buffer, and takes input and output from UltimateNetworkTick's averaged external
 * rates. read restores the same four values from NBT. Values indexes them by Metric ordinal, so
 * the order input, output, buffer, energy used by capture and BIG_KEYS has to match that enum.
 */
package dev.yhh.fluxnetworksultimateaddon;

import com.ycj0614.fluxnetworks.api.network.FluxLogicType;
import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.api.tiles.IFluxConnector;
import com.ycj0614.fluxnetworks.common.connection.NetworkStatistics;

import java.util.OptionalLong;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.common.util.Constants;

import sonar.fluxnetworks.api.energy.BigNumber;

final class UltimateNetworkStatistics implements NetworkStatistics.EnergyExtension {
    /**
     * Index i here pairs with index i in LEGACY_KEYS and with the Values slot of the same index.
     */
    private static final String[]BIG_KEYS={"big_input","big_output","big_total_buffer","big_total_energy"};
    /** Older keys holding plain long values, read when the big-number key is absent. */
    private static final String[]LEGACY_KEYS={"l1","l2","l3","l4"};

    public NetworkStatistics.EnergySnapshot capture(IFluxNetwork network){BigNumber buffer=BigNumber.valueOf(0L);BigNumber storage=BigNumber.valueOf(0L);
        // Connectors on another network or in unloaded chunks are skipped. Ultimate devices add
        // their exact stored BigNumber; others add their long transfer buffer.
        for(IFluxConnector device:network.getConnections(FluxLogicType.ANY)){if(device.getNetwork()!=network||!device.isChunkLoaded())continue;BigNumber target=device.getConnectionType().isStorage()?storage:buffer;if(device instanceof UltimateDevice)target.add(((UltimateDevice)device).getEnergyStored());else target.addEnergy(device.getTransferBuffer());}
        return new Values(UltimateNetworkTick.getExternalInput(network),UltimateNetworkTick.getExternalOutput(network),buffer,storage);}
    /**
     * For each slot, the big-number compound wins; otherwise the legacy long is read and clamped
     * at zero.
     */
    public NetworkStatistics.EnergySnapshot read(NBTTagCompound tag){BigNumber[]values=new BigNumber[BIG_KEYS.length];for(int i=0;i<values.length;i++)values[i]=tag.func_150297_b(BIG_KEYS[i],Constants.NBT.TAG_COMPOUND)?BigNumber.fromTag(tag.func_74775_l(BIG_KEYS[i])):BigNumber.valueOf(Math.max(0L,tag.func_74763_f(LEGACY_KEYS[i])));return new Values(values);}
    public String unit(){return "FE";}

    private static final class Values implements NetworkStatistics.EnergySnapshot { private final BigNumber[]values;private final String[]display=new String[BIG_KEYS.length];Values(BigNumber...values){this.values=values;}
        public long saturated(NetworkStatistics.Metric metric){return values[metric.ordinal()].getEnergyStoredLong();}
        /**
         * Each formatted string is built once and cached per metric; INPUT and OUTPUT use "FE/t",
         * the rest "FE".
         */
        public String format(NetworkStatistics.Metric metric){int index=metric.ordinal();if(display[index]==null)display[index]=formatEnergy(values[index],metric==NetworkStatistics.Metric.INPUT||metric==NetworkStatistics.Metric.OUTPUT?"FE/t":"FE");return display[index];}
        public void write(NBTTagCompound tag){for(int i=0;i<values.length;i++)tag.func_74782_a(BIG_KEYS[i],values[i].toTag());}
    }
    /**
     * Exact values below 1,000,000 print whole. Larger ones are scaled by thousands up to Qi, with
     * unit topping out at 10^18, which fits a long, and two truncated decimals. For example,
     * 1,234,567 gives 1.23 M FE and 1,050,000 gives 1.05 M FE, while 1,005,000 gives 1 M FE
     * because its hundredths truncate to zero. Inexact values use the calculation string with its
     * trailing " FE" swapped for the suffix.
     */
    private static final String[]COMPACT_SUFFIXES={"M","B","T","Qa","Qi"}; private static String formatEnergy(BigNumber amount,String suffix){OptionalLong exact=amount.getExactEnergyLong();if(exact.isPresent()){long value=exact.getAsLong();if(value<1_000_000)return value+" "+suffix;long unit=1_000_000;int index=0;while(index<COMPACT_SUFFIXES.length-1&&value/unit>=1_000){unit*=1_000;index++;}long hundredths=value%unit/(unit/100);return(value/unit)+(hundredths==0?"":"."+(hundredths<10?"0":"")+hundredths)+" "+COMPACT_SUFFIXES[index]+" "+suffix;}String text=amount.toCalculationString();return text.endsWith(" FE")?text.substring(0,text.length()-3)+" "+suffix:text;}
}
