/*
 * Holds the version string that the mod annotation reports as the mod's version.
 */
package dev.yhh.fluxnetworksultimateaddon;

public class BuildInfo {
    public static final String VERSION = "1.0.22-legacy-alpha.1";
    private BuildInfo() {}
}
