// Stand-in for the host energy mod's tab button.
package com.ycj0614.fluxnetworks.client.gui.button;

import com.ycj0614.fluxnetworks.api.gui.EnumNavigationTabs;
import com.ycj0614.fluxnetworks.client.gui.basic.GuiButtonCore;

public class NavigationButton extends GuiButtonCore {
    public final EnumNavigationTabs tab;
    protected boolean isCurrentTab;

    public NavigationButton(int x, int y, EnumNavigationTabs tab) {
        super(x, y, 16, 16, null);
        this.tab = tab;
    }

    public NavigationButton setMain() {
        isCurrentTab = true;
        return this;
    }
}
