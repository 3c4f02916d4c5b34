// Stand-in for Minecraft's HUD: keeps the last record-playing line.
package net.minecraft.client.gui;

public class GuiIngame {
    private String recordPlaying;

    /**
     * Ignores the rainbow flag and starts no display timer, unlike Minecraft.
     */
    public void func_110326_a(String text, boolean rainbow) { recordPlaying = text; }

    public String recordPlaying() { return recordPlaying; }
}
