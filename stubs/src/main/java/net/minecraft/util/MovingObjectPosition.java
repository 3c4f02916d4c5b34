// Stand-in for Minecraft's ray-trace hit, which the pick-block call carries.
package net.minecraft.util;

/**
 * Holds no hit data, unlike Minecraft's.
 */
public class MovingObjectPosition {
}
