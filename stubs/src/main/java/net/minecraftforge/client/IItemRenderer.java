// Stand-in for Forge's item renderer; nothing is drawn here.
package net.minecraftforge.client;

/**
 * Declares none of Forge's methods.
 */
public interface IItemRenderer {
}
