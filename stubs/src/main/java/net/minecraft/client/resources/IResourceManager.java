// Stand-in for Minecraft's resource manager: assets/<domain>/<path> on the classpath.
package net.minecraft.client.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import net.minecraft.util.ResourceLocation;

public class IResourceManager {
    public IResource func_110536_a(ResourceLocation location) throws IOException {
        String path = "assets/" + location.func_110624_b() + "/" + location.func_110623_a();
        // Only the classpath is searched; Minecraft also searches resource packs.
        URL url = IResourceManager.class.getClassLoader().getResource(path);
        if (url == null) throw new FileNotFoundException(location.toString());
        return new IResource(url);
    }
}
