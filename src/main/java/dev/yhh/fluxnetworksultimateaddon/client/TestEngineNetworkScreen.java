/*
 * Network selection and creation screens for the test engine, built on Flux Networks' tab GUI
 * classes and limited to the home, selection and create tabs. Both screens use a Connector that
 * reads the network id from the container snapshot, so the shown network follows what the server
 * last reported. Choosing a network sends a packet; each tick then polls the container for the
 * reply to show a password popup, rejection feedback, or refreshed network state. navigate
 * switches screens, and the home tab returns to TestEngineGui with the same container.
 */
package dev.yhh.fluxnetworksultimateaddon.client;

import com.ycj0614.fluxnetworks.FluxNetworks;
import com.ycj0614.fluxnetworks.api.gui.EnumFeedbackInfo;
import com.ycj0614.fluxnetworks.api.gui.EnumNavigationTabs;
import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.api.network.INetworkConnector;
import com.ycj0614.fluxnetworks.client.gui.basic.GuiButtonCore;
import com.ycj0614.fluxnetworks.client.gui.basic.GuiTabCore;
import com.ycj0614.fluxnetworks.client.gui.button.NavigationButton;
import com.ycj0614.fluxnetworks.client.gui.button.TextboxButton;
import com.ycj0614.fluxnetworks.client.gui.popups.GuiPopNetworkPassword;
import com.ycj0614.fluxnetworks.client.gui.tab.GuiTabCreate;
import com.ycj0614.fluxnetworks.client.gui.tab.GuiTabDetailedSelection;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkCache;

import dev.yhh.fluxnetworksultimateaddon.TestEngineContainer;
import dev.yhh.fluxnetworksultimateaddon.TestEnginePackets;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

final class TestEngineNetworkScreen extends GuiTabDetailedSelection {

    private final TestEngineContainer menu;

    TestEngineNetworkScreen(EntityPlayer player, TestEngineContainer menu) {
        // The connector reads the network id from this container's snapshot.
        super(player, new Connector(menu));
        this.menu = menu;
        // The open container is set to the test engine's own menu.
        this.field_147002_h = menu;
        setNavigationTabs(tabs());
    }

    private static EnumNavigationTabs[] tabs() {
        return new EnumNavigationTabs[]{EnumNavigationTabs.TAB_HOME, EnumNavigationTabs.TAB_SELECTION,
                EnumNavigationTabs.TAB_CREATE};
    }

    /**
     * Sends the chosen network id and passcode; the result arrives later through pollNetworkReply
     * in the tick handler.
     */
    public void setConnectedNetwork(int networkID, String passcode) {
        TestEnginePackets.chooseNetwork(menu, networkID, passcode);
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        // At most one reply is handled per tick.
        NBTTagCompound reply = menu.pollNetworkReply();
        if (reply == null) return;
        int response = reply.func_74762_e("response");
        // A wrong password also asks for one. The popup opens only when none is active, so
        // repeated replies don't stack it.
        if (response == TestEnginePackets.NETWORK_PASSWORD_REQUIRED || response == TestEnginePackets.NETWORK_WRONG_PASSWORD) {
            if (!hasActivePopup()) {
                openPopUp(new GuiPopNetworkPassword(this, player, connector));
            }
            // A wrong password shows the illegal-password feedback, while a first password request
            // clears it.
            FluxNetworks.proxy.setFeedback(response == TestEnginePackets.NETWORK_WRONG_PASSWORD ? EnumFeedbackInfo.ILLEGAL_PASSWORD : EnumFeedbackInfo.NONE, false);
        } else if (response == TestEnginePackets.NETWORK_REJECTED) {
            closePopUp();
            FluxNetworks.proxy.setFeedback(EnumFeedbackInfo.REJECT, false);
        } else if (reply.func_74767_n("network_changed")) {
            closePopUp();
            selectedNetwork = null;
            network = connector.getNetwork();
            networkValid = !network.isInvalid();
            FluxNetworks.proxy.setFeedback(EnumFeedbackInfo.NONE, false);
        }
    }

    protected void openCreateTab() {
        navigate(field_146297_k, player, menu, EnumNavigationTabs.TAB_CREATE);
    }

    @Override
    public void onButtonClicked(GuiButtonCore button, int guiX, int guiY, int mouseButton) {
        // Only left clicks are handled; all others are ignored.
        if (mouseButton != 0) return;
        if (button instanceof NavigationButton) {
            navigate(field_146297_k, player, menu, ((NavigationButton) button).tab);
            GuiTabCore.playButtonSound();
        } else super.onButtonClicked(button, guiX, guiY, mouseButton);
    }

    @Override
    protected void keyTypedMain(char typedChar, int keyCode) {
        // Escape or the inventory key returns to the main test engine screen instead
        // of closing.
        if (keyCode == Keyboard.KEY_ESCAPE || isInventoryKey(keyCode)) {
            navigate(field_146297_k, player, menu, EnumNavigationTabs.TAB_HOME);
        } else super.keyTypedMain(typedChar, keyCode);
    }

