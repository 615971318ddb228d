package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbteams.client.gui.MyTeamScreen;
import dev.zendenex.nationsandwars.client.ui.ftb.WnNationDashboardPanel;
import dev.zendenex.nationsandwars.network.WnClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the player is in a nation, adds a {@link WnNationDashboardPanel} to the FTB Teams
 * {@link MyTeamScreen}, filling the area right of the member panel, and moves FTB Teams' chat panel
 * and chat box off-screen.
 */
@Mixin(MyTeamScreen.class)
public abstract class WnNationDashboardMixin {
    @Shadow private Panel memberPanel;
    @Shadow private Panel chatPanel;
    @Shadow private TextBox chatBox;

    @Unique private WnNationDashboardPanel wn$dashboard;

    /**
     * addWidgets runs again on each rebuild, so the dashboard is added again each time.
     */
    @Inject(method = "addWidgets", at = @At("TAIL"))
    private void wn$addDashboard(CallbackInfo ci) {
        Panel self = (Panel) (Object) this;
        if (WnClientState.get().inNation()) {
            // The same panel instance is reused across rebuilds for as long as the player stays in
            // a nation.
            if (wn$dashboard == null) wn$dashboard = new WnNationDashboardPanel(self);
            self.add(wn$dashboard);
        } else {
            // No dashboard when not in a nation.
            wn$dashboard = null;
        }
    }

    /**
     * After FTB Teams lays out its panels, give the dashboard the area from the member panel to the
     * right edge and push the chat panel and chat box off-screen.
     */
    @Inject(method = "alignWidgets", at = @At("TAIL"))
    private void wn$alignDashboard(CallbackInfo ci) {
        // The field is null when the last addWidgets ran outside a nation, and then the stock
        // layout is kept.
        if (wn$dashboard == null) return;
        Widget self = (Widget) (Object) this;
        int dashX = memberPanel.width + 3;
        int dashY = 23;
        // For example, a width of 384 with a 100 px member panel gives x 103 and width 279, ending
        // 2 px short of the edge.
        int dashW = self.width - memberPanel.width - 5;
        int dashH = self.height - dashY - 4;
        // The size is clamped to 0 so a very small screen never gets a negative size.
        wn$dashboard.setPosAndSize(dashX, dashY, Math.max(dashW, 0), Math.max(dashH, 0));
        // The chat widgets stay in the panel but have zero size far off-screen, so they can be
        // neither seen nor clicked.
        chatPanel.setPosAndSize(-10000, -10000, 0, 0);
        chatBox.setPosAndSize(-10000, -10000, 0, 0);
    }
}
