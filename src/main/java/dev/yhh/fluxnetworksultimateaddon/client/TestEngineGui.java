/*
 * Client screen for editing a test engine's configured output per tick as a BigNumber. The value
 * can be entered in one of three modes, and the screen also shows receivable and actual output
 * read from the container's latest snapshot. Each tick it polls the snapshot, and the first
 * snapshot loads the fields through revert. Each frame, refreshDraft reparses the text into draft
 * and error, but only when the text has changed. Mode switching, apply and rendering all read that
 * result. saved holds the last loaded or applied value, and initialMagnitude and initialLevel
 * record the field text that matches it.
 */
package dev.yhh.fluxnetworksultimateaddon.client;

import com.ycj0614.fluxnetworks.api.network.IFluxNetwork;
import com.ycj0614.fluxnetworks.common.connection.FluxNetworkCache;

import dev.yhh.fluxnetworksultimateaddon.TestEngineContainer;
import dev.yhh.fluxnetworksultimateaddon.TestEnginePackets;
import dev.yhh.fluxnetworksultimateaddon.TestEngineTile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.StatCollector;

import org.lwjgl.input.Keyboard;

import sonar.fluxnetworks.api.energy.BigNumber;

final class TestEngineGui extends GuiContainer {

    private static final String PREFIX = "gui.fluxnetworks.test_engine.";
    /**
     * Array index equals both the mode value and the mode button id, and the tooltip maps the
     * mouse x to an index in this same order.
     */
    private static final String[] MODES = {"value", "scientific", "array"};
    private static final int TOOLTIP_WIDTH = 170;

    private final TestEngineContainer menu;
    /**
     * Index 0 is the coefficient or plain value, 1 the exponent, 2 the layer, 3 the index, 4 the
     * digit and 5 the energy level; visible() decides which are shown.
     */
    private final GuiTextField[] fields = new GuiTextField[6];

    /**
     * 0 is value mode, 1 scientific, 2 array.
     */
    private int mode;
    private boolean initialized, draftEnabled;
    /**
     * Compared by reference in the tick handler, so only a new snapshot object counts as an
     * update.
     */
    private NBTTagCompound lastSnapshot;
    /**
     * saved matches the baseline text; draft is the value parsed from the current text and is what
     * gets sent and displayed.
     */
    private BigNumber saved = new BigNumber(0L), draft = new BigNumber(0L);
    /**
     * magnitudeSignature caches the last parsed text and is set to null to force a reparse; an
     * empty error means the draft is valid.
     */
    private String initialMagnitude, initialLevel, magnitudeSignature, error = "";

    TestEngineGui(TestEngineContainer menu) {
        super(menu);
        this.menu = menu;
        // The panel is 360 by 278 pixels, and the drawing, layout and tooltip bounds all use this
        // size.
        this.field_146999_f = 360;
        this.field_147000_g = 278;
    }

