// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A question box with Yes and No; Yes runs the action, both close the box. */
public class YesNoPanel extends Panel {
    private static final int TEXT_W = 200;

    private final Component question;
    private final Runnable onYes;
    private List<FormattedCharSequence> lines = List.of();

    public YesNoPanel(BaseScreen gui, Component question, Runnable onYes) {
        super(gui);
        this.question = question;
        this.onYes = onYes;
    }

    @Override
    public void addWidgets() {
        lines = getTheme().getFont().split(question, TEXT_W);
        add(SimpleTextButton.create(this, Component.literal("Yes"), Icons.ACCEPT, mb -> {
            getGui().closeContextMenu();
            onYes.run();
        }));
        add(SimpleTextButton.create(this, Component.literal("No"), Icons.CANCEL, mb -> getGui().closeContextMenu()));
    }

    @Override
    public void alignWidgets() {
        int textH = lines.size() * 10;
        setSize(TEXT_W + 16, textH + 40);
        Widget yes = getWidgets().get(0);
        Widget no = getWidgets().get(1);
        int total = yes.width + 8 + no.width;
        yes.setPos((width - total) / 2, textH + 14);
        no.setPos(yes.posX + yes.width + 8, textH + 14);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawContextMenuBackground(graphics, x, y, w, h);
        int ty = y + 8;
        for (FormattedCharSequence line : lines) {
            graphics.drawString(theme.getFont(), line, x + 8, ty, 0xFFFFFFFF, false);
            ty += 10;
        }
    }

    @Override
    public void addMouseOverText(TooltipList list) {
    }
}
