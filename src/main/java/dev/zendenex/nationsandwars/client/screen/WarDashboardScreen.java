/*
 * Shows the active wars in a WarListWidget under a count line, with footer buttons to close,
 * declare war or open peace management. init sets the layout and builds the list and buttons from
 * the WnClientState of that moment, including which optional buttons exist. render reads the state
 * again each frame for the count and the empty message. Wheel input is handed to the list only
 * while the pointer is over it.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.screen.widget.WarListWidget;
import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * War status dashboard. Shows active wars from {@link WnClientState}.
 */
public final class WarDashboardScreen extends WnScreenBase {
    private static final int WIDTH = 300;
    private static final int HEIGHT = 220;
    private static final int PADDING = 8;

    private int left;
    private int top;
    private WarListWidget warList;

    public WarDashboardScreen() {
        super(Component.literal("War Dashboard"));
    }

    @Override
    protected void init() {
        left = (width - WIDTH) / 2;
        top  = (height - HEIGHT) / 2;
        WnClientState state = WnClientState.get();
        // Reserve a footer strip below the list for the button row.
        final int listTopOffset = 38;
        final int listBottomGap = 4;
        final int buttonRowTop  = 196;
        // The list stops 4 px above the button row: 196 − 38 − 4 = 154 px tall. The 196 matches
        // HEIGHT − 24, the y offset of the buttons.
        int listH = buttonRowTop - listTopOffset - listBottomGap;
        warList = new WarListWidget(minecraft, WIDTH - PADDING * 2, listH,
                left + PADDING, top + listTopOffset, state.activeWars(),
                state.ownNationId().orElse(null));
        // Added with addWidget rather than addRenderableWidget, so it gets input but is drawn only
        // by the explicit call in render, which is skipped when there are no wars.
        addWidget(warList);
        addRenderableWidget(new WnButton(left + WIDTH - PADDING - 60, top + HEIGHT - 24,
                60, 18, "Close", WnUI.Variant.GHOST, this::onClose));
        // Whether Declare War and Peace appear is decided here; both child screens get this
        // dashboard as their parent.
        if (state.can(NationPermission.DECLARE_WAR)) {
            addRenderableWidget(new WnButton(left + PADDING, top + HEIGHT - 24,
                    90, 18, "Declare War", WnUI.Variant.DANGER,
                    () -> minecraft.setScreen(new WarDeclarationScreen(this))));
        }
        // Peace button only when we're actually involved in a war.
        if (inOwnWar(state)) {
            // Sits 96 px in, past the 90 px Declare War button plus a 6 px gap; the position stays
            // the same even when that button is absent.
            addRenderableWidget(new WnButton(left + PADDING + 96, top + HEIGHT - 24,
                    70, 18, "Peace", WnUI.Variant.PRIMARY,
                    () -> minecraft.setScreen(new PeaceManagementScreen(this))));
        }
    }

    private boolean inOwnWar(WnClientState state) {
        UUID own = state.ownNationId().orElse(null);
        if (own == null) return false;
        return state.activeWars().stream().anyMatch(w -> own.equals(w.attacker()) || own.equals(w.defender()));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);
        WnUI.panel(graphics, left, top, WIDTH, HEIGHT);
        // panelHeader returns the first y below the header, which places the count line.
        int bodyY = WnUI.panelHeader(graphics, font, left, top, WIDTH, getTitle().getString());
        WnClientState state = WnClientState.get();

        if (state.activeWars().isEmpty()) {
            graphics.drawCenteredString(font, "No active wars.", left + WIDTH / 2, top + HEIGHT / 2 - 5, 0xFF6C7787);
        } else {
            graphics.drawString(font, "Wars (" + state.activeWars().size() + ")",
                    left + PADDING, bodyY + 3, 0xFF6C7787, false);
            if (warList != null) warList.render(graphics, mouseX, mouseY, partialTick);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return doScroll(mouseX, mouseY, scrollY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        return doScroll(mouseX, mouseY, amount);
    }

    private boolean doScroll(double mouseX, double mouseY, double amount) {
        if (warList != null && warList.isMouseOver(mouseX, mouseY)) {
            return warList.mouseScrolled(mouseX, mouseY, amount);
        }
        // Returning false when the pointer is off the list leaves the event unhandled.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
