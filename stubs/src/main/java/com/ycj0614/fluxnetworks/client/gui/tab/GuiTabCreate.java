// Stand-in for the host energy mod's create tab: name, security, password and colour; the
// create button makes the network and goes on to the selection tab.
package com.ycj0614.fluxnetworks.client.gui.tab;

import com.ycj0614.fluxnetworks.FluxNetworks;
import com.ycj0614.fluxnetworks.api.gui.EnumFeedbackInfo;
import com.ycj0614.fluxnetworks.api.gui.EnumNavigationTabs;
import com.ycj0614.fluxnetworks.api.network.INetworkConnector;
import com.ycj0614.fluxnetworks.api.network.SecurityType;
import com.ycj0614.fluxnetworks.client.gui.basic.GuiButtonCore;
import com.ycj0614.fluxnetworks.client.gui.basic.GuiTabCore;
import com.ycj0614.fluxnetworks.client.gui.button.TextboxButton;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkCache;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;

public class GuiTabCreate extends GuiTabCore {
    protected final List<TextboxButton> textBoxes = new ArrayList<TextboxButton>();
    protected SecurityType securityType = SecurityType.PUBLIC;
    protected TextboxButton name;
    protected TextboxButton password;
    protected GuiButtonCore security;
    protected GuiButtonCore create;

    public GuiTabCreate(EntityPlayer player, INetworkConnector connector) {
        super(player, connector);
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        configureNavigationButtons(EnumNavigationTabs.TAB_CREATE, navigationTabs);
        textBoxes.clear();
        name = new TextboxButton(field_146289_q, field_147003_i + 16, field_147009_r + 28, 144, 12, 24);
        name.func_146180_a(player.func_146103_bH().getName() + "'s Network");
        password = new TextboxButton(field_146289_q, field_147003_i + 16, field_147009_r + 62, 144, 12, 16);
        password.setVisible(securityType == SecurityType.ENCRYPTED);
        textBoxes.add(name);
        textBoxes.add(password);
        security = new GuiButtonCore(16, 44, 128, 15, securityType.name());
        create = new GuiButtonCore(60, 140, 52, 12, "Create");
        buttons.add(security);
        buttons.add(create);
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        for (TextboxButton box : textBoxes) if (box.getVisible()) box.func_146192_a(mouseX, mouseY, mouseButton);
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    public void onButtonClicked(GuiButtonCore button, int guiX, int guiY, int mouseButton) {
        if (mouseButton == 0 && button == security) {
            securityType = securityType == SecurityType.PUBLIC ? SecurityType.ENCRYPTED : SecurityType.PUBLIC;
            security.text = securityType.name();
            password.setVisible(securityType == SecurityType.ENCRYPTED);
        } else if (mouseButton == 0 && button == create) {
            String secret = securityType == SecurityType.ENCRYPTED ? password.func_146179_b() : "";
            FluxNetworkCache.instance.createNetwork(player.func_146103_bH().getId(), name.func_146179_b(), 0x2CE0FF, securityType, secret);
            FluxNetworks.proxy.setFeedback(EnumFeedbackInfo.SUCCESS, true);
            openSelectionAfterCreate();
        } else {
            super.onButtonClicked(button, guiX, guiY, mouseButton);
        }
    }

    protected void openSelectionAfterCreate() {
        GuiTabDetailedSelection selection = new GuiTabDetailedSelection(player, connector);
        selection.field_147002_h = field_147002_h;
        field_146297_k.func_147108_a(selection);
    }

    /** A focused box takes the key, Escape unfocusing it; otherwise the screen does. */
    @Override
    protected void keyTypedMain(char character, int keyCode) {
        for (TextboxButton box : textBoxes) {
            if (!box.isFocused()) continue;
            if (keyCode == 1) box.func_146195_b(false);
            else box.func_146201_a(character, keyCode);
            return;
        }
        super.keyTypedMain(character, keyCode);
    }

    @Override
    protected void drawForegroundLayer(int mouseX, int mouseY) {
        super.drawForegroundLayer(mouseX, mouseY);
        for (TextboxButton box : textBoxes) if (box.getVisible()) box.func_146194_f();
    }
}
