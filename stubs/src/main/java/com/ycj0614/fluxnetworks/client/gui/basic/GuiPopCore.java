// Stand-in for the host energy mod's popup over a screen.
package com.ycj0614.fluxnetworks.client.gui.basic;

import net.minecraft.entity.player.EntityPlayer;

public abstract class GuiPopCore {
    protected final GuiTabCore host;
    protected final EntityPlayer player;

    protected GuiPopCore(GuiTabCore host, EntityPlayer player) {
        this.host = host;
        this.player = player;
    }

    public void init() {}
    public void draw(int mouseX, int mouseY) {}
    public void mouseClicked(int mouseX, int mouseY, int mouseButton) {}

    /** Escape closes the popup. */
    public void keyTyped(char character, int keyCode) {
        if (keyCode == 1) host.closePopUp();
    }
}
