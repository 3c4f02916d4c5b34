// Stand-in for Minecraft's resource: a stream of its bytes.
package net.minecraft.client.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class IResource {
    private final URL url;

    IResource(URL url) { this.url = url; }

    public InputStream func_110527_b() throws IOException { return url.openStream(); }
}
