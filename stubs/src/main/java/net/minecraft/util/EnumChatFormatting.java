// Stand-in for Minecraft's chat colours: each prints as its section-sign code.
package net.minecraft.util;

public enum EnumChatFormatting {
    /**
     * Only three of Minecraft's codes exist.
     */
    GRAY('7'), GREEN('a'), RED('c');

    private final char code;

    EnumChatFormatting(char code) { this.code = code; }

    @Override public String toString() { return "\u00a7" + code; }
}
