// Stand-in for the host energy mod's password popup: Enter sends the typed password for the
// selected network.
package com.ycj0614.fluxnetworks.client.gui.popups;

import com.ycj0614.fluxnetworks.api.network.INetworkConnector;
import com.ycj0614.fluxnetworks.client.gui.basic.GuiPopCore;
import com.ycj0614.fluxnetworks.client.gui.button.TextboxButton;
import com.ycj0614.fluxnetworks.client.gui.tab.GuiTabDetailedSelection;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;

public class GuiPopNetworkPassword extends GuiPopCore {
    private final GuiTabDetailedSelection selection;
    private TextboxButton password;

    public GuiPopNetworkPassword(GuiTabDetailedSelection host, EntityPlayer player, INetworkConnector connector) {
        super(host, player);
        this.selection = host;
    }

    @Override
    public void init() {
        password = new TextboxButton(Minecraft.func_71410_x().field_71466_p, 40, 60, 100, 12, 16);
        password.func_146195_b(true);
    }

    @Override
    public void draw(int mouseX, int mouseY) {
        password.func_146194_f();
    }

    @Override
    public void keyTyped(char character, int keyCode) {
        if (keyCode == 28 || keyCode == 156) {
            if (selection.selectedNetwork != null) selection.setConnectedNetwork(selection.selectedNetwork.getNetworkID(), password.func_146179_b());
        } else if (!password.func_146201_a(character, keyCode)) {
            super.keyTyped(character, keyCode);
        }
    }
}
