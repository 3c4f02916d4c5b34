// Stand-in for the host energy mod's screen feedback.
package com.ycj0614.fluxnetworks.api.gui;

public enum EnumFeedbackInfo {
    NONE, SUCCESS, PASSWORD_REQUIRE, ILLEGAL_PASSWORD, REJECT
}