    @Override
    public void func_73866_w_() {
        // Defaults apply only on first init; a later init, such as after a resize, copies the
        // existing text into the new fields.
        String[] values = {"0", "300", "0", "0", "300", "0"};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) values[i] = fields[i].func_146179_b();
        }
        super.func_73866_w_();
        Keyboard.enableRepeatEvents(true);
        // In value mode the field spans the full width; otherwise it is narrowed to 150 pixels so
        // the exponent or layer column can start at x 170.
        fields[0] = field(12, 74, mode == 0 ? 336 : 150, values[0]);
        fields[1] = field(170, 74, 178, values[1]);
        fields[2] = field(170, 74, 52, values[2]);
        fields[3] = field(230, 74, 118, values[3]);
        fields[4] = field(12, 104, 336, values[4]);
        fields[5] = field(12, 134, 336, values[5]);
        rebuildButtons();
    }

    private GuiTextField field(int x, int y, int w, String text) {
        // Positions are offsets from the panel's left and top, so the fields move with the panel.
        GuiTextField field = new GuiTextField(field_146289_q, field_147003_i + x, field_147009_r + y, w, 18);
        field.func_146203_f(4096);
        field.func_146180_a(text);
        return field;
    }

    private void button(int id, int x, int y, int w, String text) {
        field_146292_n.add(new GuiButton(id, field_147003_i + x, field_147009_r + y, w, 20, text));
    }

    private void rebuildButtons() {
        // Mode buttons must be added first, because their ids 0 to 2 double as list positions for
        // the enabled flag set below.
        field_146292_n.clear();
        for (int i = 0; i < MODES.length; i++) {
            // The button for the current mode is disabled.
            button(i, 12 + 112 * i, 27, 112, tr("mode." + MODES[i]));
            ((GuiButton) field_146292_n.get(i)).field_146124_l = i != mode;
        }
        button(3, 12, 246, 102, tr("network"));
        button(4, 120, 246, 66, tr("revert"));
        button(5, 192, 246, 66, StatCollector.func_74838_a("info.fluxnetworks.button.apply"));
        button(6, 264, 246, 84, tr(draftEnabled ? "enabled" : "disabled"));
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k < 3) {
            // The text is parsed in the old mode before switching, so draft reflects what the user
            // typed.
            refreshDraft();
            mode = button.field_146127_k;
            if (error.isEmpty()) {
                // When the draft is valid it is rewritten into the new mode's fields; invalid text
                // is left as typed.
                if (mode == 0) fields[0].func_146180_a(displayValue(draft));
                else fields[0].func_146180_a(draft.getCoefficient().stripTrailingZeros().toPlainString());
                if (mode == 1) {
                    try {
                        // If the exponent can't be expanded to an integer, the exponent field
                        // falls back to "0".
                        fields[1].func_146180_a(draft.toBigIntegerExponent().toString());
                    } catch (ArithmeticException notExpandable) {
                        fields[1].func_146180_a("0");
                    }
                } else if (mode == 2) {
                    // A draft that is not a single exponent digit resets layer, index and digit to
                    // "0".
                    BigNumber.ExponentDigit digit = draft.getSingleExponentDigit().orElse(null);
                    fields[2].func_146180_a(digit == null ? "0" : Integer.toString(digit.layer()));
                    fields[3].func_146180_a(digit == null ? "0" : Integer.toString(digit.index()));
                    fields[4].func_146180_a(digit == null ? "0" : Long.toString(digit.digit()));
                }
                // The rewritten text then matches initialMagnitude, so refreshDraft reuses this
                // exact copy instead of reparsing a possibly lossy rendering.
                saved = draft.deepCopy();
            }
            // The field is recreated to take the new mode's width, keeping its text.
            fields[0] = field(12, 74, mode == 0 ? 336 : 150, fields[0].func_146179_b());
            // Invalid text has no saved value behind it, so it is parsed again in the new mode.
            initialMagnitude = error.isEmpty() ? magnitude() : null;
            initialLevel = fields[5].func_146179_b();
            // Clearing the signature forces the next refreshDraft to reparse against the new
            // baseline.
            magnitudeSignature = null;
            rebuildButtons();
        } else if (button.field_146127_k == 3) {
            // The network screen shares this container, so replies and snapshots keep flowing to
            // it.
            field_146297_k.func_147108_a(new TestEngineNetworkScreen(field_146297_k.field_71439_g, menu));
        } else if (button.field_146127_k == 4) {
            revert();
        } else if (button.field_146127_k == 5) {
            apply();
        } else if (button.field_146127_k == 6) {
            // The toggle is local only; it is sent with the value on the next apply.
            draftEnabled = !draftEnabled;
            rebuildButtons();
        }
    }

    private void apply() {
        refreshDraft();
        // Nothing is sent until a snapshot has loaded or while the text is invalid.
        if (!error.isEmpty() || !initialized) return;
        try {
            TestEnginePackets.apply(menu, draftEnabled, draft);
            // On a successful send, the current text becomes the new baseline.
            saved = draft.deepCopy();
            initialMagnitude = magnitude();
            initialLevel = fields[5].func_146179_b();
        } catch (IllegalArgumentException invalid) {
            error = invalid.getMessage();
        }
    }

    private void revert() {
        // There is nothing to restore until a snapshot has arrived.
        if (lastSnapshot == null) return;
        // Revert always returns to value mode with a full-width field.
        mode = 0;
        saved = TestEngineTile.value(lastSnapshot, "output_per_tick");
        draftEnabled = lastSnapshot.func_74767_n("enabled");
        fields[0] = field(12, 74, 336, displayValue(saved));
        fields[5].func_146180_a(saved.getEnergyLevelInputString());
        initialMagnitude = magnitude();
        initialLevel = fields[5].func_146179_b();
        magnitudeSignature = null;
        error = "";
        // After the first revert, later snapshots only update the metrics and no longer overwrite
        // the fields.
        initialized = true;
        rebuildButtons();
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        // Every field's cursor ticks, including hidden ones.
        for (GuiTextField field : fields) field.func_146178_a();
        NBTTagCompound current = menu.getSnapshot();
        if (current == null || current == lastSnapshot) return;
        lastSnapshot = current;
        if (!initialized) revert();
    }

    private String magnitude() {
        // The mode and the visible magnitude fields are joined with NUL separators; for example,
        // mode 1 with "1.5" and "20" becomes 1, NUL, 1.5, NUL, 20. The energy level is left out.
        return mode + "\0" + fields[0].func_146179_b()
                + (mode == 1 ? "\0" + fields[1].func_146179_b()
                : mode == 2 ? "\0" + fields[2].func_146179_b() + "\0" + fields[3].func_146179_b() + "\0" + fields[4].func_146179_b() : "");
    }

    private void refreshDraft() {
        String magnitude = magnitude();
        String level = fields[5].func_146179_b().trim();
        String signature = magnitude + "\0" + level;
        // Identical text skips parsing, which makes the per-frame call cheap.
        if (signature.equals(magnitudeSignature)) return;
        magnitudeSignature = signature;
        try {
            // Unchanged magnitude text reuses saved exactly.
            if (magnitude.equals(initialMagnitude)) {
                draft = saved.deepCopy();
            } else if (mode == 0) {
                draft = new BigNumber(fields[0].func_146179_b().trim());
            } else if (mode == 1) {
                String exponent = fields[1].func_146179_b().trim();
                // The exponent must contain decimal digits only, so signs and blanks are rejected.
                if (!exponent.matches("[0-9]+")) throw new IllegalArgumentException(tr("error.exponent"));
                draft = BigNumber.scientific(fields[0].func_146179_b().trim(), exponent);
            } else {
                // Layer must be 0 to 5 and index 0 to 65535, inclusive.
                int layer = parseField(2, 0, 5, "layer");
                int index = parseField(3, 0, 65535, "index");
                draft = BigNumber.fromExponentDigit(fields[0].func_146179_b().trim(), layer, index, 0L);
                // In array mode the level is set before the digit input is added.
                draft.setEnergyLevel(level);
                draft.addExponentDigitInput(layer, index, fields[4].func_146179_b().trim());
            }
            // Array mode with changed text has already set the level above. Otherwise the level is
            // applied only if either text differs from the baseline: unchanged value and level
            // keep saved's own level untouched.
            if (!(mode == 2 && !magnitude.equals(initialMagnitude))
                    && (!magnitude.equals(initialMagnitude) || !level.equals(initialLevel)))
                draft.setEnergyLevel(level);
            // Negative values are rejected.
            if (draft.signum() < 0) throw new IllegalArgumentException(tr("error.value"));
            error = "";
        } catch (RuntimeException invalid) {
            // Any runtime failure leaves a zero draft and shows the exception message, or a
            // generic one if the message is null.
            draft = new BigNumber(0L);
            error = invalid.getMessage() == null ? tr("error.value") : invalid.getMessage();
        }
    }

    /**
     * Returns the field's integer if it lies in [min, max]; non-numbers and out-of-range values
     * throw with the error.<name> message.
     */
    private int parseField(int index, int min, int max, String name) {
        try {
            int result = Integer.parseInt(fields[index].func_146179_b().trim());
            if (result >= min && result <= max) return result;
        } catch (NumberFormatException ignored) {}
        throw new IllegalArgumentException(tr("error." + name));
    }

    private boolean visible(int index) {
        // Fields 0 and 5 are always shown, field 1 only in scientific mode, and fields 2 to 4 only
        // in array mode.
        return index == 0 || index == 5 || (index == 1 && mode == 1) || (index >= 2 && index <= 4 && mode == 2);
    }

    @Override
    protected void func_73864_a(int x, int y, int button) {
        // Hidden fields receive no clicks, so they can't take focus.
        for (int i = 0; i < fields.length; i++) if (visible(i)) fields[i].func_146192_a(x, y, button);
        super.func_73864_a(x, y, button);
    }

    @Override
    protected void func_73869_a(char key, int code) {
        // Enter applies the draft and is not passed to the fields.
        if (code == Keyboard.KEY_RETURN || code == Keyboard.KEY_NUMPADENTER) {
            apply();
            return;
        }
        // The first visible field that consumes the key stops the search; otherwise the key goes
        // to the container screen, where Escape closes it.
        for (int i = 0; i < fields.length; i++) if (visible(i) && fields[i].func_146201_a(key, code)) return;
        super.func_73869_a(key, code);
    }

    @Override
    public void func_146281_b() {
        // Turns off the key repeat that init enabled.
        Keyboard.enableRepeatEvents(false);
        super.func_146281_b();
    }

    @Override
    protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
        // Background panel, then the input area and the metrics area behind their rows.
        rectangle(0, 0, field_146999_f, field_147000_g, 0xEE11161A);
        rectangle(8, 56, field_146999_f - 8, 162, 0x66242B30);
        rectangle(8, 167, field_146999_f - 8, 240, 0x6630383D);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        super.func_73863_a(mouseX, mouseY, partialTicks);
        // Parsing here keeps draft and error current for the labels and metrics drawn below.
        refreshDraft();
        label(12, 10, StatCollector.func_74838_a("tile.fluxnetworks_ultimate_addon.test_engine.name"), 0xFFFFFF);
        label(12, 62, tr("field.coefficient"), 0xAEB8BF);
        if (mode == 1) label(170, 62, tr("field.exponent"), 0xAEB8BF);
        if (mode == 2) {
            label(170, 62, tr("field.layer"), 0xAEB8BF);
            label(230, 62, tr("field.index"), 0xAEB8BF);
            label(12, 92, tr("field.digit"), 0xAEB8BF);
        }
        label(12, 122, tr("field.energy_level"), 0xAEB8BF);
        for (int i = 0; i < fields.length; i++) if (visible(i)) fields[i].func_146194_f();
        if (!error.isEmpty()) label(16, 154, fit(error, 330), 0xFF6B6B);

        // Before the first snapshot, an empty compound is read instead.
        NBTTagCompound state = lastSnapshot == null ? new NBTTagCompound() : lastSnapshot;
        BigNumber receivable = TestEngineTile.value(state, "receivable");
        BigNumber actual = TestEngineTile.value(state, "last_tick_output");
        metric(173, "configured", perTick(draft.toCalculationString()), 0xF0C75E);
        metric(187, "receivable", perTick(receivable.toCalculationString()), 0x64D98B);
        metric(201, "actual", perTick(actual.toCalculationString()), 0x67B7E8);
        metric(215, "lowest_equivalent", perTick(draft.toLowestLevelEquivalentString()), 0xD9A7FF);

        // The network is looked up by the snapshot's network id, and an invalid result shows the
        // no-network label.
        IFluxNetwork network = FluxNetworkCache.instance.getClientNetwork(state.func_74762_e("network_id"));
        String name = network.isInvalid() ? tr("no_network") : network.getNetworkName();
        label(16, 231, fit(name + "  |  " + tr(state.func_74767_n("authorized") ? "status.authorized" : "status.unauthorized"), 330), 0x9FAAB1);
        tooltip(mouseX, mouseY, receivable, actual);
    }

    private void tooltip(int mouseX, int mouseY, BigNumber receivable, BigNumber actual) {
        // Mouse position relative to the panel's top left.
        int x = mouseX - field_147003_i;
        int y = mouseY - field_147009_r;
        String help = null;

        if (y >= 27 && y < 47 && x >= 12 && x < 348) {
            // x runs from 12 to 347, so (x - 12) / 112 gives 0 to 2 for the three mode buttons.
            help = tr("mode." + MODES[(x - 12) / 112] + "_help");
        } else if (y >= 246 && y < 266 && x >= 12 && x < 348) {
            // The boundaries are each button's right edge plus its gap, so a gap shows the next
            // button's help.
            help = tr(x < 114 ? "network_help" : x < 186 ? "revert_help" : x < 258 ? "apply_help" : "enabled_help");
        } else if (x >= 12 && x < field_146999_f - 12 && y >= 169 && y < 225) {
            // The 14-pixel bands line up with the metric rows at 173, 187, 201 and 215.
            if (y >= 211) help = perTick(draft.toLowestLevelEquivalentString());
            else if (y >= 197) help = perTick(actual.toCalculationString());
            else if (y >= 183) help = perTick(receivable.toCalculationString());
            else {
                // The breakdown is shown only for changed, valid array text; since draft was
                // parsed from this same text this frame, these parses succeed.
                if (mode == 2 && error.isEmpty() && !magnitude().equals(initialMagnitude)) {
                    int layer = parseField(2, 0, 5, "layer");
                    int index = parseField(3, 0, 65535, "index");
                    // For example, layer 1 and index 5 give position 65541, and the input step
                    // shows that position times 63.
                    long position = layer * 65536L + index;
                    String digit = fields[4].func_146179_b().trim();
                    drawWrappedTooltip(Arrays.asList(
                            perTick(draft.toCalculationString()),
                            translated("metric.array_location", layer, index, digit),
                            translated("metric.array_position_calculation", layer, 65536, index, position),
                            translated("metric.array_input_calculation", digit, position, position * 63),
                            translated("metric.array_normalized", draft.toExponentCalculationString())
                    ), mouseX, mouseY);
                    return;
                }
                help = perTick(draft.toCalculationString());
            }
        } else if (x >= 12 && x < field_146999_f - 12) {
            if (y >= 134 && y < 152) {
                help = tr("field.energy_level_help");
            } else if (mode == 2 && y >= 104 && y < 122) {
                help = tr("field.digit_help");
            } else if (y >= 74 && y < 92) {
                // In the top row, x from 170 is the exponent column in scientific mode and is
                // split at 230 into layer and index in array mode.
                help = tr(x >= 170 && mode != 0 ? (mode == 1 ? "field.exponent_help" : x < 230 ? "field.layer_help" : "field.index_help") : "field.coefficient_help");
            }
        }

        if (help != null) drawWrappedTooltip(Collections.singletonList(help), mouseX, mouseY);
    }

    // Wraps each paragraph to the tooltip width before drawing.
    private void drawWrappedTooltip(List<String> paragraphs, int mouseX, int mouseY) {
        List<String> lines = new ArrayList<String>();
        // Each paragraph is wrapped separately, so paragraph breaks survive.
        for (String paragraph : paragraphs) lines.addAll(field_146289_q.func_78271_c(paragraph, TOOLTIP_WIDTH));
        drawHoveringText(lines, mouseX, mouseY, field_146289_q);
    }

    private static String displayValue(BigNumber value) {
        String display = value.toDisplayString();
        // Drops a trailing " FE" so the text can be parsed back in value mode.
        return display.endsWith(" FE") ? display.substring(0, display.length() - 3) : display;
    }

    private static String perTick(String display) {
        return display + "/t";
    }

    private void metric(int y, String key, String value, int color) {
        label(16, y, tr("metric." + key), 0xAEB8BF);
        // Values start at x 121 and are cut to 225 pixels.
        label(121, y, fit(value, 225), color);
    }

    private String fit(String value, int width) {
        // Text that is too wide is cut to 12 pixels short of the width to leave room for "...".
        return field_146289_q.func_78256_a(value) <= width ? value
                : field_146289_q.func_78269_a(value, width - 12) + "...";
    }

    private void label(int x, int y, String text, int color) {
        field_146289_q.func_78276_b(text, field_147003_i + x, field_147009_r + y, color);
    }

    private void rectangle(int x, int y, int right, int bottom, int color) {
        func_73734_a(field_147003_i + x, field_147009_r + y, field_147003_i + right,
                field_147009_r + bottom, color);
    }

    private static String tr(String key) {
        return StatCollector.func_74838_a(PREFIX + key);
    }

    private static String translated(String key, Object... args) {
        return StatCollector.func_74837_a(PREFIX + key, args);
    }
}
