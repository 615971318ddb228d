// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.config.ui;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.StringConfig;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A prompt screen for a config group: one labelled text field per value, and Accept / Cancel.
 * Titles and labels are the group and value ids.
 */
public class EditConfigScreen extends BaseScreen {
    private static final int ROW_H = 30;

    private final ConfigGroup group;
    private final List<TextBox> boxes = new ArrayList<>();
    private boolean autoclose;

    public EditConfigScreen(ConfigGroup group) {
        this.group = group;
    }

    public EditConfigScreen setAutoclose(boolean autoclose) {
        this.autoclose = autoclose;
        return this;
    }

    @Override
    public Component getTitle() {
        return Component.literal(group.getId());
    }

    @Override
    public boolean onInit() {
        setSize(240, 46 + group.getValues().size() * ROW_H);
        return true;
    }

    /**
     * FTB Library's screen lists each value as a row that opens a separate editor when clicked.
     * This stub builds one plain text field per value instead. The field is filled with the
     * value's current text and shows the default as ghost text.
     */
    @Override
    public void addWidgets() {
        boxes.clear();
        for (StringConfig value : group.getValues()) {
            TextBox box = new TextBox(this) {
                @Override
                public void onEnterPressed() {
                    accept();
                }
            };
            box.setText(value.getValue());
            box.ghostText = value.getDefaultValue();
            boxes.add(box);
            add(box);
        }
        add(SimpleTextButton.accept(this, mb -> accept()));
        add(SimpleTextButton.cancel(this, mb -> cancel()));
        if (!boxes.isEmpty()) boxes.get(0).setFocused(true);
    }

    @Override
    public void alignWidgets() {
        int y = 30;
        for (TextBox box : boxes) {
            box.setPosAndSize(8, y, width - 16, 16);
            y += ROW_H;
        }
        List<Widget> widgets = getWidgets();
        Widget accept = widgets.get(widgets.size() - 2);
        Widget cancel = widgets.get(widgets.size() - 1);
        accept.setPos(width - 8 - cancel.width - 4 - accept.width, height - 26);
        cancel.setPos(width - 8 - cancel.width, height - 26);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.drawBackground(graphics, theme, x, y, w, h);
        theme.drawString(graphics, getTitle(), x + 8, y + 6, theme.getContentColor(WidgetType.NORMAL).rgba());
        int ly = y + 20;
        for (StringConfig value : group.getValues()) {
            theme.drawString(graphics, Component.literal(group.getId() + "." + value.getId()), x + 8, ly, 0xFFA0A0A0);
            ly += ROW_H;
        }
    }

    private void accept() {
        for (int i = 0; i < boxes.size(); i++) {
            group.getValues().get(i).setCurrentValue(boxes.get(i).getText());
        }
        if (autoclose) closeGui();
        group.save(true);
    }

    private void cancel() {
        if (autoclose) closeGui();
        group.save(false);
    }
}
