/*
 * Drives the addon's screens through a stubbed client, as a player would. Each test builds a fresh
 * world with an owner and an authorized engine, opens a screen by right-clicking a block, and then
 * clicks, types and presses keys at coordinates measured from the open panel's top-left corner.
 * After each input the screen is redrawn, and the test checks the strings the font recorded. The
 * panel origin depends on which screen is open, so every helper works it out from the current
 * screen at the moment it is called. Click order therefore matters, because a click that switches
 * screens moves the origin for the next click.
 */
package dev.yhh.fluxnetworksultimateaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ycj0614.fluxnetworks.FluxNetworks;
import com.ycj0614.fluxnetworks.api.gui.EnumFeedbackInfo;
import com.ycj0614.fluxnetworks.api.network.SecurityType;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkCache;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkServer;

import dev.yhh.fluxnetworksultimateaddon.client.BigNumberDisplayFormatter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.energy.BigNumber;

/** Screens driven as a player would: clicks and keys at panel positions, then what they draw. */
class ScreensTest {
    /**
     * One shared client instance serves every test: the open screen, the font's record and all
     * input go through it.
     */
    private static final Minecraft MC = Minecraft.func_71410_x();
    private WorldServer world;
    private EntityPlayerMP owner;
    private TestEngineTile engine;

    /**
     * Runs before each test, so every test starts with the engine at 2, 64, 0, the block that
     * openEngine right-clicks.
     */
    @BeforeEach
    void build() {
        world = TestGame.world();
        owner = TestGame.player(world, "owner");
        engine = TestGame.placeAuthorizedEngine(owner);
    }

    /**
     * The shift flag is static and would otherwise leak into later tests that expect the short
     * tooltip.
     */
    @AfterEach
    void release() {
        GuiScreen.shiftDown = false;
    }

    /**
     * Simple class name of the screen that is open now; tests compare it with the expected screen
     * names.
     */
    private static String screen() { return MC.field_71462_r.getClass().getSimpleName(); }

    /** The engine's panel is 360 x 278, the tabs' 176 x 166, centred on 640 x 360. */
    private static int left() { return "TestEngineGui".equals(screen()) ? 140 : 232; }
    /**
     * Centring arithmetic: for the engine, (640 - 360) / 2 = 140 and (360 - 278) / 2 = 41; for the
     * tabs, (640 - 176) / 2 = 232 and (360 - 166) / 2 = 97.
     */
    private static int top() { return "TestEngineGui".equals(screen()) ? 41 : 97; }

    /**
     * Left click, button 0, at panel-relative coordinates; a negative y reaches above the panel,
     * where the tests find the tab row.
     */
    private static void click(int x, int y) { MC.click(left() + x, top() + y, 0); }

    /**
     * The font's record is cleared first, so the list holds only this frame's strings, and it is
     * copied so later draws do not change it; the mouse position passed in decides which tooltip
     * is drawn.
     */
    private static List<String> draw(int x, int y) {
        MC.field_71466_p.drawn.clear();
        MC.drawScreen(left() + x, top() + y);
        return new ArrayList<String>(MC.field_71466_p.drawn);
    }

    /** What is drawn, joined, so that wrapped tooltip lines read as one text. */
    private static String shown(int x, int y) { return String.join(" ", draw(x, y)); }

    /**
     * Each character is sent with key code 0, so only the character itself counts.
     */
    private static void type(String text) { for (char c : text.toCharArray()) MC.type(c, 0); }
    /**
     * Sends key code 14 eight times with no character; tests rely on this to empty a field before
     * typing a new value.
     */
    private static void erase() { for (int i = 0; i < 8; i++) MC.type('\0', 14); }
    /**
     * Key code 28 with a carriage return submits the focused field or dialog.
     */
    private static void enter() { MC.type('\r', 28); }

    /**
     * Right-clicks the engine block, runs one world tick, then ticks the client screen so it is
     * ready for input.
     */
    private void openEngine() {
        world.rightClick(owner, 2, 64, 0);
        world.tick();
        MC.tickScreen();
    }

    /**
     * Reads the output per tick from the tile's own snapshot, so assertions check what the engine
     * holds rather than what the screen shows.
     */
    private BigNumber engineOutput() {
        return TestEngineTile.value(engine.createSnapshot(), "output_per_tick");
    }

