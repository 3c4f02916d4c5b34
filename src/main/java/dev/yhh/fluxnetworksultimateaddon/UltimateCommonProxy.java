package dev.yhh.fluxnetworksultimateaddon;

public class UltimateCommonProxy {
    public void registerClientRenderers() {}
    /**
     * There is no screen on this side, so this returns null.
     */
    public Object createTestEngineScreen(TestEngineContainer container) { return null; }
    /** Client hook; no-op on the dedicated server. */
    public void showPersonalBalance(long scaledTotal) {}
}
