// Stand-in for Minecraft's resource name: a domain and a path under assets/.
package net.minecraft.util;

/**
 * No equals or hashCode, unlike Minecraft's.
 */
public class ResourceLocation {
    private final String domain;
    private final String path;

    public ResourceLocation(String domain, String path) {
        this.domain = domain;
        this.path = path;
    }

    public String func_110624_b() { return domain; }
    public String func_110623_a() { return path; }

    @Override public String toString() { return domain + ":" + path; }
}