    /**
     * An unlimited storage, one ultimate point and an RF sink taking 40 per tick sit on one
     * network; the output row reads 10 per tick, which matches 4 RF to a unit.
     */
    @Test
    void storageScreenShowsBalanceLevelExponentFlowsAndTimeToEmpty() {
        FluxNetworkServer network = TestGame.network(owner, SecurityType.PUBLIC, "");
        UltimateDevice.Storage storage = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_STORAGE, 5, 64, 0, network);
        // With the limit disabled, the storage takes the full million in a single call.
        storage.disableLimit = true;
        TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_POINTS[0], 10, 64, 0, network);
        world.func_147455_a(11, 64, 0, new Machines.RfSink(40));
        world.tick();
        storage.receiveEnergy(BigNumber.valueOf(1_000_000L), false);
        world.rightClick(owner, 5, 64, 0);
        // Over 41 ticks the sink drains part of the balance, and the 20-tick rate windows close
        // twice, so the flow rows show settled figures.
        TestGame.ticks(world, 41);
        MC.tickScreen();

        List<String> lines = draw(0, 0);
        // The balance comes from the client-side container, the same value the screen draws, so
        // the expected compact text matches it exactly.
        BigNumber balance = ((UltimateStorageContainer) owner.client().field_71070_bA).getClientBalance();
        assertTrue(balance.getEnergyStoredLong() < 1_000_000L);
        assertTrue(lines.contains(BigNumberDisplayFormatter.compactEnergy(balance)), lines::toString);
        assertTrue(lines.contains("Energy level: 0"), lines::toString);
        assertTrue(lines.contains("Exponent: 5"), lines::toString);
        assertTrue(lines.contains("Network input: 0 FE/t"), lines::toString);
        assertTrue(lines.contains("Network output: " + BigNumberDisplayFormatter.compactEnergy(BigNumber.valueOf(10L)) + "/t"), lines::toString);
        // Rows wider than the panel are cut; hovering shows them whole.
        assertTrue(lines.contains("Time to empty: 1h 21m..."), lines::toString);
        // Hovering the row at y 103 shows the whole time row; the seconds are left open because
        // the drain decides them.
        assertTrue(shown(20, 103).matches(".*Time to empty: 1h 21min \\d+s.*"));
        // 393216 is 6 × 65536, the layer range 0 to 5 times the index range 0 to 65535 that the
        // array-mode test checks.
        assertTrue(shown(20, 116).contains("Exponent slots: 1 / 393216"));

        // Hovering the stored value: a short tooltip, and the exact value with shift held.
        assertTrue(shown(20, 30).contains("Hold Shift for details"));
        // Shift stays held only until release() clears it after the test.
        GuiScreen.shiftDown = true;
        assertTrue(shown(20, 30).contains("Exact value: " + balance.toCalculationString()));
    }

    @Test
    void engineSettingsApplyInScientificModeRevertAndRefuseABadExponent() {
        openEngine();
        // (130, 30) switches to scientific mode; the coefficient field is at (20, 80) and the
        // exponent field at (200, 80).
        click(130, 30);
        click(20, 80);
        erase();
        type("2.5");
        click(200, 80);
        erase();
        type("40");
        click(300, 250);
        // Enter applies the typed pair, so the engine holds 2.5 × 10^40 per tick and is enabled.
        enter();
        assertEquals(0, BigNumber.scientific("2.5", "40").compareTo(engineOutput()));
        assertTrue(engine.createSnapshot().func_74767_n("enabled"));

        // After a screen tick, a new coefficient is typed and then discarded by the control at
        // (130, 250), and the panel shows the applied 2.5E40 again.
        MC.tickScreen();
        click(20, 80);
        erase();
        type("7");
        click(130, 250);
        assertTrue(draw(0, 0).contains("2.5E40"));

        // A negative exponent is refused with a message, and the applied output stays at 2.5E40.
        click(130, 30);
        click(200, 80);
        erase();
        type("-3");
        enter();
        assertTrue(draw(0, 0).contains("The exponent must be a whole number of zero or more"));
        assertEquals(0, BigNumber.scientific("2.5", "40").compareTo(engineOutput()));
    }

    @Test
    void modeSwitchesKeepTheValueAndArrayModeBoundsItsDigit() {
        openEngine();
        // An invalid value stays invalid in the next mode rather than reading as the saved one.
        click(20, 80);
        erase();
        type("-5");
        click(130, 30);
        assertTrue(draw(0, 0).contains("Enter a valid non-negative value"));
        // Back in the first mode, 1500 is typed; it shows as 1.5E3 in scientific mode and stays
        // the same in array mode at (250, 30).
        click(20, 30);
        click(20, 80);
        erase();
        type("1500");
        click(130, 30);
        assertTrue(draw(0, 0).contains("1.5E3 FE/t"));
        click(250, 30);
        assertTrue(draw(0, 0).contains("1.5E3 FE/t"));

        // Array mode has the layer field at (180, 80) and the index field at (240, 80); an
        // out-of-range entry shows its bounds as soon as it is typed, without Enter.
        click(180, 80);
        erase();
        type("6");
        assertTrue(draw(0, 0).contains("The layer must be from 0 to 5"));
        click(180, 80);
        erase();
        type("5");
        click(240, 80);
        erase();
        type("65536");
        assertTrue(draw(0, 0).contains("The index must be from 0 to 65535"));
    }

    @Test
    void tooltipBandsFollowTheRows() {
        openEngine();
        // Each hover point falls in a different row band: the mode row, the network row, an output
        // row ending in the current 0 FE/t, and the energy-level row.
        assertTrue(shown(130, 30).contains("Type a coefficient and a whole decimal exponent"));
        assertTrue(shown(20, 250).contains("Choose the network that receives the output"));
        assertTrue(shown(20, 190).endsWith("0 FE/t"));
        assertTrue(shown(20, 140).contains("The energy level above the exponent, as a whole number"));
    }

    @Test
    void choosingAProtectedNetworkAsksForThePasswordAndConnectsWithTheRightOne() {
        EntityPlayerMP alice = TestGame.player(world, "alice");
        // The network belongs to another player and is locked, so the engine's owner must give its
        // password.
        FluxNetworkServer locked = TestGame.network(alice, SecurityType.ENCRYPTED, "secret");
        openEngine();
        // (20, 250) opens the network list screen.
        click(20, 250);
        assertEquals("TestEngineNetworkScreen", screen());

        // List rows are 13 pixels tall from y 24, in cache order; for example, the network at
        // index 2 is clicked at y 24 + 26 = 50.
        click(20, 24 + 13 * FluxNetworkCache.instance.getAllNetworks().indexOf(locked));
        MC.tickScreen();
        // A wrong password is refused with ILLEGAL_PASSWORD, and the engine stays on network 0.
        type("wrong");
        enter();
        MC.tickScreen();
        assertEquals(EnumFeedbackInfo.ILLEGAL_PASSWORD, FluxNetworks.proxy.getFeedback());
        assertEquals(0, engine.createSnapshot().func_74762_e("network_id"));

        // The wrong text is erased first, so the right password is typed on its own.
        erase();
        type("secret");
        enter();
        MC.tickScreen();
        assertEquals(EnumFeedbackInfo.NONE, FluxNetworks.proxy.getFeedback());
        assertEquals(locked.getNetworkID(), engine.createSnapshot().func_74762_e("network_id"));
        // Key code 1 leaves the list and returns to the engine screen.
        MC.type('\0', 1);
        assertEquals("TestEngineGui", screen());
    }

    @Test
    void theCreateTabMakesANetworkAndEscapeGoesHomeOnlyWithoutFocus() {
        openEngine();
        click(20, 250);
        // (50, -10) lies above the panel on the tab row; that tab opens the Create screen.
        click(50, -10);
        assertEquals("Create", screen());
        assertTrue(shown(20, 30).contains("The network's name, up to 24 characters"));

        int before = FluxNetworkCache.instance.getAllNetworks().size();
        // Clicking (70, 144) creates a network from the default fields; the cache grows by one and
        // the list screen comes back.
        click(70, 144);
        assertEquals(before + 1, FluxNetworkCache.instance.getAllNetworks().size());
        assertEquals("TestEngineNetworkScreen", screen());

        click(50, -10);
        // With the name field focused, the first Escape leaves Create open; the second goes
        // straight to the engine screen, not to the list.
        click(20, 30);
        MC.type('\0', 1);
        assertEquals("Create", screen());
        MC.type('\0', 1);
        assertEquals("TestEngineGui", screen());
    }
}
