// Stand-in for the host energy mod's network selection tab: one row per network, 13 px apart
// from y 22, and a create button.
package com.ycj0614.fluxnetworks.client.gui.tab;

import com.ycj0614.fluxnetworks.FluxNetworks;
import com.ycj0614.fluxnetworks.api.gui.EnumFeedbackInfo;
import com.ycj0614.fluxnetworks.api.gui.EnumNavigationTabs;
import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.api.network.INetworkConnector;
import com.ycj0614.fluxnetworks.client.gui.basic.GuiButtonCore;
import com.ycj0614.fluxnetworks.client.gui.basic.GuiTabCore;
import com.ycj0614.fluxnetworks.client.gui.popups.GuiPopNetworkPassword;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkCache;
import com.ycj0614.fluxnetworks.common.network.PacketTileHandler;
import com.ycj0614.fluxnetworks.common.tileentity.TileFluxCore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;

public class GuiTabDetailedSelection extends GuiTabCore {
    public IFluxNetwork selectedNetwork;
    private final List<IFluxNetwork> rows = new ArrayList<IFluxNetwork>();
    private GuiButtonCore createButton;

    public GuiTabDetailedSelection(EntityPlayer player, INetworkConnector connector) {
        super(player, connector);
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        configureNavigationButtons(EnumNavigationTabs.TAB_SELECTION, navigationTabs);
        rows.clear();
        rows.addAll(FluxNetworkCache.instance.getAllNetworks());
        for (int i = 0; i < rows.size(); i++) buttons.add(new GuiButtonCore(12, 22 + 13 * i, 144, 12, rows.get(i).getNetworkName()));
        createButton = new GuiButtonCore(12, 150, 40, 12, "+");
        buttons.add(createButton);
    }

    @Override
    public void onButtonClicked(GuiButtonCore button, int guiX, int guiY, int mouseButton) {
        int row = buttons.indexOf(button);
        if (mouseButton == 0 && button == createButton) {
            openCreateTab();
        } else if (mouseButton == 0 && row >= 0 && row < rows.size()) {
            selectedNetwork = rows.get(row);
            setConnectedNetwork(selectedNetwork.getNetworkID(), "");
        } else {
            super.onButtonClicked(button, guiX, guiY, mouseButton);
        }
    }

    protected void openCreateTab() {
        GuiTabCreate create = new GuiTabCreate(player, connector);
        create.field_147002_h = field_147002_h;
        field_146297_k.func_147108_a(create);
    }

    /** Connects the tile to the network when the player may, asking for a password if needed. */
    public void setConnectedNetwork(int networkID, String password) {
        IFluxNetwork target = FluxNetworkCache.instance.getNetwork(networkID);
        EnumFeedbackInfo result = PacketTileHandler.checkNetworkSelection(target, player.server(), password);
        if (result == EnumFeedbackInfo.SUCCESS && connector instanceof TileFluxCore) {
            ((TileFluxCore) connector).networkID = networkID;
            closePopUp();
        } else if (result == EnumFeedbackInfo.PASSWORD_REQUIRE && !hasActivePopup()) {
            openPopUp(new GuiPopNetworkPassword(this, player, connector));
        }
        FluxNetworks.proxy.setFeedback(result, true);
    }
}
