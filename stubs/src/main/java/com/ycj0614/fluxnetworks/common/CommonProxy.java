// Stand-in for the host energy mod's proxy: its creative tab and the screens' feedback line.
package com.ycj0614.fluxnetworks.common;

import com.ycj0614.fluxnetworks.api.gui.EnumFeedbackInfo;

import net.minecraft.creativetab.CreativeTabs;

public class CommonProxy {
    public static final CreativeTabs creativeTabs = new CreativeTabs("fluxnetworks");
    private EnumFeedbackInfo feedback = EnumFeedbackInfo.NONE;

    public void setFeedback(EnumFeedbackInfo info, boolean fromServer) {
        feedback = info;
    }

    public EnumFeedbackInfo getFeedback() {
        return feedback;
    }
}
