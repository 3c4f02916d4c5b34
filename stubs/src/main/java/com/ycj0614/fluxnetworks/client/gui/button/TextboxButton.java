// Stand-in for the host energy mod's text box.
package com.ycj0614.fluxnetworks.client.gui.button;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiTextField;

public class TextboxButton extends GuiTextField {
    private boolean visible = true;

    public TextboxButton(FontRenderer font, int x, int y, int width, int height, int maxLength) {
        super(font, x, y, width, height);
        func_146203_f(maxLength);
    }

    public boolean isFocused() { return func_146206_l(); }
    public boolean getVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
}
