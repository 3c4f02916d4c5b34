// Stand-in for the host energy mod's network choice check: access, else the password.
package com.ycj0614.fluxnetworks.common.network;

import com.ycj0614.fluxnetworks.api.gui.EnumFeedbackInfo;
import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkServer;

import net.minecraft.entity.player.EntityPlayer;

public class PacketTileHandler {
    public static EnumFeedbackInfo checkNetworkSelection(IFluxNetwork network, EntityPlayer player, String password) {
        if (!(network instanceof FluxNetworkServer)) return EnumFeedbackInfo.REJECT;
        if (network.getMemberPermission(player).canAccess()) return EnumFeedbackInfo.SUCCESS;
        if (password.isEmpty()) return EnumFeedbackInfo.PASSWORD_REQUIRE;
        return password.equals(((FluxNetworkServer) network).getPassword()) ? EnumFeedbackInfo.SUCCESS : EnumFeedbackInfo.ILLEGAL_PASSWORD;
    }
}
