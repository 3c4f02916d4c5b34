// Stand-in for the host energy mod's connector kinds.
package com.ycj0614.fluxnetworks.api.network;

public enum ConnectionType {
    PLUG, POINT, STORAGE, CONTROLLER;

    public boolean isPlug() { return this == PLUG; }
    public boolean isPoint() { return this == POINT; }
    public boolean isStorage() { return this == STORAGE; }
    public boolean isController() { return this == CONTROLLER; }
}
