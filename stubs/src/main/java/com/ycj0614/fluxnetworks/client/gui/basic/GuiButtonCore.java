// Stand-in for the host energy mod's screen button, placed relative to the panel.
package com.ycj0614.fluxnetworks.client.gui.basic;

import net.minecraft.client.Minecraft;

public class GuiButtonCore {
    public int x;
    public int y;
    public int width;
    public int height;
    public String text;
    public boolean clickable = true;

    public GuiButtonCore(int x, int y, int width, int height, String text) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.text = text;
    }

    public boolean isMouseHovered(Minecraft mc, int mouseX, int mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void drawButton(Minecraft mc, int mouseX, int mouseY, int guiLeft, int guiTop) {
        if (text != null) mc.field_71466_p.func_78276_b(text, x, y, -1);
    }
}
