// Stand-in for Minecraft's container screen: centred panel, background then foreground.
package net.minecraft.client.gui.inventory;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.inventory.Container;

public abstract class GuiContainer extends GuiScreen {
    public Container field_147002_h;
    protected int field_146999_f = 176;
    protected int field_147000_g = 166;
    protected int field_147003_i;
    protected int field_147009_r;

    public GuiContainer(Container container) {
        this.field_147002_h = container;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // Does not set the player's open container as Minecraft does here; showContainer sets it
        // instead.
        field_147003_i = (field_146294_l - field_146999_f) / 2;
        field_147009_r = (field_146295_m - field_147000_g) / 2;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Draws no slots, items or hover tooltip between the two layers, unlike Minecraft.
        func_146976_a(partialTicks, mouseX, mouseY);
        super.func_73863_a(mouseX, mouseY, partialTicks);
        func_146979_b(mouseX, mouseY);
    }

    protected abstract void func_146976_a(float partialTicks, int mouseX, int mouseY);

    protected void func_146979_b(int mouseX, int mouseY) {}

    /** Escape and the inventory key (E) close the container on both sides. */
    @Override
    protected void func_73869_a(char character, int keyCode) {
        if (keyCode == 1 || keyCode == 18) field_146297_k.field_71439_g.closeScreen();
    }

    @Override
    public void func_146281_b() {
        if (field_146297_k.field_71439_g != null && field_147002_h != null) field_147002_h.func_75134_a(field_146297_k.field_71439_g);
    }
}
