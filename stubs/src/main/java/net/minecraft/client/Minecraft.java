// Stand-in for the Minecraft client: its player, current screen, font, HUD, textures and
// resources, and the calls that tick, draw, click and type into the current screen.
package net.minecraft.client;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.entity.player.EntityPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;

    public EntityPlayer field_71439_g;
    public GuiScreen field_71462_r;
    public final FontRenderer field_71466_p = new FontRenderer();
    public final GuiIngame field_71456_v = new GuiIngame();
    private final TextureManager textures = new TextureManager();
    private final IResourceManager resources = new IResourceManager();

    public static Minecraft func_71410_x() { return INSTANCE; }

    public TextureManager func_110434_K() { return textures; }
    public IResourceManager func_110442_L() { return resources; }

    public void func_147108_a(GuiScreen screen) {
        // Swaps in the new screen before the old one's close hook runs, where Minecraft runs that
        // hook first; the size is always a fixed 640x360, and null never turns into the main menu
        // here.
        GuiScreen old = field_71462_r;
        field_71462_r = screen;
        if (old != null) old.func_146281_b();
        if (screen != null) screen.func_146280_a(this, WIDTH, HEIGHT);
    }

    public void tickScreen() { if (field_71462_r != null) field_71462_r.func_73876_c(); }
    public void drawScreen(int mouseX, int mouseY) { if (field_71462_r != null) field_71462_r.func_73863_a(mouseX, mouseY, 0F); }
    public void click(int mouseX, int mouseY, int button) { if (field_71462_r != null) field_71462_r.mouseClicked(mouseX, mouseY, button); }
    public void type(char character, int keyCode) { if (field_71462_r != null) field_71462_r.keyTyped(character, keyCode); }
}
