/*
 * Adds a 16x16 button near the top-right of the FTB Teams screen, showing the player's cached
 * nation banner, and builds a nation context menu each time it is clicked. Because the menu reads
 * WnClientState at click time, its entries reflect the membership, leadership and permissions
 * current at that moment. Each entry either opens another screen with the current screen as
 * parent, or sends a command through the local player's connection. Entries that need text open a
 * one-field config prompt before sending. The button is created in addWidgets and positioned in
 * alignWidgets, so the alignment step has to cope with the field not being set yet.
 */
package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.icon.ImageIcon;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleButton;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbteams.client.gui.MyTeamScreen;
import dev.zendenex.nationsandwars.client.render.WnBannerRenderer;
import dev.zendenex.nationsandwars.client.screen.BannerPainterScreen;
import dev.zendenex.nationsandwars.client.screen.DiplomacyScreen;
import dev.zendenex.nationsandwars.client.screen.WarDashboardScreen;
import dev.zendenex.nationsandwars.client.screen.WnApplicantsScreen;
import dev.zendenex.nationsandwars.client.screen.WnNationEntryScreen;
import dev.zendenex.nationsandwars.client.screen.WnNationLeaderboardScreen;
import dev.zendenex.nationsandwars.client.screen.WnNationRecordsScreen;
import dev.zendenex.nationsandwars.client.screen.WnNationRolesScreen;
import dev.zendenex.nationsandwars.client.screen.WnNationSettingsScreen;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a "Nation" button to the FTB Teams {@link MyTeamScreen}. The button opens a context menu with
 * the nation actions: Leaderboard, Records and the entry screen without a nation, and the full set of
 * nation actions with one.
 */
@Mixin(MyTeamScreen.class)
public abstract class WnMyTeamScreenMixin {

    /** The nation menu button added to the screen. */
    @Unique private SimpleButton wn$nationButton;

    /**
     * Runs after FTB Teams has added its own widgets. The icon is computed only here, so a banner
     * change appears only when the widgets are added again.
     */
    @Inject(method = "addWidgets", at = @At("TAIL"))
    private void wn$addNationButton(CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not statically a Panel; at
        // runtime this is the MyTeamScreen instance.
        Panel self = (Panel) (Object) this;
        // The click handler casts the same instance to BaseScreen so the menu opens on the owning
        // screen.
        wn$nationButton = new SimpleButton(self, Component.literal("Nation"), wn$nationButtonIcon(),
                (w, mb) -> wn$openNationMenu((BaseScreen) (Object) this));
        self.add(wn$nationButton);
    }

    /** The nation's banner from the client cache, or a blank texture if no custom one is set. */
    @Unique
    private static Icon wn$nationButtonIcon() {
        WnClientState state = WnClientState.get();
        // A null array means no custom banner is cached, which selects the blank texture below.
        int[] banner = state.ownCustomBanner();
        // The texture is keyed by the nation id string, or by "none" when no own id is cached, so
        // a banner can still be drawn without an id.
        ResourceLocation tex = banner != null
                ? WnBannerRenderer.textureFor(state.ownNationId().map(UUID::toString).orElse("none"), banner, Nation.BANNER_WIDTH, Nation.BANNER_HEIGHT)
                : WnBannerRenderer.blank(Nation.BANNER_WIDTH, Nation.BANNER_HEIGHT);
        return new ImageIcon(tex);
    }

    /** Places the button near the top-right of the screen. */
    @Inject(method = "alignWidgets", at = @At("TAIL"))
    private void wn$alignNationButton(CallbackInfo ci) {
        if (wn$nationButton != null) {
            Widget self = (Widget) (Object) this;
            // The x position is measured from the right edge: on a 400-wide screen the button sits
            // at x=309, y=3.
            wn$nationButton.setPosAndSize(self.width - 91, 3, 16, 16);
        }
    }

