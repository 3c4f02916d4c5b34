/*
 * Client-side screen for an ultimate flux storage device that shows stored energy, its level and
 * exponent, network input and output, time to empty, and exponent-layer usage. On each tick,
 * func_73876_c compares the container's client revision with the last one seen and, only when it
 * changed, rebuilds every cached display string from the container's balance, input and output.
 * The foreground pass then only reads those cached strings. When all three release textures can be
 * opened, initialisation switches to a textured theme with custom tab buttons and a frame tinted
 * in the network colour; otherwise the base class drawing is used throughout.
 */
package dev.yhh.fluxnetworksultimateaddon.client;

import com.ycj0614.fluxnetworks.api.gui.EnumNavigationTabs;
import com.ycj0614.fluxnetworks.api.network.NetworkSettings;
import com.ycj0614.fluxnetworks.client.gui.basic.GuiTabCore;
import com.ycj0614.fluxnetworks.client.gui.button.NavigationButton;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import dev.yhh.fluxnetworksultimateaddon.UltimateDevice;
import dev.yhh.fluxnetworksultimateaddon.UltimateStorageContainer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

import sonar.fluxnetworks.api.energy.BigNumber;

@SideOnly(Side.CLIENT)
public final class GuiUltimateFluxStorage extends GuiTabCore {
    /**
     * Prefix joined to every short key by tr, so tr("title") looks up KEY + "title".
     */
    private static final String KEY = "gui.fluxnetworks.ultimate.";
    private static final ResourceLocation RELEASE_BACKGROUND = texture("gui_background.png");
    private static final ResourceLocation RELEASE_FRAME = texture("gui_frame.png");
    private static final ResourceLocation RELEASE_ICONS = texture("gui_icon.png");
    private static final int GREEN = 0x55FF88;
    private static final int GOLD = 0xFFB84D;
    private static final int RED = 0xFF8A47;

    /**
     * Starts at Long.MIN_VALUE so the first tick rebuilds the strings, unless the container
     * reports exactly that revision.
     */
    private long balanceRevision = Long.MIN_VALUE;
    /**
     * Zero usage and the zero placeholder strings below are what the screen draws before the first
     * refresh.
     */
    private BigNumber.ExponentLayerUsage usage = new BigNumber.ExponentLayerUsage(0, 0, 0, 0, 0, 0);
    private String compactEnergy = "0 FE";
    private String exactEnergy = "0 FE";
    private String lowestEquivalent = "0 FE";
    private String compactLevel = "0";
    private String exactLevel = "0";
    private String compactExponent = "0";
    private String exactExponent = "0";
    private String compactInput = "0 FE/t";
    private String exactInput = "0 FE/t";
    private String compactOutput = "0 FE/t";
    private String exactOutput = "0 FE/t";
    /**
     * True only when input is strictly below output; it selects both the timing text and its
     * colour.
     */
    private boolean draining;
    private String timeToEmpty = "";
    /**
     * Decided in func_73866_w_; both drawFluxDefaultBackground and the tab setup branch on it.
     */
    private boolean releaseTheme;

    public GuiUltimateFluxStorage(EntityPlayer player, UltimateDevice.Storage tile) {
        super(player, tile);
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // All three textures are required, because the background, the frame and the tab icons are
        // each drawn from their own sheet.
        releaseTheme = hasTexture(RELEASE_BACKGROUND) && hasTexture(RELEASE_FRAME) && hasTexture(RELEASE_ICONS);
        if (releaseTheme) {
            for (EnumNavigationTabs tab : navigationTabs) {
                // TAB_CREATE is pinned at 148; other tabs step 18 pixels by ordinal, so ordinal 2
                // lands at 12 + 36 = 48.
                int x = tab == EnumNavigationTabs.TAB_CREATE ? 148 : 12 + 18 * tab.ordinal();
                NavigationButton button = new ReleaseNavigationButton(x, tab);
                // The home tab is marked as main, matching getNavigationTab, which reports
                // TAB_HOME for this screen.
                navigationButtons.add(tab == EnumNavigationTabs.TAB_HOME ? button.setMain() : button);
            }
        } else {
            configureNavigationButtons(EnumNavigationTabs.TAB_HOME, navigationTabs);
        }
    }

    public EnumNavigationTabs getNavigationTab() {
        return EnumNavigationTabs.TAB_HOME;
    }

