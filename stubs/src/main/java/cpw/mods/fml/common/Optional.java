// Stand-in for FML's Optional markers; the interfaces named are always present here.
package cpw.mods.fml.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Optional {
    private Optional() {}

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Interface {
        String iface();
        String modid();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface InterfaceList {
        Interface[] value();
    }
}
