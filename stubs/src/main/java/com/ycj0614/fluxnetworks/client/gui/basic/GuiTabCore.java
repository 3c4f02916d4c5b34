// Stand-in for the host energy mod's tabbed screen: the connector and its network, navigation
// tabs and buttons, popups, and the home tab that factories give for a tile.
package com.ycj0614.fluxnetworks.client.gui.basic;

import com.ycj0614.fluxnetworks.api.gui.EnumNavigationTabs;
import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.api.network.INetworkConnector;
import com.ycj0614.fluxnetworks.client.gui.button.NavigationButton;
import com.ycj0614.fluxnetworks.client.gui.tab.GuiTabCreate;
import com.ycj0614.fluxnetworks.client.gui.tab.GuiTabDetailedSelection;
import com.ycj0614.fluxnetworks.common.core.ContainerCore;
import com.ycj0614.fluxnetworks.common.tileentity.TileFluxCore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.EntityPlayer;

public abstract class GuiTabCore extends GuiContainer {
    private static final List<BiFunction<EntityPlayer, TileFluxCore, GuiTabCore>> HOMES =
            new ArrayList<BiFunction<EntityPlayer, TileFluxCore, GuiTabCore>>();

    protected final EntityPlayer player;
    protected final INetworkConnector connector;
    protected IFluxNetwork network;
    protected boolean networkValid;
    protected EnumNavigationTabs[] navigationTabs = EnumNavigationTabs.values();
    protected final List<NavigationButton> navigationButtons = new ArrayList<NavigationButton>();
    protected final List<GuiButtonCore> buttons = new ArrayList<GuiButtonCore>();
    private GuiPopCore popUp;

    public GuiTabCore(EntityPlayer player, TileFluxCore tile) {
        super(tile.createFluxContainer(player));
        this.player = player;
        this.connector = tile;
        this.network = tile.getNetwork();
    }

    public GuiTabCore(EntityPlayer player, INetworkConnector connector) {
        super(new ContainerCore(player, connector));
        this.player = player;
        this.connector = connector;
        this.network = connector.getNetwork();
    }

    public static void registerTileHome(BiFunction<EntityPlayer, TileFluxCore, GuiTabCore> factory) {
        HOMES.add(factory);
    }

    /** The first home tab a factory gives for the tile, or null. */
    public static GuiTabCore createHome(EntityPlayer player, TileFluxCore tile) {
        for (BiFunction<EntityPlayer, TileFluxCore, GuiTabCore> factory : HOMES) {
            GuiTabCore home = factory.apply(player, tile);
            if (home != null) return home;
        }
        return null;
    }

    public static void playButtonSound() {}

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        navigationButtons.clear();
        buttons.clear();
        network = connector.getNetwork();
        networkValid = !network.isInvalid();
        if (popUp != null) popUp.init();
    }

    protected void setNavigationTabs(EnumNavigationTabs[] tabs) {
        navigationTabs = tabs;
    }

    /** One button per tab, 18 px apart, the current one marked. */
    protected void configureNavigationButtons(EnumNavigationTabs current, EnumNavigationTabs[] tabs) {
        for (int i = 0; i < tabs.length; i++) {
            NavigationButton button = new NavigationButton(12 + 18 * i, -16, tabs[i]);
            navigationButtons.add(tabs[i] == current ? button.setMain() : button);
        }
    }

    @Override
    protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
        drawFluxDefaultBackground();
    }

    protected void drawFluxDefaultBackground() {}

    @Override
    protected void func_146979_b(int mouseX, int mouseY) {
        drawForegroundLayer(mouseX, mouseY);
    }

    protected void drawForegroundLayer(int mouseX, int mouseY) {
        for (NavigationButton button : navigationButtons) button.drawButton(field_146297_k, mouseX, mouseY, field_147003_i, field_147009_r);
        for (GuiButtonCore button : buttons) button.drawButton(field_146297_k, mouseX, mouseY, field_147003_i, field_147009_r);
        if (popUp != null) popUp.draw(mouseX, mouseY);
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        super.func_73864_a(mouseX, mouseY, mouseButton);
        int x = mouseX - field_147003_i;
        int y = mouseY - field_147009_r;
        if (popUp != null) {
            popUp.mouseClicked(x, y, mouseButton);
            return;
        }
        List<GuiButtonCore> all = new ArrayList<GuiButtonCore>(navigationButtons);
        all.addAll(buttons);
        for (GuiButtonCore button : all) {
            if (button.clickable && button.isMouseHovered(field_146297_k, x, y)) {
                onButtonClicked(button, x, y, mouseButton);
                return;
            }
        }
    }

    /** A tab button opens that tab over the same container. */
    public void onButtonClicked(GuiButtonCore button, int guiX, int guiY, int mouseButton) {
        if (mouseButton != 0 || !(button instanceof NavigationButton)) return;
        EnumNavigationTabs tab = ((NavigationButton) button).tab;
        GuiTabCore next = tab == EnumNavigationTabs.TAB_SELECTION ? new GuiTabDetailedSelection(player, connector)
                : tab == EnumNavigationTabs.TAB_CREATE ? new GuiTabCreate(player, connector)
                : connector instanceof TileFluxCore ? createHome(player, (TileFluxCore) connector) : null;
        if (next == null) return;
        next.field_147002_h = field_147002_h;
        field_146297_k.func_147108_a(next);
    }

    @Override
    protected void func_73869_a(char character, int keyCode) {
        if (popUp != null) popUp.keyTyped(character, keyCode);
        else keyTypedMain(character, keyCode);
    }

    protected void keyTypedMain(char character, int keyCode) {
        super.func_73869_a(character, keyCode);
    }

    protected boolean isInventoryKey(int keyCode) {
        return keyCode == 18;
    }

    public void openPopUp(GuiPopCore popup) {
        popUp = popup;
        popup.init();
    }

    public void closePopUp() {
        popUp = null;
    }

    public boolean hasActivePopup() {
        return popUp != null;
    }
}