    /**
     * Each switch builds a fresh screen on the same container; tabs other than these three do
     * nothing.
     */
    private static void navigate(Minecraft mc, EntityPlayer player, TestEngineContainer menu, EnumNavigationTabs tab) {
        switch (tab) {
            case TAB_HOME:
                mc.func_147108_a(new TestEngineGui(menu));
                break;
            case TAB_SELECTION:
                mc.func_147108_a(new TestEngineNetworkScreen(player, menu));
                break;
            case TAB_CREATE:
                mc.func_147108_a(new Create(player, menu));
                break;
            default:
                break;
        }
    }

    /**
     * Creation tab that keeps the same tab set and returns to the test engine screens instead of
     * the standard ones.
     */
    private static final class Create extends GuiTabCreate {
        private final TestEngineContainer menu;

        Create(EntityPlayer player, TestEngineContainer menu) {
            super(player, new Connector(menu));
            this.menu = menu;
            this.field_147002_h = menu;
            setNavigationTabs(TestEngineNetworkScreen.tabs());
        }

        @Override
        public void onButtonClicked(GuiButtonCore button, int guiX, int guiY, int mouseButton) {
            if (mouseButton == 0 && button instanceof NavigationButton) {
                TestEngineNetworkScreen.navigate(field_146297_k, player, menu, ((NavigationButton) button).tab);
                GuiTabCore.playButtonSound();
            } else super.onButtonClicked(button, guiX, guiY, mouseButton);
        }

        @Override
        protected void keyTypedMain(char typedChar, int keyCode) {
            // Escape leaves only when no text box has focus, so it doesn't interrupt typing.
            boolean none = textBoxes.stream().noneMatch(TextboxButton::isFocused);
            if ((keyCode == Keyboard.KEY_ESCAPE || isInventoryKey(keyCode)) && none) {
                TestEngineNetworkScreen.navigate(field_146297_k, player, menu, EnumNavigationTabs.TAB_HOME);
            } else super.keyTypedMain(typedChar, keyCode);
        }

        /**
         * After a network is created, control returns to the selection tab.
         */
        protected void openSelectionAfterCreate() {
            TestEngineNetworkScreen.navigate(field_146297_k, player, menu, EnumNavigationTabs.TAB_SELECTION);
        }

        @Override
        protected void drawForegroundLayer(int mouseX, int mouseY) {
            super.drawForegroundLayer(mouseX, mouseY);
            // No tooltips appear while a popup is open.
            if (hasActivePopup()) return;
            int x = mouseX - field_147003_i, y = mouseY - field_147009_r;
            String key = "gui.fluxnetworks.test_engine.create.";
            String tip = null;
            // Regions are tested in panel-relative coordinates, and the numbers 24 and 16 are
            // passed as arguments to the translated text.
            if (inside(x, y, 16, 28, 160, 40)) tip = I18n.func_135052_a(key + "name_help", 24);
            else if (inside(x, y, 16, 44, 144, 59)) tip = I18n.func_135052_a(key + "security." + securityType.name().toLowerCase(Locale.ROOT) + "_help");
            else if (password.getVisible() && inside(x, y, 16, 62, 160, 74)) tip = I18n.func_135052_a(key + "password_help", 16);
            else if (inside(x, y, 44, 83, 162, 119)) tip = I18n.func_135052_a(key + "color_help");
            else if (create.isMouseHovered(field_146297_k, x, y)) tip = I18n.func_135052_a(key + "submit_help");
            if (tip == null) return;
            GL11.glPushMatrix();
            try {
                // The panel offset is undone so the tooltip can be drawn at screen mouse
                // coordinates, and the finally block restores the matrix even if drawing throws.
                GL11.glTranslatef(-field_147003_i, -field_147009_r, 0f);
                // Tooltip width is 240 pixels, or the screen width minus 32 if that is smaller.
                drawHoveringText(field_146289_q.func_78271_c(tip, Math.min(240, field_146294_l - 32)), mouseX, mouseY, field_146289_q);
            } finally {
                GL11.glPopMatrix();
            }
        }

        private static boolean inside(int x, int y, int left, int top, int right, int bottom) {
            // Right and bottom edges are exclusive.
            return x >= left && x < right && y >= top && y < bottom;
        }
    }

    private static final class Connector implements INetworkConnector {
        private final TestEngineContainer menu;
        Connector(TestEngineContainer menu) { this.menu = menu; }
        public int getNetworkID() {
            // Without a snapshot, the network id is 0.
            NBTTagCompound snapshot = menu.getSnapshot();
            return snapshot == null ? 0 : snapshot.func_74762_e("network_id");
        }
        @Override public IFluxNetwork getNetwork() { return FluxNetworkCache.instance.getClientNetwork(getNetworkID()); }
        public void open(EntityPlayer player) {}
        public void close(EntityPlayer player) {}
    }
}