    @Override
    protected void drawFluxDefaultBackground() {
        if (!releaseTheme) {
            super.drawFluxDefaultBackground();
            return;
        }
        // Centres a 172-pixel panel horizontally (86 is half of 172); the vertical offset of 81
        // places it 5 pixels below true centre.
        float x = field_146294_l / 2f - 86;
        float y = field_146295_m / 2f - 81;
        GL11.glEnable(GL11.GL_BLEND);
        // Colour is alpha-blended, while the alpha channel is written straight from the source.
        OpenGlHelper.func_148821_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        GL11.glColor4f(1, 1, 1, 1);
        field_146297_k.func_110434_K().func_110577_a(RELEASE_BACKGROUND);
        texturedQuad(x, y, 172, 172, 0, 0, 1, 1);
        // Splits the packed RGB colour into channels, e.g. 0x3080FF gives 48/255, 128/255 and 1.0,
        // with alpha forced to 1 so the frame stays opaque.
        int networkColor = network.getSetting(NetworkSettings.NETWORK_COLOR);
        GL11.glColor4f(((networkColor >> 16) & 0xFF) / 255f, ((networkColor >> 8) & 0xFF) / 255f, (networkColor & 0xFF) / 255f, 1);
        field_146297_k.func_110434_K().func_110577_a(RELEASE_FRAME);
        texturedQuad(x, y, 172, 172, 0, 0, 1, 1);
        // Resets the tint so later drawing is not coloured by the network colour.
        GL11.glColor4f(1, 1, 1, 1);
    }

    @Override
    protected void drawForegroundLayer(int mouseX, int mouseY) {
        super.drawForegroundLayer(mouseX, mouseY);
        int x = 16;
        int width = field_146999_f - 32;
        int y = 8;
        // Mouse position converted to panel-local coordinates so the hover boxes can use the same
        // x and y as the text.
        int localX = mouseX - field_147003_i;
        int localY = mouseY - field_147009_r;
        // Each hovered row overwrites this, and the rows do not overlap, so at most one tooltip is
        // drawn.
        List<String> tooltip = null;

        drawFitted(tr("title"), x, y, GREEN, width);
        field_146289_q.func_78276_b(tr("stored"), x, y += 16, 0xAEB8BF);
        drawFitted(compactEnergy, x, y += 11, GOLD, width);
        // The hover box starts 11 pixels above the value and is 22 tall, so it covers both the
        // label line and the value line.
        if (hovered(localX, localY, x, y - 11, width, 22)) {
            tooltip = storedTooltip();
        }

        // Java evaluates the arguments left to right, so y is advanced by 12 before y + 1 is read,
        // which gives a 1-pixel separator; the state row then starts 2 pixels lower.
        func_73734_a(x, y += 14 - 2, x + width, y + 1, 0xFF34434A);
        String state = tr("state") + ": " + compactLevel;
        drawFitted(state, x, y += 2, 0x66E08A, width);
        if (hovered(localX, localY, x, y, width, 10)) {
            tooltip = levelTooltip(state);
        }

        String exponent = tr("exponent", compactExponent);
        drawFitted(exponent, x, y += 13, 0xC6A6FF, width);
        if (hovered(localX, localY, x, y, width, 10)) {
            tooltip = exponentTooltip(exponent);
        }

        String input = tr("network_input") + ": " + compactInput;
        drawFitted(input, x, y += 13, GREEN, width);
        if (hovered(localX, localY, x, y, width, 10)) {
            tooltip = flowTooltip(true, input);
        }

        String output = tr("network_output") + ": " + compactOutput;
        drawFitted(output, x, y += 13, RED, width);
        if (hovered(localX, localY, x, y, width, 10)) {
            tooltip = flowTooltip(false, output);
        }

        String timing = draining ? tr("time_to_empty") + ": " + timeToEmpty : tr("never_full");
        drawFitted(timing, x, y += 13, draining ? RED : GOLD, width);
        if (hovered(localX, localY, x, y, width, 10)) {
            tooltip = Arrays.asList(tr("time_help"), timing);
        }

        // 393216 is 6 × 65536, the sum of the six per-layer limits listed in usageTooltip.
        String slots = tr("exponent_usage_compact", usage.total(), 393216);
        drawFitted(slots, x, y += 13, 0xFFD24A, width);
        if (hovered(localX, localY, x, y, width, 10)) {
            tooltip = usageTooltip(slots);
        }

        if (tooltip != null) {
            GL11.glPushMatrix();
            // Undoes the panel offset, because drawHoveringText receives screen-space mouse
            // coordinates while this pass draws in panel-local space.
            GL11.glTranslatef(-field_147003_i, -field_147009_r, 0f);
            drawHoveringText(tooltip, mouseX, mouseY, field_146289_q);
            GL11.glPopMatrix();
        }
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        UltimateStorageContainer menu = (UltimateStorageContainer) field_147002_h;
        // Formatting the big numbers is repeated only when the container reports a new revision,
        // not on every tick.
        if (balanceRevision != menu.getClientRevision()) {
            balanceRevision = menu.getClientRevision();
            BigNumber balance = menu.getClientBalance();
            BigNumber input = menu.getClientInput();
            BigNumber output = menu.getClientOutput();
            compactEnergy = BigNumberDisplayFormatter.compactEnergy(balance);
            compactLevel = BigNumberDisplayFormatter.compactEnergyLevel(balance);
            compactExponent = BigNumberDisplayFormatter.compactExponent(balance);
            exactEnergy = balance.toCalculationString();
            lowestEquivalent = balance.toLowestLevelEquivalentString();
            exactLevel = balance.getEnergyLevelString();
            exactExponent = balance.toExponentCalculationString();
            usage = balance.getExponentLayerUsage();
            compactInput = BigNumberDisplayFormatter.compactEnergy(input) + "/t";
            exactInput = input.toCalculationString() + "/t";
            compactOutput = BigNumberDisplayFormatter.compactEnergy(output) + "/t";
            exactOutput = output.toCalculationString() + "/t";
            // Equal input and output does not count as draining, so the screen shows never_full.
            draining = input.compareTo(output) < 0;
            updateTimeToEmpty(balance, input, output);
        }
    }