    /**
     * Builds and opens the nation context menu. Entries depend on nation membership, leadership and
     * the permissions in {@link WnClientState}. Prompts open an {@link EditConfigScreen}; actions are
     * sent as commands, so the server does the validation.
     */
    @Unique
    private void wn$openNationMenu(BaseScreen gui) {
        // The state is fetched once and used for every entry, so the whole menu reflects one
        // snapshot.
        WnClientState state = WnClientState.get();
        List<ContextMenuItem> items = new ArrayList<>();
        // Anyone, in a nation or not.
        items.add(new ContextMenuItem(Component.literal("Leaderboard"), Icons.STAR,
                b -> Minecraft.getInstance().setScreen(new WnNationLeaderboardScreen(Minecraft.getInstance().screen))));
        items.add(new ContextMenuItem(Component.literal("Nation Records"), Icons.TIME,
                b -> Minecraft.getInstance().setScreen(new WnNationRecordsScreen(Minecraft.getInstance().screen))));
        items.add(ContextMenuItem.SEPARATOR);
        // Outside a nation the menu ends with the entry screen, after the two entries shown to
        // everyone; the early return skips all nation entries.
        if (!state.inNation()) {
            items.add(new ContextMenuItem(Component.literal("Nation..."), Icons.GLOBE,
                    b -> Minecraft.getInstance().setScreen(new WnNationEntryScreen(Minecraft.getInstance().screen))));
            gui.openContextMenu(items);
            return;
        }
        boolean isLeader = state.ownIsLeader();
        // own is null when there is no own id or the nation is not cached, which is why the home
        // and step-down checks test it.
        var own = state.ownNationId().flatMap(state::nationById).orElse(null);
        items.add(new ContextMenuItem(Component.literal("War Room"), Icons.SHIELD,
                b -> Minecraft.getInstance().setScreen(new WarDashboardScreen())));
        if (state.can(NationPermission.MANAGE_DIPLOMACY)) {
            items.add(new ContextMenuItem(Component.literal("Diplomacy"), Icons.FRIENDS,
                    b -> Minecraft.getInstance().setScreen(new DiplomacyScreen(Minecraft.getInstance().screen))));
        }
        items.add(ContextMenuItem.SEPARATOR);
        items.add(new ContextMenuItem(Component.literal("Nation Chat..."), Icons.CHAT,
                b -> wn$prompt("wnnationmsg", "message", "", msg -> {
                    if (!msg.isBlank()) {
                        wn$send("nation msg " + msg.trim());
                    }
                })));
        // Settings and Manage Roles are shown to every member. Paint Banner, Diplomacy,
        // Applications and Set Home each require their own permission.
        items.add(new ContextMenuItem(Component.literal("Nation Settings..."), Icons.SETTINGS,
                b -> Minecraft.getInstance().setScreen(new WnNationSettingsScreen(Minecraft.getInstance().screen))));
        if (state.can(NationPermission.MANAGE_SETTINGS)) {
            items.add(new ContextMenuItem(Component.literal("Paint Banner..."), Icons.ART,
                    b -> Minecraft.getInstance().setScreen(new BannerPainterScreen(Minecraft.getInstance().screen))));
        }
        items.add(new ContextMenuItem(Component.literal("Manage Roles..."), Icons.JACKET,
                b -> Minecraft.getInstance().setScreen(new WnNationRolesScreen(Minecraft.getInstance().screen))));
        if (state.can(NationPermission.MANAGE_APPLICANTS)) {
            int pending = state.ownApplicants().size();
            // With 3 pending applicants the label reads "Applications... (3)"; with 0 it has no
            // suffix.
            String label = "Applications..." + (pending > 0 ? " (" + pending + ")" : "");
            items.add(new ContextMenuItem(Component.literal(label), Icons.PLAYER,
                    b -> Minecraft.getInstance().setScreen(new WnApplicantsScreen(Minecraft.getInstance().screen))));
        }
        items.add(ContextMenuItem.SEPARATOR);
        if (state.can(NationPermission.SET_HOME)) {
            items.add(new ContextMenuItem(Component.literal("Set Home Here"), Icons.MARKER,
                    b -> wn$send("nation home set")));
        }
        // Go Home depends only on the cached nation having a home, not on a permission.
        if (own != null && own.hasHome()) {
            items.add(new ContextMenuItem(Component.literal("Go Home"), Icons.MARKER, b -> wn$send("nation home go")));
        }
        // Clear Home is gated on leadership, not on the SET_HOME permission.
        if (isLeader) {
            items.add(new ContextMenuItem(Component.literal("Clear Home"), Icons.CANCEL, b -> wn$send("nation home clear")));
        }
        items.add(ContextMenuItem.SEPARATOR);
        if (isLeader) {
            // Step Down appears only when another member exists, so a lone leader is never offered
            // it.
            if (own != null && own.memberCount() > 1) {
                items.add(new ContextMenuItem(Component.literal("Step Down"), Icons.DOWN, b -> wn$send("nation abdicate"))
                        .setYesNoText(Component.literal("Step down as leader? Leadership passes to the most senior remaining member.")));
            }
            items.add(new ContextMenuItem(Component.literal("Rename Nation"), Icons.BOOK,
                    b -> wn$prompt("wnrename", "new_name", state.ownNationName().orElse(""), name -> {
                        if (!name.isBlank()) {
                            // The name is trimmed and its spaces become underscores, so " New
                            // Realm " sends "nation rename New_Realm".
                            wn$send("nation rename " + name.trim().replace(' ', '_'));
                        }
                    })));
            items.add(new ContextMenuItem(Component.literal("Disband Nation"), Icons.BARRIER, b -> wn$send("nation disband"))
                    .setYesNoText(Component.literal("Disband your nation? This cannot be undone.")));
        } else {
            // Members who are not the leader get Leave instead of the leader-only entries.
            items.add(new ContextMenuItem(Component.literal("Leave Nation"), Icons.CANCEL, b -> wn$send("nation leave"))
                    .setYesNoText(Component.literal("Leave your nation?")));
        }
        gui.openContextMenu(items);
    }

    /** Open a one-field config prompt; {@code onAccept} runs with the entered text if accepted. */
    @Unique
    private static void wn$prompt(String groupId, String fieldId, String initial, Consumer<String> onAccept) {
        // A one-element array lets the field setter and the accept callback share the latest text,
        // since lambdas can only capture effectively final locals.
        String[] holder = {initial};
        ConfigGroup config = new ConfigGroup(groupId, accepted -> {
            // Cancelling the prompt passes false, so the entered text is discarded and nothing is
            // sent.
            if (accepted) {
                onAccept.accept(holder[0]);
            }
        });
        config.addString(fieldId, initial, v -> holder[0] = v, initial);
        new EditConfigScreen(config).setAutoclose(true).openGui();
    }

    /** Send a command as the local player, if there is one. */
    @Unique
    private static void wn$send(String command) {
        Minecraft mc = Minecraft.getInstance();
        // With no local player the command is dropped without any notice.
        if (mc.player != null) {
            mc.player.connection.sendCommand(command);
        }
    }
}
