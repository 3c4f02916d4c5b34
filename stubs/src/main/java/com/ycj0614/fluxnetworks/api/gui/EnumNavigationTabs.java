// Stand-in for the host energy mod's screen tabs.
package com.ycj0614.fluxnetworks.api.gui;

import java.util.Locale;

import net.minecraft.client.resources.I18n;

public enum EnumNavigationTabs {
    TAB_HOME, TAB_SELECTION, TAB_CREATE;

    public String getTranslatedName() {
        return I18n.func_135052_a("gui.tab." + name().substring(4).toLowerCase(Locale.ROOT));
    }
}
