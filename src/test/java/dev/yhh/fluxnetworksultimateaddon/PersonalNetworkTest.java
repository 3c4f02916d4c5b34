/*
 * Checks the personal network interfaces, whose ports share one energy balance per owner. Setup
 * joins two networks through two of the owner's ports: a point on the first feeds a port, and a
 * port on the second pays out to a point and a 600-unit sink. After setup, 600 units sit in the
 * sink and 400 remain as the balance. The tests then check that the balance survives a save, how
 * it is shown to the owner, and that strangers and unowned ports get nothing.
 */
package dev.yhh.fluxnetworksultimateaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ycj0614.fluxnetworks.api.network.SecurityType;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkServer;

import java.util.Collections;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PersonalNetworkTest {
    private WorldServer world;
    private EntityPlayerMP owner;
    private PersonalNetworkInterface.Port inPort;
    private Machines.LongSink sink;

    /** A point on one network fills the owner's port; the owner's port on another network pays out. */
    @BeforeEach
    void build() {
        world = TestGame.world();
        owner = TestGame.player(world, "owner");
        FluxNetworkServer first = TestGame.network(owner, SecurityType.PUBLIC, "");
        UltimateDevice.Plug plug = TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_PLUGS[0], 0, 64, 0, first);
        TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_POINTS[0], 10, 64, 0, first);
        // The port sits at 11, 64, 0 beside the first network's point and is placed with no
        // network.
        inPort = TestGame.place(owner, FluxNetworksUltimateAddon.PERSONAL_INTERFACES[0], 11, 64, 0, null);

        FluxNetworkServer second = TestGame.network(owner, SecurityType.PUBLIC, "");
        // State 4 of the interface joins the second network; its port pays into the network's
        // point at 30, 64, 0.
        TestGame.place(owner, FluxNetworksUltimateAddon.PERSONAL_INTERFACES[4], 20, 64, 0, second);
        TestGame.place(owner, FluxNetworksUltimateAddon.ULTIMATE_POINTS[0], 30, 64, 0, second);
        sink = new Machines.LongSink(600L);
        world.func_147455_a(31, 64, 0, sink);
        world.tick();
        plug.receiveEnergyL(1000L, false);
        // 1000 units in: the 600-unit sink fills, and the other 400 remain as the owner's shared
        // balance.
        TestGame.ticks(world, 3);
    }

    @Test
    void portsOfOneOwnerShareOneBalanceThatSurvivesASave() {
        assertEquals(600L, sink.stored);
        // The port that only received reads the same 400 as the paying port, because both share
        // one balance.
        assertEquals(400L, inPort.getEnergyStoredL());
        world.func_147468_f(31, 64, 0);
        Object outPort = world.func_147438_o(20, 64, 0);
        // The port at 20, 64, 0 comes back as a new object that still reads 400, so the balance is
        // restored from saved data.
        world.saveAndReload();
        PersonalNetworkInterface.Port reloaded = (PersonalNetworkInterface.Port) world.func_147438_o(20, 64, 0);
        assertNotEquals(outPort, reloaded);
        assertEquals(400L, reloaded.getEnergyStoredL());
    }

    @Test
    void sneakingWithAnEmptyHandShowsTheBalanceOnTheHudOrInChat() {
        owner.setSneaking(true);
        world.rightClick(owner, 11, 64, 0);
        // An owner on the server side sees the balance as the HUD record text, while the client
        // player below gets it as one chat line.
        assertEquals("400 FE", Minecraft.func_71410_x().field_71456_v.recordPlaying());

        owner.client().setSneaking(true);
        world.rightClick(owner.client(), 20, 64, 0);
        assertEquals(Collections.singletonList("400 FE"), owner.client().chat());
    }

    @Test
    void onlyTheOwnerSeesTheBalanceAndAnUnownedPortTakesNothing() {
        EntityPlayerMP stranger = TestGame.player(world, "stranger");
        stranger.setSneaking(true);
        world.rightClick(stranger, 11, 64, 0);
        assertNull(stranger.field_71070_bA);
        // The stranger's click shows nothing, and canAccess refuses them.
        assertFalse(inPort.canAccess(stranger));

        // A port placed with setBlock has no owner, so it neither takes nor gives energy.
        world.setBlock(40, 64, 0, FluxNetworksUltimateAddon.PERSONAL_INTERFACES[0], 0);
        PersonalNetworkInterface.Port unowned = (PersonalNetworkInterface.Port) world.func_147438_o(40, 64, 0);
        assertEquals(0L, unowned.receiveEnergyL(100L, false));
        assertEquals(0L, unowned.extractEnergyL(100L, false));
    }
}
