/*
 * Full-window picker that lists the premade banner designs in a scrollable list. Choosing a design
 * hands its pixel array to the onPick callback and then returns to the parent screen. Cancel
 * returns without calling the callback.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.render.WnPremadeBanners;
import dev.zendenex.nationsandwars.client.screen.widget.PremadeBannerListWidget;
import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * "Pick a starting template" screen for the banner editor. Lists every
 * {@link WnPremadeBanners} design. Picking one calls {@code onPick} with
 * that design's pixel grid and closes back to the parent screen.
 *
 * <p>Pure client-side - no command or packet is involved.</p>
 */
public final class WnPremadeBannerPickerScreen extends WnScreenBase {

    private static final int PAD = 6;
    private static final int CLOSE_W = 60;
    private static final int CLOSE_H = 16;

    private final Screen parent;
    private final Consumer<int[]> onPick;
    private PremadeBannerListWidget list;

    public WnPremadeBannerPickerScreen(Screen parent, Consumer<int[]> onPick) {
        super(Component.literal("Choose a Banner"));
        this.parent = parent;
        this.onPick = onPick;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    protected void init() {
        int left = PAD;
        // The list starts below an 18-pixel title line.
        int top = PAD + 18;
        int w = width - PAD * 2;
        // The list height leaves room for the Cancel button plus a 4-pixel gap: a 240-high window
        // gives 240 - 24 - 6 - 16 - 4 = 190.
        int h = height - top - PAD - CLOSE_H - 4;

        List<WnPremadeBanners.Design> designs = WnPremadeBanners.all();
        list = new PremadeBannerListWidget(w, h, left, top, designs, design -> {
            // The callback runs before onClose, so the parent already has the pixels when it is
            // shown again.
            onPick.accept(design.pixels());
            onClose();
        });
        // The list is registered for input only, because render draws it explicitly before the
        // other widgets.
        addWidget(list);

        addRenderableWidget(new WnButton(width - PAD - CLOSE_W, height - PAD - CLOSE_H,
                CLOSE_W, CLOSE_H, "Cancel", WnUI.Variant.GHOST, this::onClose));
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        gfx.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);

        WnUI.label(gfx, font, "Choose a Banner (" + WnPremadeBanners.all().size()
                        + " designs, pick one to start from, still fully editable after)",
                PAD, PAD + 2, 0xFF94A0B0);

        if (list != null) list.render(gfx, mouseX, mouseY, delta);
        super.render(gfx, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Both scroll axes go to the list while the cursor is over it; elsewhere the default
        // handling applies.
        if (list != null && list.isMouseOver(mx, my)) return list.mouseScrolled(mx, my, sx, sy);
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
