// Stand-in for Minecraft's StatCollector: translates from every assets/*/lang/en_US.lang.
package net.minecraft.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

public class StatCollector {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_US\\.lang");
    private static Map<String, String> table;

    public static String func_74838_a(String key) {
        String value = table().get(key);
        return value == null ? key : value;
    }

    public static String func_74837_a(String key, Object... arguments) {
        // A bad format string throws here; Minecraft's formatted translation catches
        // IllegalFormatException and returns an error text.
        return String.format(func_74838_a(key), arguments);
    }

    private static synchronized Map<String, String> table() {
        if (table != null) return table;
        table = new HashMap<String, String>();
        try {
            Enumeration<URL> roots = StatCollector.class.getClassLoader().getResources("assets/");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                URLConnection connection = root.openConnection();
                if (connection instanceof JarURLConnection) {
                    JarFile jar = ((JarURLConnection) connection).getJarFile();
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        JarEntry entry = entries.nextElement();
                        if (LANG_FILE.matcher(entry.getName()).matches()) load(jar.getInputStream(entry));
                    }
                } else if ("file".equals(root.getProtocol())) {
                    File[] domains = new File(root.toURI()).listFiles();
                    for (File domain : domains == null ? new File[0] : domains) {
                        File lang = new File(domain, "lang/en_US.lang");
                        if (lang.isFile()) load(lang.toURI().toURL().openStream());
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException failure) {
            throw new IllegalStateException("Cannot read the language files", failure);
        }
        return table;
    }

    private static void load(InputStream stream) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int equals = line.indexOf('=');
                if (line.startsWith("#") || equals <= 0) continue;
                // Values are kept as written; Minecraft's translator rewrites numeric %d and %f
                // placeholders to %s when it loads them.
                table.put(line.substring(0, equals), line.substring(equals + 1));
            }
        }
    }
}