    private void updateTimeToEmpty(BigNumber balance, BigNumber input, BigNumber output) {
        if (!draining) {
            timeToEmpty = "";
            return;
        }
        // An empty Optional means the value has no exact integer form, and the screen then shows
        // the out-of-range message instead.
        Optional<BigInteger> balanceInt = balance.getExactEnergy();
        Optional<BigInteger> inputInt = input.getExactEnergy();
        Optional<BigInteger> outputInt = output.getExactEnergy();
        if (!balanceInt.isPresent() || !inputInt.isPresent() || !outputInt.isPresent()) {
            timeToEmpty = tr("time_out_of_range");
        } else if (balanceInt.get().signum() <= 0) {
            timeToEmpty = "0 " + tr("seconds");
        } else {
            // netDrain is energy lost per tick. Balance / netDrain gives ticks, and the division
            // by 20 gives seconds, both truncated. For example, a balance of 1,200,000 with input
            // 0 and output 1000 gives 1200 ticks, which is 60 seconds.
            BigInteger netDrain = outputInt.get().subtract(inputInt.get());
            timeToEmpty = formatTime(balanceInt.get().divide(netDrain).divide(BigInteger.valueOf(20)));
        }
    }

    private String formatTime(BigInteger seconds) {
        // A year is counted as 365 days and a month as 30 days.
        long[] units = {31_536_000L, 2_592_000L, 86_400L, 3_600L, 60L};
        String[] keys = {"years", "months", "days", "hours", "minutes"};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < units.length; i++) {
            BigInteger[] divided = seconds.divideAndRemainder(BigInteger.valueOf(units[i]));
            if (text.length() > 0) {
                text.append(' ');
            }
            // Leading zero units are skipped, but once one unit is printed every smaller unit
            // follows, even at zero. For example, 3661 seconds gives 1 hour, 1 minute, 1 second,
            // while 60 gives 1 minute and 0 seconds. Each number is joined directly to its
            // translated unit.
            if (text.length() > 0 || divided[0].signum() > 0) {
                text.append(divided[0]).append(tr(keys[i]));
            }
            seconds = divided[1];
        }
        if (text.length() > 0) {
            text.append(' ');
        }
        // The seconds remainder is always appended, so an input of zero still yields "0" plus the
        // seconds text.
        return text.append(seconds).append(tr("seconds")).toString();
    }

    private List<String> storedTooltip() {
        // When func_146272_n returns false, only the one-line value plus the shift_details hint is
        // shown; otherwise the detailed version with wrapped exact values.
        if (!func_146272_n()) {
            return shortTooltip(tr("lowest_equivalent") + ": " + lowestEquivalent);
        }
        List<String> lines = new ArrayList<>();
        lines.add(tr("compact_help"));
        appendWrapped(lines, tr("exact_value") + ": " + exactEnergy);
        appendWrapped(lines, tr("lowest_equivalent") + ": " + lowestEquivalent);
        return lines;
    }

    private List<String> levelTooltip(String line) {
        if (!func_146272_n()) {
            return shortTooltip(line);
        }
        List<String> lines = new ArrayList<>();
        lines.add(tr("state_help"));
        lines.add(tr("level_unit_help", BigNumber.getEnergyLevelUnitCalculationString()));
        appendWrapped(lines, tr("state") + ": " + exactLevel);
        return lines;
    }

    private List<String> exponentTooltip(String line) {
        if (!func_146272_n()) {
            return shortTooltip(line);
        }
        List<String> lines = new ArrayList<>();
        lines.add(tr("exponent_help"));
        appendWrapped(lines, tr("exact_exponent") + ": " + exactExponent);
        return lines;
    }

    private List<String> flowTooltip(boolean in, String line) {
        if (!func_146272_n()) {
            return shortTooltip(line);
        }
        List<String> lines = new ArrayList<>();
        lines.add(tr(in ? "network_input_help" : "network_output_help"));
        appendWrapped(lines, in ? exactInput : exactOutput);
        return lines;
    }

    private List<String> usageTooltip(String line) {
        // Each of the six exponent layers is shown against a limit of 65536.
        return Arrays.asList(
                tr("exponent_usage_help"),
                line,
                "M: " + usage.m() + " / 65536",
                "K: " + usage.k() + " / 65536",
                "digits: " + usage.digits() + " / 65536",
                "maxCounter: " + usage.maxCounter() + " / 65536",
                "max+1: " + usage.maxPlus1() + " / 65536",
                "max+2: " + usage.maxPlus2() + " / 65536");
    }

    private static List<String> shortTooltip(String line) {
        return Arrays.asList(line, tr("shift_details"));
    }

    private void appendWrapped(List<String> lines, String text) {
        // Wrapped lines are capped at 280 pixels, or the screen width minus 24 on narrow screens.
        int maxWidth = Math.min(280, field_146294_l - 24);
        while (!text.isEmpty()) {
            String line = field_146289_q.func_78269_a(text, maxWidth);
            // If not even one character fits, one character is taken anyway so the loop always
            // shortens text and ends.
            if (line.isEmpty()) {
                line = text.substring(0, 1);
            }
            lines.add(line);
            text = text.substring(line.length());
        }
    }

    private void drawFitted(String text, int x, int y, int color, int maxWidth) {
        if (field_146289_q.func_78256_a(text) > maxWidth) {
            // Trims to the width left after reserving room for "...", so the ellipsised text stays
            // within maxWidth.
            text = field_146289_q.func_78269_a(text, maxWidth - field_146289_q.func_78256_a("...")) + "...";
        }
        field_146289_q.func_78276_b(text, x, y, color);
    }

    private static boolean hovered(int mouseX, int mouseY, int x, int y, int width, int height) {
        // Bounds are half-open, so a box of height 10 covers y through y + 9.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static String tr(String key, Object... values) {
        return I18n.func_135052_a(KEY + key, values);
    }

    private static ResourceLocation texture(String name) {
        return new ResourceLocation("fluxnetworks", "textures/gui/" + name);
    }

    private boolean hasTexture(ResourceLocation name) {
        // Try-with-resources closes the probe stream; any IOException while finding or opening the
        // resource counts as the texture being absent.
        try (InputStream stream = field_146297_k.func_110442_L().func_110536_a(name).func_110527_b()) {
            return stream != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * u, v, maxU and maxV are fractions of the bound texture (0 to 1); vertices are emitted
     * starting at the bottom-left corner.
     */
    private static void texturedQuad(float x, float y, float w, float h, float u, float v, float maxU, float maxV) {
        Tessellator tess = Tessellator.field_78398_a;
        tess.func_78382_b();
        tess.func_78374_a(x, y + h, 0, u, maxV);
        tess.func_78374_a(x + w, y + h, 0, maxU, maxV);
        tess.func_78374_a(x + w, y, 0, maxU, v);
        tess.func_78374_a(x, y, 0, u, v);
        tess.func_78381_a();
    }

    private static final class ReleaseNavigationButton extends NavigationButton {
        ReleaseNavigationButton(int x, EnumNavigationTabs tab) {
            // Buttons sit at y -16, so they are drawn above the panel's top edge.
            super(x, -16, tab);
        }

        public void drawButton(Minecraft mc, int mouseX, int mouseY, int guiLeft, int guiTop) {
            boolean mouseOver = isMouseHovered(mc, mouseX - guiLeft, mouseY - guiTop);
            // A disabled tab is drawn at 0.5 brightness; an enabled tab is drawn at 1 when it is
            // current or hovered, and at 0.7 otherwise.
            float brightness = clickable ? (isCurrentTab || mouseOver ? 1 : 0.7f) : 0.5f;
            GL11.glEnable(GL11.GL_BLEND);
            OpenGlHelper.func_148821_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
            GL11.glColor4f(brightness, brightness, brightness, 1);
            mc.func_110434_K().func_110577_a(RELEASE_ICONS);
            // The icon sheet is read as eight columns of width 0.125, indexed by tab ordinal, from
            // the row between v 0.375 and 0.5. For example, ordinal 3 uses u from 0.375 to 0.5.
            float u = tab.ordinal() / 8f;
            texturedQuad(x, y, 16, 16, u, 0.375f, u + 0.125f, 0.5f);
            GL11.glColor4f(1, 1, 1, 1);
            if (mouseOver && clickable) {
                String text = tab.getTranslatedName();
                // Centres the tab name over the 16-pixel icon (x + 8 is its midpoint) and draws it
                // 10 pixels above the icon.
                mc.field_71466_p.func_78261_a(text, x + 8 - mc.field_71466_p.func_78256_a(text) / 2, y - 10, -1);
            }
        }
    }
}
