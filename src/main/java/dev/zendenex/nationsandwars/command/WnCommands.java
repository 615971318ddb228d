package dev.zendenex.nationsandwars.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.api.WnIntegrations;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyRecord;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.InviteEvents;
import dev.zendenex.nationsandwars.nation.JoinRequestEvents;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationColor;
import dev.zendenex.nationsandwars.nation.NationCustomRole;
import dev.zendenex.nationsandwars.nation.NationEvents;
import dev.zendenex.nationsandwars.nation.NationHome;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationJoinPolicy;
import dev.zendenex.nationsandwars.nation.NationLogEntry;
import dev.zendenex.nationsandwars.nation.NationMember;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.nation.NationRanking;
import dev.zendenex.nationsandwars.nation.NationRoleId;
import dev.zendenex.nationsandwars.nation.NationTags;
import dev.zendenex.nationsandwars.war.WarEndReason;
import dev.zendenex.nationsandwars.war.WarId;
import dev.zendenex.nationsandwars.war.WarModel;
import dev.zendenex.nationsandwars.war.WarRecord;
import dev.zendenex.nationsandwars.war.WarSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * All {@code /nation} and {@code /war} (and {@code /claim}, {@code /unclaim}) commands.
 *
 * <p>Each mutating handler follows the same pattern:
 * <ol>
 *   <li>Resolve the acting player and their nation.</li>
 *   <li>Check role permissions.</li>
 *   <li>Perform the mutation on the domain model.</li>
 *   <li>Publish and dispatch the domain events.</li>
 * </ol>
 */
public final class WnCommands {

    private final Supplier<WnWorldState> state;

    // ───────────────────────────── Suggestion providers ──────────────────────

    private final SuggestionProvider<CommandSourceStack> nationSuggest;

    private final SuggestionProvider<CommandSourceStack> permSuggest;

    /** Suggests the custom role names of the invoking player's own nation (empty if not in one). */
    private final SuggestionProvider<CommandSourceStack> roleSuggest;

    private final SuggestionProvider<CommandSourceStack> joinPolicySuggest;

    private final SuggestionProvider<CommandSourceStack> topMetricSuggest;

    /** Plain on/off toggle, used by settings such as {@code allybuild}. */
    private final SuggestionProvider<CommandSourceStack> onOffSuggest;

    public WnCommands(Supplier<WnWorldState> state) {
        this.state = state;

        nationSuggest =
            (ctx, builder) -> {
                WnWorldState ws = state.get();
                if (ws == null) return builder.buildFuture();
                return SharedSuggestionProvider.suggest(
                    ws.nations().all().stream().map(Nation::name), builder);
            };

        permSuggest =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                java.util.Arrays.stream(NationPermission.values())
                    .map(p -> p.name().toLowerCase()), builder);

        roleSuggest =
            (ctx, builder) -> {
                WnWorldState ws = state.get();
                if (ws == null) return builder.buildFuture();
                var entity = ctx.getSource().getEntity();
                if (entity instanceof net.minecraft.server.level.ServerPlayer sp) {
                    return ws.nations().findByPlayer(sp.getUUID())
                        .map(n -> SharedSuggestionProvider.suggest(
                            n.roles().list().stream().map(r -> r.name()), builder))
                        .orElseGet(builder::buildFuture);
                }
                return builder.buildFuture();
            };

        joinPolicySuggest =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                java.util.Arrays.stream(NationJoinPolicy.values())
                    .map(p -> p.name().toLowerCase()), builder);

        topMetricSuggest =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                List.of("power", "claims", "level", "members", "wars"), builder);

        onOffSuggest =
            (ctx, builder) -> SharedSuggestionProvider.suggest(List.of("on", "off"), builder);
    }

    // ───────────────────────────── Registration ──────────────────────────────

    public void register(CommandDispatcher<CommandSourceStack> d) {

        // ── /nation ───────────────────────────────────────────────────────────
        d.register(Commands.literal("nation")
            .executes(c -> nationInfo(c.getSource()))                          // no args = info
            .then(Commands.literal("help")
                .executes(c -> nationHelp(c.getSource())))
            .then(Commands.literal("create")
                .then(Commands.argument("name", StringArgumentType.word())
                    .executes(c -> nationCreate(c.getSource(),
                        StringArgumentType.getString(c, "name")))))
            .then(Commands.literal("disband")
                .executes(c -> nationDisband(c.getSource())))
            .then(Commands.literal("rename")
                .then(Commands.argument("name", StringArgumentType.word())
                    .executes(c -> nationRename(c.getSource(),
                        StringArgumentType.getString(c, "name")))))
            .then(Commands.literal("invite")
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(c -> nationInvite(c.getSource(),
                        StringArgumentType.getString(c, "player")))))
            .then(Commands.literal("accept")
                .executes(c -> nationAcceptInvite(c.getSource(), null))
                .then(Commands.argument("nation", StringArgumentType.greedyString())
                    .suggests(nationSuggest)
                    .executes(c -> nationAcceptInvite(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
            .then(Commands.literal("decline")
                .executes(c -> nationDeclineInvite(c.getSource(), null))
                .then(Commands.argument("nation", StringArgumentType.greedyString())
                    .suggests(nationSuggest)
                    .executes(c -> nationDeclineInvite(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
            .then(Commands.literal("invites")
                .executes(c -> nationInvites(c.getSource())))
            .then(Commands.literal("kick")
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(c -> nationKick(c.getSource(),
                        StringArgumentType.getString(c, "player")))))
            .then(Commands.literal("promote")
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(c -> nationPromote(c.getSource(),
                        StringArgumentType.getString(c, "player")))))
            .then(Commands.literal("demote")
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(c -> nationDemote(c.getSource(),
                        StringArgumentType.getString(c, "player")))))
            .then(Commands.literal("transfer")
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(c -> nationTransfer(c.getSource(),
                        StringArgumentType.getString(c, "player")))))
            .then(Commands.literal("abdicate")
                .executes(c -> nationAbdicate(c.getSource())))
            .then(Commands.literal("leave")
                .executes(c -> nationLeave(c.getSource())))
            .then(Commands.literal("info")
                .executes(c -> nationInfo(c.getSource()))
                .then(Commands.argument("nation", StringArgumentType.greedyString())
                    .suggests(nationSuggest)
                    .executes(c -> nationInfoOther(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
            .then(Commands.literal("list")
                .executes(c -> nationList(c.getSource())))
            .then(Commands.literal("top")
                .executes(c -> nationTop(c.getSource(), null))
                .then(Commands.argument("metric", StringArgumentType.word())
                    .suggests(topMetricSuggest)
                    .executes(c -> nationTop(c.getSource(),
                        StringArgumentType.getString(c, "metric")))))
            .then(Commands.literal("roster")
                .executes(c -> nationRoster(c.getSource(), null))
                .then(Commands.argument("nation", StringArgumentType.greedyString())
                    .suggests(nationSuggest)
                    .executes(c -> nationRoster(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
            .then(Commands.literal("relations")
                .executes(c -> nationRelations(c.getSource())))
            .then(Commands.literal("politics")
                .executes(c -> nationPolitics(c.getSource())))
            .then(Commands.literal("history")
                .executes(c -> nationHistory(c.getSource(), null))
                .then(Commands.argument("nation", StringArgumentType.greedyString())
                    .suggests(nationSuggest)
                    .executes(c -> nationHistory(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
            .then(Commands.literal("log")
                .executes(c -> nationLog(c.getSource())))
            .then(Commands.literal("apply")
                .then(Commands.argument("nation", StringArgumentType.greedyString())
                    .suggests(nationSuggest)
                    .executes(c -> nationApply(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
            .then(Commands.literal("unapply")
                .then(Commands.argument("nation", StringArgumentType.greedyString())
                    .suggests(nationSuggest)
                    .executes(c -> nationUnapply(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
            .then(Commands.literal("join")
                .then(Commands.argument("nation", StringArgumentType.greedyString())
                    .suggests(nationSuggest)
                    .executes(c -> nationJoin(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
            .then(Commands.literal("setjoin")
                .then(Commands.argument("policy", StringArgumentType.word())
                    .suggests(joinPolicySuggest)
                    .executes(c -> nationSetJoinPolicy(c.getSource(),
                        StringArgumentType.getString(c, "policy")))))
            .then(Commands.literal("allybuild")
                .then(Commands.argument("toggle", StringArgumentType.word())
                    .suggests(onOffSuggest)
                    .executes(c -> nationSetAllyBuild(c.getSource(),
                        StringArgumentType.getString(c, "toggle")))))
            .then(Commands.literal("applicants")
                .executes(c -> nationApplicants(c.getSource())))
            .then(Commands.literal("recruit")
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(c -> nationRecruit(c.getSource(),
                        StringArgumentType.getString(c, "player")))))
            .then(Commands.literal("reject")
                .then(Commands.argument("player", StringArgumentType.word())
                    .executes(c -> nationReject(c.getSource(),
                        StringArgumentType.getString(c, "player")))))
            .then(Commands.literal("msg")
                .then(Commands.argument("message", StringArgumentType.greedyString())
                    .executes(c -> nationMsg(c.getSource(),
                        StringArgumentType.getString(c, "message")))))
            .then(Commands.literal("color")
                .then(Commands.argument("hex", StringArgumentType.word())
                    .executes(c -> nationColor(c.getSource(),
                        StringArgumentType.getString(c, "hex")))))
            .then(Commands.literal("banner")
                .executes(c -> nationBannerOpen(c.getSource()))
                .then(Commands.literal("clear")
                    .executes(c -> nationBannerClear(c.getSource()))))
            .then(Commands.literal("tag")
                .then(Commands.literal("clear")
                    .executes(c -> nationSetTag(c.getSource(), "")))
                .then(Commands.argument("tag", StringArgumentType.word())
                    .executes(c -> nationSetTag(c.getSource(),
                        StringArgumentType.getString(c, "tag")))))
            .then(Commands.literal("description")
                .then(Commands.argument("text", StringArgumentType.greedyString())
                    .executes(c -> nationDescription(c.getSource(),
                        StringArgumentType.getString(c, "text")))))
            .then(Commands.literal("motd")
                .then(Commands.literal("clear")
                    .executes(c -> nationSetMotd(c.getSource(), "")))
                .then(Commands.argument("text", StringArgumentType.greedyString())
                    .executes(c -> nationSetMotd(c.getSource(),
                        StringArgumentType.getString(c, "text")))))
            // custom roles
            .then(Commands.literal("role")
                .executes(c -> roleList(c.getSource()))
                .then(Commands.literal("list")
                    .executes(c -> roleList(c.getSource())))
                .then(Commands.literal("create")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .executes(c -> roleCreate(c.getSource(),
                            StringArgumentType.getString(c, "name")))))
                .then(Commands.literal("rename")
                    .then(Commands.argument("role", StringArgumentType.word())
                        .suggests(roleSuggest)
                        .then(Commands.argument("newname", StringArgumentType.word())
                            .executes(c -> roleRename(c.getSource(),
                                StringArgumentType.getString(c, "role"),
                                StringArgumentType.getString(c, "newname"))))))
                .then(Commands.literal("delete")
                    .then(Commands.argument("role", StringArgumentType.word())
                        .suggests(roleSuggest)
                        .executes(c -> roleDelete(c.getSource(),
                            StringArgumentType.getString(c, "role"), null))
                        .then(Commands.argument("reassignTo", StringArgumentType.word())
                            .suggests(roleSuggest)
                            .executes(c -> roleDelete(c.getSource(),
                                StringArgumentType.getString(c, "role"),
                                StringArgumentType.getString(c, "reassignTo"))))))
                .then(Commands.literal("grant")
                    .then(Commands.argument("role", StringArgumentType.word())
                        .suggests(roleSuggest)
                        .then(Commands.argument("permission", StringArgumentType.word())
                            .suggests(permSuggest)
                            .executes(c -> roleSetPermission(c.getSource(),
                                StringArgumentType.getString(c, "role"),
                                StringArgumentType.getString(c, "permission"), true)))))
                .then(Commands.literal("revoke")
                    .then(Commands.argument("role", StringArgumentType.word())
                        .suggests(roleSuggest)
                        .then(Commands.argument("permission", StringArgumentType.word())
                            .suggests(permSuggest)
                            .executes(c -> roleSetPermission(c.getSource(),
                                StringArgumentType.getString(c, "role"),
                                StringArgumentType.getString(c, "permission"), false)))))
                .then(Commands.literal("moveup")
                    .then(Commands.argument("role", StringArgumentType.word())
                        .suggests(roleSuggest)
                        .executes(c -> roleMove(c.getSource(),
                            StringArgumentType.getString(c, "role"), true))))
                .then(Commands.literal("movedown")
                    .then(Commands.argument("role", StringArgumentType.word())
                        .suggests(roleSuggest)
                        .executes(c -> roleMove(c.getSource(),
                            StringArgumentType.getString(c, "role"), false))))
                .then(Commands.literal("assign")
                    .then(Commands.argument("player", StringArgumentType.word())
                        .then(Commands.argument("role", StringArgumentType.word())
                            .suggests(roleSuggest)
                            .executes(c -> roleAssign(c.getSource(),
                                StringArgumentType.getString(c, "player"),
                                StringArgumentType.getString(c, "role"))))))
                .then(Commands.literal("color")
                    .then(Commands.argument("role", StringArgumentType.word())
                        .suggests(roleSuggest)
                        .then(Commands.argument("hex", StringArgumentType.word())
                            .executes(c -> roleColor(c.getSource(),
                                StringArgumentType.getString(c, "role"),
                                StringArgumentType.getString(c, "hex")))))))
            // nation home
            .then(Commands.literal("home")
                .then(Commands.literal("set")
                    .executes(c -> nationHomeSet(c.getSource())))
                .then(Commands.literal("go")
                    .executes(c -> nationHomeGo(c.getSource())))
                .then(Commands.literal("clear")
                    .executes(c -> nationHomeClear(c.getSource()))))
            // diplomacy
            .then(Commands.literal("ally")
                .then(Commands.literal("request")
                    .then(Commands.argument("nation", StringArgumentType.greedyString())
                        .suggests(nationSuggest)
                        .executes(c -> allyRequest(c.getSource(),
                            StringArgumentType.getString(c, "nation")))))
                .then(Commands.literal("accept")
                    .then(Commands.argument("nation", StringArgumentType.greedyString())
                        .suggests(nationSuggest)
                        .executes(c -> allyAccept(c.getSource(),
                            StringArgumentType.getString(c, "nation")))))
                .then(Commands.literal("decline")
                    .then(Commands.argument("nation", StringArgumentType.greedyString())
                        .suggests(nationSuggest)
                        .executes(c -> allyDecline(c.getSource(),
                            StringArgumentType.getString(c, "nation")))))
                .then(Commands.literal("revoke")
                    .then(Commands.argument("nation", StringArgumentType.greedyString())
                        .suggests(nationSuggest)
                        .executes(c -> allyRevoke(c.getSource(),
                            StringArgumentType.getString(c, "nation")))))
                .then(Commands.literal("requests")
                    .executes(c -> allyRequests(c.getSource()))))
            .then(Commands.literal("enemy")
                .then(Commands.argument("nation", StringArgumentType.greedyString())
                    .suggests(nationSuggest)
                    .executes(c -> enemyDeclare(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
            .then(Commands.literal("neutral")
                .then(Commands.argument("nation", StringArgumentType.greedyString())
                    .suggests(nationSuggest)
                    .executes(c -> setNeutral(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
        );

        // ── /claim and /unclaim ───────────────────────────────────────────────
        d.register(Commands.literal("claim")
            .executes(c -> claimChunk(c.getSource())));
        d.register(Commands.literal("unclaim")
            .executes(c -> unclaimChunk(c.getSource())));

        // ── /war ──────────────────────────────────────────────────────────────
        d.register(Commands.literal("war")
            .then(Commands.literal("help")
                .executes(c -> warHelp(c.getSource())))
            .then(Commands.literal("declare")
                .then(Commands.argument("nation", StringArgumentType.greedyString())
                    .suggests(nationSuggest)
                    .executes(c -> warDeclare(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
            .then(Commands.literal("status")
                .executes(c -> warStatus(c.getSource())))
            .then(Commands.literal("active")
                .executes(c -> warActive(c.getSource())))
            .then(Commands.literal("history")
                .executes(c -> warHistory(c.getSource())))
            .then(Commands.literal("propose-peace")
                .then(Commands.argument("nation", StringArgumentType.greedyString())
                    .suggests(nationSuggest)
                    .executes(c -> warProposePeace(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
            .then(Commands.literal("accept-peace")
                .executes(c -> warAcceptPeace(c.getSource(), null))
                .then(Commands.argument("nation", StringArgumentType.greedyString())
                    .suggests(nationSuggest)
                    .executes(c -> warAcceptPeace(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
            .then(Commands.literal("decline-peace")
                .executes(c -> warDeclinePeace(c.getSource(), null))
                .then(Commands.argument("nation", StringArgumentType.greedyString())
                    .suggests(nationSuggest)
                    .executes(c -> warDeclinePeace(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
            .then(Commands.literal("end")
                .requires(src -> src.hasPermission(2))  // admin only
                .then(Commands.argument("nation", StringArgumentType.word())
                    .suggests(nationSuggest)
                    .executes(c -> warAdminEnd(c.getSource(),
                        StringArgumentType.getString(c, "nation")))))
        );
    }

    // ───────────────────────────── Nation commands ───────────────────────────

    private int nationCreate(CommandSourceStack src, String name) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            String err = nationNameError(ws, name, null);
            if (err != null) { src.sendFailure(Component.literal(err)); return 0; }
            String clean = name.trim();

            if (ws.config().requireNationApproval()) {
                // queue for staff review
                if (ws.pendingNations().hasPending(player.getUUID())) {
                    src.sendFailure(Component.literal(
                        "You already have a pending nation creation request."));
                    return 0;
                }
                ws.pendingNations().add(player.getUUID(), clean);
                ws.bus().publishAll(List.of(
                    new NationEvents.CreationPending(player.getUUID(), clean)));
                src.sendSuccess(() -> Component.literal(
                    "Your request to found '" + clean + "' has been sent to staff for approval."
                    + WnIntegrations.reviewChannelHint()), false);
                return 1;
            }

            try {
                NationId newId = ws.nations().mintNationId(player.getUUID(), clean);
                List<DomainEvent> events = Nation.create(ws.nations(), newId, clean, player.getUUID());
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.literal("Nation '" + clean + "' created."), true);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int nationDisband(CommandSourceStack src) {
        return withLeader(src, (player, nation) -> {
            WnWorldState ws = state.get();
            NationId id = nation.id();
            // end every active war and drop every pending war involving this nation
            ws.wars().allActive().stream().filter(w -> w.involves(id)).forEach(w -> {
                ws.bus().publishAll(w.end(WarEndReason.NATION_DISBANDED));
                ws.wars().remove(w.id());
            });
            ws.wars().allPending().stream().filter(w -> w.involves(id))
                .forEach(w -> ws.wars().remove(w.id()));
            // release claims and forget diplomacy/invites/join requests
            ws.bus().publishAll(ws.claims().unclaimAll(id));
            ws.bus().publishAll(ws.diplomacy().removeNation(id));
            ws.pendingInvites().removeForNation(id);
            ws.joinRequests().removeNation(id);
            List<DomainEvent> events = nation.disband(ws.nations());
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("Nation disbanded."), true);
            return 1;
        });
    }

    private int nationRename(CommandSourceStack src, String newName) {
        return withPermission(src, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState ws = state.get();
            String err = nationNameError(ws, newName, nation.id());
            if (err != null) { src.sendFailure(Component.literal(err)); return 0; }
            String clean = newName.trim();
            List<DomainEvent> events = nation.rename(ws.nations(), clean);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("Nation renamed to '" + clean + "'."), true);
            return 1;
        });
    }

    private int nationInvite(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.INVITE_MEMBERS, (player, nation) -> {
            WnWorldState ws = state.get();
            ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(targetName);
            if (target == null) {
                src.sendFailure(Component.literal("Player not found or offline."));
                return 0;
            }
            if (ws.nations().nationIdForPlayer(target.getUUID()).isPresent()) {
                src.sendFailure(Component.literal(targetName + " is already in a nation."));
                return 0;
            }
            if (ws.pendingInvites().has(target.getUUID(), nation.id())) {
                src.sendFailure(Component.literal(targetName + " already has a pending invite from your nation."));
                return 0;
            }
            ws.pendingInvites().add(target.getUUID(), nation.id());
            ws.bus().publishAll(List.of(new InviteEvents.Invited(target.getUUID(), nation.id())));
            target.sendSystemMessage(Component.literal(
                "[Nations] You have been invited to '" + nation.name() + "'. Type /nation accept or /nation decline."));
            src.sendSuccess(() -> Component.literal("Invite sent to " + targetName + "."), false);
            return 1;
        });
    }

    private int nationAcceptInvite(CommandSourceStack src, String nationName) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<NationId> chosen = resolveInvite(src, ws, player.getUUID(), nationName, "accept");
            if (chosen.isEmpty()) return 0;
            NationId nid = chosen.get();
            Optional<Nation> nation = ws.nations().findById(nid);
            if (nation.isEmpty()) {
                // invite referenced a nation that no longer exists; clean up
                ws.pendingInvites().remove(player.getUUID(), nid);
                src.sendFailure(Component.literal("That nation no longer exists."));
                return 0;
            }
            try {
                List<DomainEvent> events = nation.get().addMember(ws.nations(), player.getUUID());
                ws.nations().add(nation.get());
                ws.clearPendingJoins(player.getUUID());
                ws.bus().publishAll(events);
                ws.bus().publishAll(List.of(new InviteEvents.InviteAccepted(player.getUUID(), nid)));
                src.sendSuccess(() -> Component.literal("Joined '" + nation.get().name() + "'."), false);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int nationDeclineInvite(CommandSourceStack src, String nationName) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<NationId> chosen = resolveInvite(src, ws, player.getUUID(), nationName, "decline");
            if (chosen.isEmpty()) return 0;
            NationId nid = chosen.get();
            ws.pendingInvites().remove(player.getUUID(), nid);
            ws.bus().publishAll(List.of(new InviteEvents.InviteDeclined(player.getUUID(), nid)));
            String nm = ws.nations().findById(nid).map(Nation::name).orElse("the nation");
            src.sendSuccess(() -> Component.literal("Declined invite from " + nm + "."), false);
            return 1;
        });
    }

    /**
     * Resolves which pending invite the player means: a lone invite for {@code null},
     * or the invite from the named nation. Fails (and lists pending invites) otherwise.
     */
    private Optional<NationId> resolveInvite(CommandSourceStack src, WnWorldState ws, UUID playerId,
                                             String nationName, String verb) {
        List<NationId> invites = ws.pendingInvites().invitesFor(playerId);
        if (invites.isEmpty()) {
            src.sendFailure(Component.literal("You have no pending invites."));
            return Optional.empty();
        }
        if (nationName != null) {
            Optional<Nation> target = WnCommandUtil.findNation(ws, nationName);
            if (target.isPresent() && invites.contains(target.get().id())) {
                return Optional.of(target.get().id());
            }
            src.sendFailure(Component.literal("You have no pending invite from '" + nationName + "'."));
            return Optional.empty();
        }
        if (invites.size() == 1) return Optional.of(invites.get(0));
        String names = invites.stream()
            .map(id -> ws.nations().findById(id).map(Nation::name).orElse("?"))
            .collect(java.util.stream.Collectors.joining(", "));
        src.sendFailure(Component.literal(
            "You have invites from: " + names + ". Use /nation " + verb + " <nation>."));
        return Optional.empty();
    }

    private int nationInvites(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            List<NationId> invites = ws.pendingInvites().invitesFor(player.getUUID());
            if (invites.isEmpty()) {
                src.sendSuccess(() -> Component.literal("You have no pending invites."), false);
                return 1;
            }
            StringBuilder sb = new StringBuilder("--- Pending Invites (" + invites.size() + ") ---");
            for (NationId id : invites) {
                sb.append("\n").append(
                    ws.nations().findById(id).map(Nation::name).orElse("?"));
            }
            sb.append("\nUse /nation accept <nation> or /nation decline <nation>.");
            src.sendSuccess(() -> Component.literal(sb.toString()), false);
            return 1;
        });
    }

    private int nationKick(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.KICK_MEMBERS, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<UUID> targetId = resolveNationMember(src, ws, nation, targetName);
            if (targetId.isEmpty()) {
                src.sendFailure(Component.literal(targetName + " is not in your nation."));
                return 0;
            }
            if (targetId.get().equals(nation.leader())) {
                src.sendFailure(Component.literal("Cannot kick the leader."));
                return 0;
            }
            if (!nation.outranks(player.getUUID(), targetId.get())) {
                src.sendFailure(Component.literal("You cannot kick a member whose role outranks or matches your own."));
                return 0;
            }
            List<DomainEvent> events = nation.removeMember(ws.nations(), targetId.get());
            if (events.isEmpty()) {
                src.sendFailure(Component.literal(targetName + " is not in your nation."));
                return 0;
            }
            ws.bus().publishAll(events);
            ServerPlayer online = src.getServer().getPlayerList().getPlayer(targetId.get());
            if (online != null) {
                online.sendSystemMessage(Component.literal(
                    "[Nations] You were kicked from '" + nation.name() + "'."));
            }
            src.sendSuccess(() -> Component.literal(targetName + " removed from nation."), true);
            return 1;
        });
    }

    private int nationPromote(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.PROMOTE_MEMBERS, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<UUID> targetId = resolveNationMember(src, ws, nation, targetName);
            if (targetId.isEmpty()) {
                src.sendFailure(Component.literal(targetName + " is not a member of your nation."));
                return 0;
            }
            if (targetId.get().equals(nation.leader())) {
                src.sendFailure(Component.literal("Cannot change the leader's role."));
                return 0;
            }
            if (!nation.outranks(player.getUUID(), targetId.get())) {
                src.sendFailure(Component.literal("You cannot change the role of a member whose role outranks or matches your own."));
                return 0;
            }
            int newRank = nation.rankOf(targetId.get()) - 1;
            if (newRank < 0) {
                src.sendFailure(Component.literal(targetName + " already holds the most senior role."));
                return 0;
            }
            if (!nation.canGrantRank(player.getUUID(), newRank)) {
                src.sendFailure(Component.literal("You cannot promote a member to a role more senior than your own."));
                return 0;
            }
            List<DomainEvent> events = nation.promote(ws.nations(), targetId.get());
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            String newRole = nation.customRoleOf(targetId.get()).map(NationCustomRole::name).orElse("?");
            src.sendSuccess(() -> Component.literal(targetName + " promoted to " + newRole + "."), true);
            return 1;
        });
    }

    private int nationDemote(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.PROMOTE_MEMBERS, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<UUID> targetId = resolveNationMember(src, ws, nation, targetName);
            if (targetId.isEmpty()) {
                src.sendFailure(Component.literal(targetName + " is not a member of your nation."));
                return 0;
            }
            if (targetId.get().equals(nation.leader())) {
                src.sendFailure(Component.literal("Cannot change the leader's role."));
                return 0;
            }
            if (!nation.outranks(player.getUUID(), targetId.get())) {
                src.sendFailure(Component.literal("You cannot change the role of a member whose role outranks or matches your own."));
                return 0;
            }
            int newRank = nation.rankOf(targetId.get()) + 1;
            if (newRank >= nation.roles().size()) {
                src.sendFailure(Component.literal(targetName + " already holds the least senior role."));
                return 0;
            }
            List<DomainEvent> events = nation.demote(ws.nations(), targetId.get());
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            String newRole = nation.customRoleOf(targetId.get()).map(NationCustomRole::name).orElse("?");
            src.sendSuccess(() -> Component.literal(targetName + " demoted to " + newRole + "."), true);
            return 1;
        });
    }

    private int roleAssign(CommandSourceStack src, String targetName, String roleName) {
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<UUID> targetId = resolveNationMember(src, ws, nation, targetName);
            if (targetId.isEmpty()) {
                src.sendFailure(Component.literal(targetName + " is not a member of your nation."));
                return 0;
            }
            if (targetId.get().equals(nation.leader())) {
                src.sendFailure(Component.literal("Cannot change the leader's role. Transfer leadership first."));
                return 0;
            }
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                src.sendFailure(Component.literal("No such role: " + roleName));
                return 0;
            }
            int newRank = nation.roles().rankOf(role.get().id()).orElseThrow();
            if (!nation.outranks(player.getUUID(), targetId.get())) {
                src.sendFailure(Component.literal("You cannot change the role of a member whose role outranks or matches your own."));
                return 0;
            }
            if (!nation.canGrantRank(player.getUUID(), newRank)) {
                src.sendFailure(Component.literal("You cannot assign a role more senior than your own."));
                return 0;
            }
            List<DomainEvent> events = nation.setRole(ws.nations(), targetId.get(), role.get().id());
            if (events.isEmpty()) {
                src.sendFailure(Component.literal(targetName + " already holds that role."));
                return 0;
            }
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal(targetName + " assigned to " + role.get().name() + "."), true);
            return 1;
        });
    }

    /**
     * Resolves a member of {@code nation} by online player name first, then by the
     * persistent name cache — so offline members are resolvable too.
     */
    private static Optional<UUID> resolveNationMember(CommandSourceStack src, WnWorldState ws,
                                                      Nation nation, String name) {
        ServerPlayer online = src.getServer().getPlayerList().getPlayerByName(name);
        if (online != null && nation.hasMember(online.getUUID())) return Optional.of(online.getUUID());
        for (NationMember m : nation.members()) {
            if (ws.playerNames().get(m.playerId())
                .map(cn -> cn.equalsIgnoreCase(name)).orElse(false)) {
                return Optional.of(m.playerId());
            }
        }
        return Optional.empty();
    }

    private int nationTransfer(CommandSourceStack src, String targetName) {
        return withLeader(src, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<UUID> targetId = resolveNationMember(src, ws, nation, targetName);
            if (targetId.isEmpty()) {
                src.sendFailure(Component.literal("'" + targetName + "' is not a member of your nation."));
                return 0;
            }
            try {
                List<DomainEvent> events = nation.transferLeadership(ws.nations(), targetId.get());
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.literal(
                    "Leadership transferred to " + targetName + "."), true);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int nationAbdicate(CommandSourceStack src) {
        return withLeader(src, (player, nation) -> {
            WnWorldState ws = state.get();
            if (nation.memberCount() <= 1) {
                src.sendFailure(Component.literal("You're the only member. Use /nation disband instead."));
                return 0;
            }
            try {
                List<DomainEvent> events = nation.abdicate(ws.nations());
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                UUID newLeader = nation.leader();
                String name = ws.playerNames().get(newLeader).orElse(newLeader.toString().substring(0, 8));
                src.sendSuccess(() -> Component.literal(
                    "You stepped down. " + name + " is now the leader."), true);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int nationLeave(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> nation = ws.nations().findByPlayer(player.getUUID());
            if (nation.isEmpty()) {
                src.sendFailure(Component.literal("You are not in a nation."));
                return 0;
            }
            if (nation.get().leader().equals(player.getUUID())) {
                if (nation.get().memberCount() <= 1) {
                    // Route through the disband handler so wars, claims and diplomacy
                    // state are released — single-member leader is disbanding, not "leaving."
                    return nationDisband(src);
                }
                src.sendFailure(Component.literal("Transfer leadership or disband first."));
                return 0;
            }
            List<DomainEvent> events = nation.get().removeMember(ws.nations(), player.getUUID());
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("You left the nation."), false);
            return 1;
        });
    }

    private int nationHelp(CommandSourceStack src) {
        src.sendSuccess(() -> Component.literal(
            "=== Nation Commands ===\n"
            + "Found/leave: /nation create <name>, leave, disband, transfer <player>, abdicate\n"
            + "Members: /nation invite|kick|promote|demote <player>, invites, accept|decline [nation]\n"
            + "Join: /nation join <nation> (open), apply|unapply <nation>, applicants, recruit|reject <player>\n"
            + "Territory: /claim, /unclaim, /nation home set|go|clear\n"
            + "Customize: /nation color|description|motd|rename <...>\n"
            + "Roles: /nation role list, create <name>, rename <role> <new>, delete <role> [reassignTo],"
            + " grant|revoke <role> <permission>, moveup|movedown <role>, assign <player> <role>, color <role> <hex>\n"
            + "Join policy: /nation setjoin <open|application|invite_only>, allybuild <on|off>\n"
            + "Diplomacy: /nation ally request|accept|decline|revoke|requests <nation>, enemy|neutral <nation>\n"
            + "Info: /nation info|roster|history [name], log, list, top [metric], relations, politics\n"
            + "Chat: /nation msg <message>   |   Wars: /war help"
        ), false);
        return 1;
    }

    private int warHelp(CommandSourceStack src) {
        src.sendSuccess(() -> Component.literal(
            "=== War Commands ===\n"
            + "/war declare <nation>: declare war (model set by server config)\n"
            + "/war status - your wars   |   /war active - all server wars   |   /war history - recent wars\n"
            + "/war propose-peace <nation>, accept-peace [nation], decline-peace [nation]"
        ), false);
        return 1;
    }

    private int nationInfo(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> opt = ws.nations().findByPlayer(player.getUUID());
            if (opt.isEmpty()) {
                src.sendSuccess(() -> Component.literal("You are not in a nation."), false);
                return 0;
            }
            String text = nationInfoText(ws, opt.get(), true);
            src.sendSuccess(() -> Component.literal(text), false);
            return 1;
        });
    }

    private int nationInfoOther(CommandSourceStack src, String name) {
        WnWorldState ws = state.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) {
            src.sendFailure(Component.literal("Nation not found: " + name));
            return 0;
        }
        String text = nationInfoText(ws, opt.get(), false);
        src.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    private String nationInfoText(WnWorldState ws, Nation n, boolean includePrivate) {
        int claims = ws.claims().claimCountFor(n.id());
        long allies = ws.nations().all().stream()
            .filter(other -> !other.id().equals(n.id()))
            .filter(other -> ws.diplomacy().relation(n.id(), other.id()) == RelationState.ALLY)
            .count();
        return "=== " + n.name() + " ===\n"
            + "Tier: " + n.tier().displayName() + " (troop cap " + n.tier().troopCap() + ")"
            + " | Level: " + n.level() + " (" + n.xp() + " xp)\n"
            + "Color: " + n.color().toHex() + "\n"
            + "Members: " + n.memberCount()
            + " | Claims: " + claims + "/" + n.claimCap(ws.config())
            + " | Allies: " + allies + "\n"
            + "Joining: " + n.joinPolicy().displayName()
            + (includePrivate ? "\nAlly build access: " + (n.allowAllyBuild() ? "on" : "off") : "") + "\n"
            + "War record: " + n.warsWon() + "W - " + n.warsLost() + "L"
            + (includePrivate ? "\nHome: " + n.home()
                .map(h -> h.dimension() + " (" + h.chunkX() + "," + h.chunkZ() + ")")
                .orElse("none") : "")
            + "\nFounded: " + WnCommandUtil.formatAgo(System.currentTimeMillis() - n.createdAt())
            + (includePrivate && !n.motd().isEmpty() ? "\nMOTD: " + n.motd() : "")
            + (n.description().isEmpty() ? "" : "\n" + n.description());
    }

    private int nationList(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            var all = ws.nations().all();
            if (all.isEmpty()) {
                src.sendSuccess(() -> Component.literal("No nations exist yet."), false);
                return 0;
            }
            Optional<NationId> own = ws.nations().nationIdForPlayer(player.getUUID());
            final int LIMIT = 25;
            List<Nation> ranked = all.stream()
                .sorted(java.util.Comparator
                    .comparingInt((Nation nn) -> ws.claims().claimCountFor(nn.id())).reversed()
                    .thenComparing(Nation::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
            MutableComponent msg = Component.literal("--- Nations (" + all.size() + ") ---");
            ranked.stream().limit(LIMIT).forEach(nn -> {
                String rel = own.map(o -> {
                    if (o.equals(nn.id())) return " (you)";
                    return switch (ws.diplomacy().relation(o, nn.id())) {
                        case ALLY  -> " [ally]";
                        case ENEMY -> " [enemy]";
                        default    -> "";
                    };
                }).orElse("");
                msg.append(Component.literal("\n"))
                   .append(clickable(nn.name(), "/nation info " + nn.name(), ChatFormatting.WHITE))
                   .append(Component.literal(rel + " - " + nn.tier().displayName()
                        + ", " + nn.memberCount() + " members, "
                        + ws.claims().claimCountFor(nn.id()) + " claims"));
            });
            if (ranked.size() > LIMIT) {
                msg.append(Component.literal("\n...and " + (ranked.size() - LIMIT) + " more"));
            }
            src.sendSuccess(() -> msg, false);
            return 1;
        });
    }

    private int nationRelations(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> opt = ws.nations().findByPlayer(player.getUUID());
            if (opt.isEmpty()) {
                src.sendFailure(Component.literal("You are not in a nation."));
                return 0;
            }
            NationId me = opt.get().id();
            List<String> allies = new ArrayList<>();
            List<String> enemies = new ArrayList<>();
            for (Nation other : ws.nations().all()) {
                if (other.id().equals(me)) continue;
                switch (ws.diplomacy().relation(me, other.id())) {
                    case ALLY  -> allies.add(other.name());
                    case ENEMY -> enemies.add(other.name());
                    default -> { /* not shown */ }
                }
            }
            allies.sort(String.CASE_INSENSITIVE_ORDER);
            enemies.sort(String.CASE_INSENSITIVE_ORDER);
            String text = "--- " + opt.get().name() + " Relations ---\n"
                + "Allies: " + (allies.isEmpty() ? "none" : String.join(", ", allies)) + "\n"
                + "Enemies: " + (enemies.isEmpty() ? "none" : String.join(", ", enemies));
            src.sendSuccess(() -> Component.literal(text), false);
            return 1;
        });
    }

    private int nationPolitics(CommandSourceStack src) {
        WnWorldState ws = state.get();
        List<DiplomacyRecord> recent = ws.diplomacyHistory().recent(10);
        if (recent.isEmpty()) {
            src.sendSuccess(() -> Component.literal("No diplomatic changes recorded yet."), false);
            return 1;
        }
        StringBuilder sb = new StringBuilder("--- Recent Diplomacy ---");
        for (DiplomacyRecord r : recent) {
            sb.append("\n").append(r.summary()).append("  (")
              .append(WnCommandUtil.formatAgo(System.currentTimeMillis() - r.changedAt()))
              .append(")");
        }
        src.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    private int nationHistory(CommandSourceStack src, String nationName) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> target = nationName == null
                ? ws.nations().findByPlayer(player.getUUID())
                : WnCommandUtil.findNation(ws, nationName);
            if (target.isEmpty()) {
                src.sendFailure(Component.literal(nationName == null
                    ? "You are not in a nation (try /nation history <name>)."
                    : "Nation not found: " + nationName));
                return 0;
            }
            Nation n = target.get();
            List<WarRecord> wars = ws.warHistory().involving(n.id());
            if (wars.isEmpty()) {
                src.sendSuccess(() -> Component.literal(
                    "No recorded wars for " + n.name() + "."), false);
                return 1;
            }
            StringBuilder sb = new StringBuilder("--- " + n.name() + " War History ("
                + n.warsWon() + "W-" + n.warsLost() + "L) ---");
            wars.stream().limit(10).forEach(r -> {
                String opponent = r.attacker().equals(n.id()) ? r.defenderName() : r.attackerName();
                String result = !r.decisive() ? "draw" : (n.id().equals(r.winner()) ? "won" : "lost");
                sb.append("\nvs ").append(opponent).append(" [").append(r.model()).append("] - ")
                  .append(result)
                  .append("  (")
                  .append(WnCommandUtil.formatAgo(System.currentTimeMillis() - r.endedAt()))
                  .append(")");
            });
            src.sendSuccess(() -> Component.literal(sb.toString()), false);
            return 1;
        });
    }

    private int nationLog(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> opt = ws.nations().findByPlayer(player.getUUID());
            if (opt.isEmpty()) {
                src.sendFailure(Component.literal("You are not in a nation."));
                return 0;
            }
            Nation n = opt.get();
            List<NationLogEntry> entries = ws.nationLog().recent(n.id(), 20);
            if (entries.isEmpty()) {
                src.sendSuccess(() -> Component.literal(
                    "No recent activity for " + n.name() + "."), false);
                return 1;
            }
            StringBuilder sb = new StringBuilder("--- " + n.name() + " Activity ---");
            long now = System.currentTimeMillis();
            for (NationLogEntry e : entries) {
                sb.append("\n").append(e.message()).append("  (")
                  .append(WnCommandUtil.formatAgo(now - e.timestamp())).append(")");
            }
            src.sendSuccess(() -> Component.literal(sb.toString()), false);
            return 1;
        });
    }

    private int nationApply(CommandSourceStack src, String nationName) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            if (ws.nations().nationIdForPlayer(player.getUUID()).isPresent()) {
                src.sendFailure(Component.literal("You are already in a nation."));
                return 0;
            }
            Optional<Nation> target = WnCommandUtil.findNation(ws, nationName);
            if (target.isEmpty()) {
                src.sendFailure(Component.literal("Nation not found: " + nationName));
                return 0;
            }
            Nation t = target.get();

            // invite-only nations refuse applications; open nations let you join instantly
            if (t.joinPolicy() == NationJoinPolicy.INVITE_ONLY) {
                src.sendFailure(Component.literal(
                    t.name() + " is invite-only. You can't apply."));
                return 0;
            }
            if (t.joinPolicy() == NationJoinPolicy.OPEN) {
                try {
                    List<DomainEvent> events = t.addMember(ws.nations(), player.getUUID());
                    ws.nations().add(t);
                    ws.clearPendingJoins(player.getUUID());
                    ws.bus().publishAll(events);
                    src.sendSuccess(() -> Component.literal(
                        t.name() + " is open. You joined instantly."), false);
                    return 1;
                } catch (IllegalStateException e) {
                    src.sendFailure(Component.literal(e.getMessage()));
                    return 0;
                }
            }

            if (!ws.joinRequests().add(t.id(), player.getUUID())) {
                src.sendFailure(Component.literal("You have already applied to " + t.name() + "."));
                return 0;
            }
            ws.bus().publishAll(List.of(new JoinRequestEvents.Applied(player.getUUID(), t.id())));
            src.sendSuccess(() -> Component.literal("Application sent to " + t.name() + "."), false);
            return 1;
        });
    }

    private int nationJoin(CommandSourceStack src, String nationName) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            if (ws.nations().nationIdForPlayer(player.getUUID()).isPresent()) {
                src.sendFailure(Component.literal("You are already in a nation."));
                return 0;
            }
            Optional<Nation> target = WnCommandUtil.findNation(ws, nationName);
            if (target.isEmpty()) {
                src.sendFailure(Component.literal("Nation not found: " + nationName));
                return 0;
            }
            Nation n = target.get();
            if (n.joinPolicy() == NationJoinPolicy.APPLICATION) {
                src.sendFailure(Component.literal(
                    n.name() + " requires an application. Use /nation apply " + n.name() + "."));
                return 0;
            }
            if (n.joinPolicy() == NationJoinPolicy.INVITE_ONLY) {
                src.sendFailure(Component.literal(n.name() + " is invite-only."));
                return 0;
            }
            try {
                List<DomainEvent> events = n.addMember(ws.nations(), player.getUUID());
                ws.nations().add(n);
                ws.clearPendingJoins(player.getUUID());
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.literal("Joined '" + n.name() + "'."), false);
                return 1;
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
                return 0;
            }
        });
    }

    private int nationSetJoinPolicy(CommandSourceStack src, String policyName) {
        NationJoinPolicy policy = NationJoinPolicy.parse(policyName);
        if (policy == null) {
            src.sendFailure(Component.literal(
                "Unknown join policy: " + policyName + " (open / application / invite_only)."));
            return 0;
        }
        return withPermission(src, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState ws = state.get();
            List<DomainEvent> events = nation.setJoinPolicy(policy);
            if (events.isEmpty()) {
                src.sendFailure(Component.literal(
                    "Join policy is already " + policy.displayName() + "."));
                return 0;
            }
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal(
                "Join policy set to " + policy.displayName() + "."), true);
            return 1;
        });
    }

    private int nationSetAllyBuild(CommandSourceStack src, String toggle) {
        Boolean on = parseOnOff(toggle);
        if (on == null) {
            src.sendFailure(Component.literal("Use /nation allybuild <on|off>."));
            return 0;
        }
        return withPermission(src, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState ws = state.get();
            List<DomainEvent> events = nation.setAllowAllyBuild(on);
            if (events.isEmpty()) {
                src.sendFailure(Component.literal(
                    "Ally build access is already " + (on ? "enabled" : "disabled") + "."));
                return 0;
            }
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal(
                "Allied nations can " + (on ? "now" : "no longer")
                    + " build in your claims."), true);
            return 1;
        });
    }

    /** Parses a loose on/off word; {@code null} when the token is neither. */
    private static Boolean parseOnOff(String s) {
        if (s == null) return null;
        return switch (s.trim().toLowerCase()) {
            case "on", "true", "yes", "enable", "enabled" -> Boolean.TRUE;
            case "off", "false", "no", "disable", "disabled" -> Boolean.FALSE;
            default -> null;
        };
    }

    private int nationUnapply(CommandSourceStack src, String nationName) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> target = WnCommandUtil.findNation(ws, nationName);
            if (target.isEmpty()) {
                src.sendFailure(Component.literal("Nation not found: " + nationName));
                return 0;
            }
            if (!ws.joinRequests().remove(target.get().id(), player.getUUID())) {
                src.sendFailure(Component.literal(
                    "You have no pending application to " + target.get().name() + "."));
                return 0;
            }
            ws.bus().publishAll(List.of(new JoinRequestEvents.Resolved(
                player.getUUID(), target.get().id(), JoinRequestEvents.Resolved.Outcome.WITHDRAWN)));
            src.sendSuccess(() -> Component.literal(
                "Application to " + target.get().name() + " withdrawn."), false);
            return 1;
        });
    }

    private int nationApplicants(CommandSourceStack src) {
        return withPermission(src, NationPermission.MANAGE_APPLICANTS, (player, nation) -> {
            WnWorldState ws = state.get();
            Set<UUID> applicants = ws.joinRequests().applicants(nation.id());
            if (applicants.isEmpty()) {
                src.sendSuccess(() -> Component.literal("No pending applications."), false);
                return 1;
            }
            MutableComponent msg = Component.literal("--- Applications to " + nation.name() + " ---");
            for (UUID a : applicants) {
                String name = ws.playerNames().get(a).orElse(a.toString().substring(0, 8));
                msg.append(Component.literal("\n" + name + "  "))
                   .append(clickable("[Recruit]", "/nation recruit " + name, ChatFormatting.GREEN))
                   .append(Component.literal(" "))
                   .append(clickable("[Reject]", "/nation reject " + name, ChatFormatting.RED));
            }
            src.sendSuccess(() -> msg, false);
            return 1;
        });
    }

    /** An underlined chat button that runs {@code command} on click and shows it on hover. */
    private static Component clickable(String label, String command, ChatFormatting color) {
        return Component.literal(label).withStyle(s -> s
            .withColor(color)
            .withUnderlined(true)
            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                Component.literal(command))));
    }

    private int nationRecruit(CommandSourceStack src, String playerName) {
        return withPermission(src, NationPermission.MANAGE_APPLICANTS, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<UUID> applicantId = resolveApplicant(src, ws, nation, playerName);
            if (applicantId.isEmpty()) {
                src.sendFailure(Component.literal(
                    playerName + " has not applied to your nation."));
                return 0;
            }
            UUID aid = applicantId.get();
            if (ws.nations().nationIdForPlayer(aid).isPresent()) {
                ws.joinRequests().removePlayer(aid);
                src.sendFailure(Component.literal(playerName + " is already in a nation."));
                return 0;
            }
            try {
                List<DomainEvent> events = nation.addMember(ws.nations(), aid);
                ws.nations().add(nation);
                ws.clearPendingJoins(aid);
                ws.bus().publishAll(events);
                ws.bus().publishAll(List.of(new JoinRequestEvents.Resolved(
                    aid, nation.id(), JoinRequestEvents.Resolved.Outcome.ACCEPTED)));
                src.sendSuccess(() -> Component.literal(
                    playerName + " recruited into " + nation.name() + "."), true);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int nationReject(CommandSourceStack src, String playerName) {
        return withPermission(src, NationPermission.MANAGE_APPLICANTS, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<UUID> applicantId = resolveApplicant(src, ws, nation, playerName);
            if (applicantId.isEmpty()) {
                src.sendFailure(Component.literal(
                    playerName + " has not applied to your nation."));
                return 0;
            }
            ws.joinRequests().remove(nation.id(), applicantId.get());
            ws.bus().publishAll(List.of(new JoinRequestEvents.Resolved(
                applicantId.get(), nation.id(), JoinRequestEvents.Resolved.Outcome.REJECTED)));
            src.sendSuccess(() -> Component.literal(
                playerName + "'s application rejected."), true);
            return 1;
        });
    }

    /**
     * Resolves an applicant to {@code nation} by online player name first, then by the
     * persistent name cache — so offline applicants are still recruitable.
     */
    private static Optional<UUID> resolveApplicant(CommandSourceStack src, WnWorldState ws,
                                                   Nation nation, String name) {
        Set<UUID> applicants = ws.joinRequests().applicants(nation.id());
        ServerPlayer online = src.getServer().getPlayerList().getPlayerByName(name);
        if (online != null && applicants.contains(online.getUUID())) return Optional.of(online.getUUID());
        for (UUID a : applicants) {
            if (ws.playerNames().get(a).map(cn -> cn.equalsIgnoreCase(name)).orElse(false)) {
                return Optional.of(a);
            }
        }
        return Optional.empty();
    }

    // ── Nation chat ───────────────────────────────────────────────────────────

    /**
     * Broadcasts {@code message} to every nation member online (in any dimension),
     * styled with the nation's name and color. Returns the recipient count.
     */
    private int nationMsg(CommandSourceStack src, String message) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> opt = ws.nations().findByPlayer(player.getUUID());
            if (opt.isEmpty()) {
                src.sendFailure(Component.literal("You are not in a nation."));
                return 0;
            }
            Nation n = opt.get();
            // server-authoritative: strip control characters and § so a chat line can't
            // smuggle legacy formatting into components rendered on every recipient.
            String clean = message.replaceAll("[\\u0000-\\u001F\\u007F\\u00A7]", "").trim();
            if (clean.isEmpty()) {
                src.sendFailure(Component.literal("Message is empty."));
                return 0;
            }
            if (clean.length() > 256) clean = clean.substring(0, 256);
            String body = player.getName().getString() + ": " + clean;
            Component line = Component.literal("[" + n.name() + "] ")
                .withStyle(s -> s.withColor(TextColor.fromRgb(n.color().argb() & 0xFFFFFF)))
                .append(Component.literal(body).withStyle(ChatFormatting.GRAY));
            int sent = 0;
            for (NationMember m : n.members()) {
                ServerPlayer online = src.getServer().getPlayerList().getPlayer(m.playerId());
                if (online != null) {
                    online.sendSystemMessage(line);
                    sent++;
                }
            }
            return sent;
        });
    }

    // ── Roster ─────────────────────────────────────────────────────────────────

    private int nationRoster(CommandSourceStack src, String nationName) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> opt = nationName == null
                    ? ws.nations().findByPlayer(player.getUUID())
                    : WnCommandUtil.findNation(ws, nationName);
            if (opt.isEmpty()) {
                src.sendFailure(Component.literal(nationName == null
                        ? "You are not in a nation (try /nation roster <name>)."
                        : "Nation not found: " + nationName));
                return 0;
            }
            Nation n = opt.get();
            StringBuilder sb = new StringBuilder("--- " + n.name() + " Roster ---");
            n.members().stream()
                .sorted(java.util.Comparator
                    .comparingInt((NationMember m) -> n.rankOf(m.playerId()))
                    .thenComparing(m -> ws.playerNames().get(m.playerId()).orElse(""),
                                   String.CASE_INSENSITIVE_ORDER))
                .forEach(m -> {
                    var online = src.getServer().getPlayerList().getPlayer(m.playerId());
                    String name = online != null
                            ? online.getName().getString()
                            : ws.playerNames().get(m.playerId())
                                .orElse(m.playerId().toString().substring(0, 8));
                    String status = online != null ? " (online)"
                        : ws.playerNames().entry(m.playerId())
                            .filter(e -> e.lastSeen() > 0)
                            .map(e -> " (last seen "
                                + WnCommandUtil.formatAgo(System.currentTimeMillis() - e.lastSeen())
                                + ")")
                            .orElse("");
                    String since = m.joinedAt() > 0
                            ? " - joined " + WnCommandUtil.formatAgo(
                                    System.currentTimeMillis() - m.joinedAt())
                            : "";
                    String roleLabel = m.isLeader() ? "LEADER"
                            : n.customRoleOf(m.playerId())
                                .map(r -> r.name().toUpperCase()).orElse("?");
                    sb.append("\n[").append(roleLabel).append("] ")
                      .append(name).append(status).append(since);
                });
            src.sendSuccess(() -> Component.literal(sb.toString()), false);
            return 1;
        });
    }

    // ── Banner ─────────────────────────────────────────────────────────────────

    /** Opens the banner editor on the client. */
    private int nationBannerOpen(CommandSourceStack src) {
        return withPermission(src, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            dev.zendenex.nationsandwars.network.BannerPackets.sendOpen(player);
            return 1;
        });
    }

    /** Clears the custom banner, so the nation falls back to the template banner. */
    private int nationBannerClear(CommandSourceStack src) {
        return withPermission(src, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState ws = state.get();
            List<DomainEvent> events = nation.setCustomBanner(null);
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            dev.zendenex.nationsandwars.network.WnSyncPacket.broadcast(
                    player.server.getPlayerList().getPlayers(), player.server, ws);
            src.sendSuccess(() -> Component.literal("Nation banner cleared (using template)."), true);
            return 1;
        });
    }

    private int nationSetTag(CommandSourceStack src, String raw) {
        return withPermission(src, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState ws = state.get();
            if (raw.isEmpty()) {
                List<DomainEvent> events = nation.setTag("");
                if (events.isEmpty()) {
                    src.sendFailure(Component.literal("Nation tag is already cleared."));
                    return 0;
                }
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.literal("Nation tag cleared."), true);
                return 1;
            }

            String err = NationTags.validate(raw);
            if (err != null) {
                src.sendFailure(Component.literal(err));
                return 0;
            }
            String tag = NationTags.normalise(raw);
            List<DomainEvent> events = nation.setTag(tag);
            if (events.isEmpty()) {
                src.sendFailure(Component.literal("Nation tag is already [" + tag + "]."));
                return 0;
            }
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("Nation tag set to [" + tag + "]."), true);
            return 1;
        });
    }

    // ── Nation color ───────────────────────────────────────────────────────────

    private int nationColor(CommandSourceStack src, String hex) {
        return withPermission(src, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState ws = state.get();
            try {
                NationColor color = NationColor.fromHex(hex);
                List<DomainEvent> events = nation.setColor(color);
                if (events.isEmpty()) {
                    src.sendFailure(Component.literal(
                        "Nation color is already " + color.toHex() + "."));
                    return 0;
                }
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.literal(
                    "Nation color set to " + color.toHex() + "."), true);
            } catch (IllegalArgumentException e) {
                src.sendFailure(Component.literal("Invalid color: use #RRGGBB format."));
            }
            return 1;
        });
    }

    private int nationDescription(CommandSourceStack src, String text) {
        return withPermission(src, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState ws = state.get();
            List<DomainEvent> events = nation.setDescription(text);
            if (events.isEmpty()) {
                src.sendFailure(Component.literal("Description unchanged."));
                return 0;
            }
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("Nation description updated."), true);
            return 1;
        });
    }

    private int nationSetMotd(CommandSourceStack src, String text) {
        return withPermission(src, NationPermission.SET_MOTD, (player, nation) -> {
            WnWorldState ws = state.get();
            List<DomainEvent> events = nation.setMotd(text);
            if (events.isEmpty()) {
                src.sendFailure(Component.literal(
                    text.isEmpty() ? "No MOTD was set." : "MOTD unchanged."));
                return 0;
            }
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal(
                text.isEmpty() ? "Nation MOTD cleared." : "Nation MOTD updated."), false);
            return 1;
        });
    }

    // ── Custom roles ───────────────────────────────────────────────────────────

    private int roleList(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> opt = ws.nations().findByPlayer(player.getUUID());
            if (opt.isEmpty()) { src.sendFailure(Component.literal("You are not in a nation.")); return 0; }
            Nation n = opt.get();
            StringBuilder sb = new StringBuilder("=== Roles: " + n.name() + " ===");
            sb.append("\n[1] Leader - every permission (fixed, cannot be edited)");
            List<NationCustomRole> roles = n.roles().list();
            for (int i = 0; i < roles.size(); i++) {
                NationCustomRole r = roles.get(i);
                String perms = r.permissions().isEmpty() ? "(none)"
                    : r.permissions().stream().map(WnCommands::prettyPerm).sorted()
                        .collect(java.util.stream.Collectors.joining(", "));
                sb.append("\n[").append(i + 2).append("] ").append(r.name()).append(" ")
                  .append(new NationColor(r.color()).toHex()).append(": ").append(perms);
            }
            sb.append("\n(Manage with /nation role create|rename|delete|grant|revoke|moveup|movedown|assign|color)");
            src.sendSuccess(() -> Component.literal(sb.toString()), false);
            return 1;
        });
    }

    private int roleCreate(CommandSourceStack src, String name) {
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            try {
                List<DomainEvent> events = nation.createRole(name, java.util.Set.of());
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.literal("Role '" + name.trim()
                    + "' created with no permissions. Grant some with /nation role grant."), true);
            } catch (IllegalArgumentException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int roleRename(CommandSourceStack src, String roleName, String newName) {
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                src.sendFailure(Component.literal("No such role: " + roleName));
                return 0;
            }
            try {
                List<DomainEvent> events = nation.renameRole(role.get().id(), newName);
                if (events.isEmpty()) {
                    src.sendFailure(Component.literal("Role name unchanged."));
                    return 0;
                }
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.literal(
                    "Role '" + roleName + "' renamed to '" + newName.trim() + "'."), true);
            } catch (IllegalArgumentException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int roleSetPermission(CommandSourceStack src, String roleName, String permName, boolean grant) {
        NationPermission perm = parsePerm(permName);
        if (perm == null) {
            src.sendFailure(Component.literal("Unknown permission: " + permName));
            return 0;
        }
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                src.sendFailure(Component.literal("No such role: " + roleName));
                return 0;
            }
            List<DomainEvent> events = nation.setRolePermission(role.get().id(), perm, grant);
            if (events.isEmpty()) {
                src.sendFailure(Component.literal("'" + roleName + "' already "
                    + (grant ? "has " : "lacks ") + prettyPerm(perm) + "."));
                return 0;
            }
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal(
                (grant ? "Granted " : "Revoked ") + prettyPerm(perm)
                + (grant ? " to '" : " from '") + roleName + "'."), true);
            return 1;
        });
    }

    private int roleDelete(CommandSourceStack src, String roleName, String reassignToName) {
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                src.sendFailure(Component.literal("No such role: " + roleName));
                return 0;
            }
            NationRoleId reassignTo = null;
            if (reassignToName != null) {
                Optional<NationCustomRole> target = nation.roles().byName(reassignToName);
                if (target.isEmpty()) {
                    src.sendFailure(Component.literal("No such role: " + reassignToName));
                    return 0;
                }
                reassignTo = target.get().id();
            }
            try {
                List<DomainEvent> events = nation.deleteRole(ws.nations(), role.get().id(), reassignTo);
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.literal("Role '" + roleName + "' deleted."), true);
            } catch (IllegalStateException | IllegalArgumentException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int roleMove(CommandSourceStack src, String roleName, boolean up) {
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                src.sendFailure(Component.literal("No such role: " + roleName));
                return 0;
            }
            try {
                List<DomainEvent> events = up
                    ? nation.moveRoleUp(role.get().id())
                    : nation.moveRoleDown(role.get().id());
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.literal(
                    "Role '" + roleName + "' moved " + (up ? "up." : "down.")), true);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    /** Sets the color of a custom role. */
    private int roleColor(CommandSourceStack src, String roleName, String hex) {
        NationColor color;
        try {
            color = NationColor.fromHex(hex);
        } catch (IllegalArgumentException e) {
            src.sendFailure(Component.literal("Invalid color '" + hex + "'. Expected RRGGBB or #RRGGBB."));
            return 0;
        }
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                src.sendFailure(Component.literal("No such role: " + roleName));
                return 0;
            }
            List<DomainEvent> events = nation.setRoleColor(role.get().id(), color.argb());
            if (events.isEmpty()) {
                src.sendFailure(Component.literal("'" + roleName + "' is already " + color.toHex() + "."));
                return 0;
            }
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal(
                "Role '" + roleName + "' color set to " + color.toHex() + "."), true);
            return 1;
        });
    }

    /** Parses a user-typed permission name like {@code claim_land} or {@code claim land}. */
    private static NationPermission parsePerm(String s) {
        try {
            return NationPermission.valueOf(s.trim().toUpperCase().replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ── Nation home (/nation home) ───────────────────────────────────────────────

    private int nationHomeSet(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> opt = ws.nations().findByPlayer(player.getUUID());
            if (opt.isEmpty()) { src.sendFailure(Component.literal("You are not in a nation.")); return 0; }
            Nation n = opt.get();
            if (!n.can(player.getUUID(), NationPermission.SET_HOME)) {
                src.sendFailure(Component.literal("You don't have permission to set the home."));
                return 0;
            }
            String dim = player.serverLevel().dimension().location().toString();
            BlockPos bp = player.blockPosition();
            NationHome home = NationHome.of(dim, bp.getX(), bp.getY(), bp.getZ());
            List<DomainEvent> events = n.setHome(home);
            ws.nations().add(n);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("Nation home set at your position."), true);
            return 1;
        });
    }

    private int nationHomeGo(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> opt = ws.nations().findByPlayer(player.getUUID());
            if (opt.isEmpty()) { src.sendFailure(Component.literal("You are not in a nation.")); return 0; }
            Nation n = opt.get();
            if (n.home().isEmpty()) {
                src.sendFailure(Component.literal("Your nation has no home set."));
                return 0;
            }
            NationHome h = n.home().get();
            if (dev.zendenex.nationsandwars.teleport.HomeTeleportService
                    .resolveLevel(player.server, h).isEmpty()) {
                src.sendFailure(Component.literal("Home dimension no longer exists."));
                return 0;
            }
            // a non-positive channel duration teleports immediately
            int durationTicks = ws.config().homeTeleportChannelTicks();
            if (durationTicks <= 0) {
                ServerLevel target = dev.zendenex.nationsandwars.teleport.HomeTeleportService
                        .resolveLevel(player.server, h).orElseThrow();
                player.teleportTo(target, h.blockX() + 0.5, h.blockY(),
                        h.blockZ() + 0.5, player.getYRot(), player.getXRot());
                src.sendSuccess(() -> Component.literal("Teleported to nation home."), false);
                return 1;
            }

            String dim = player.level().dimension().location().toString();
            ws.homeTeleportChannel().start(
                    player.getUUID(), dim, player.getX(), player.getY(), player.getZ(),
                    player.server.getTickCount(), h);
            long seconds = (durationTicks + 19) / 20;
            player.displayClientMessage(Component.literal(
                    "Teleporting home in " + seconds + "s, don't move or take damage..."), true);
            src.sendSuccess(() -> Component.literal("Teleporting home in " + seconds + "s..."), false);
            return 1;
        });
    }

    private int nationHomeClear(CommandSourceStack src) {
        return withLeader(src, (player, nation) -> {
            WnWorldState ws = state.get();
            List<DomainEvent> events = nation.setHome(null);
            if (events.isEmpty()) {
                src.sendFailure(Component.literal("Your nation has no home set."));
                return 0;
            }
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("Nation home cleared."), true);
            return 1;
        });
    }

    // ── Diplomacy ──────────────────────────────────────────────────────────────

    private int allyRequest(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> target = WnCommandUtil.findNation(ws, targetName);
            if (target.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + targetName)); return 0; }
            if (target.get().id().equals(nation.id())) { src.sendFailure(Component.literal("You cannot ally yourself.")); return 0; }
            List<DomainEvent> events = ws.diplomacy().requestAlly(nation.id(), target.get().id());
            if (events.isEmpty()) {
                src.sendFailure(Component.literal("Already allied with or have a pending request to " + target.get().name() + "."));
                return 0;
            }
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("Ally request sent to " + target.get().name() + "."), false);
            return 1;
        });
    }

    private int allyAccept(CommandSourceStack src, String requesterName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> requester = WnCommandUtil.findNation(ws, requesterName);
            if (requester.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + requesterName)); return 0; }
            if (ws.wars().areAtWar(nation.id(), requester.get().id())) {
                src.sendFailure(Component.literal("You cannot ally a nation you are at war with. Make peace first."));
                return 0;
            }
            try {
                List<DomainEvent> events = ws.diplomacy().acceptAlly(nation.id(), requester.get().id());
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.literal("You are now allied with " + requester.get().name() + "."), true);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int allyDecline(CommandSourceStack src, String requesterName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> requester = WnCommandUtil.findNation(ws, requesterName);
            if (requester.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + requesterName)); return 0; }
            List<DomainEvent> events = ws.diplomacy().declineAlly(nation.id(), requester.get().id());
            if (events.isEmpty()) {
                src.sendFailure(Component.literal(requester.get().name() + " has no pending alliance request to you."));
                return 0;
            }
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("Ally request from " + requester.get().name() + " declined."), false);
            return 1;
        });
    }

    private int allyRevoke(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> target = WnCommandUtil.findNation(ws, targetName);
            if (target.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + targetName)); return 0; }
            if (ws.diplomacy().relation(nation.id(), target.get().id()) != RelationState.ALLY) {
                src.sendFailure(Component.literal("You are not allied with " + target.get().name() + "."));
                return 0;
            }
            ws.bus().publishAll(ws.diplomacy().resetToNeutral(nation.id(), target.get().id()));
            src.sendSuccess(() -> Component.literal("Alliance with " + target.get().name() + " revoked."), true);
            return 1;
        });
    }

    private int allyRequests(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> opt = ws.nations().findByPlayer(player.getUUID());
            if (opt.isEmpty()) { src.sendFailure(Component.literal("You are not in a nation.")); return 0; }
            List<NationId> incoming = ws.diplomacy().incomingRequests(opt.get().id());
            if (incoming.isEmpty()) {
                src.sendSuccess(() -> Component.literal("No pending alliance requests."), false);
                return 1;
            }
            MutableComponent msg = Component.literal("--- Alliance Requests ---");
            for (NationId from : incoming) {
                ws.nations().findById(from).ifPresent(fn ->
                    msg.append(Component.literal("\n" + fn.name() + "  "))
                       .append(clickable("[Accept]", "/nation ally accept " + fn.name(), ChatFormatting.GREEN))
                       .append(Component.literal(" "))
                       .append(clickable("[Decline]", "/nation ally decline " + fn.name(), ChatFormatting.RED)));
            }
            src.sendSuccess(() -> msg, false);
            return 1;
        });
    }

    private int enemyDeclare(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> target = WnCommandUtil.findNation(ws, targetName);
            if (target.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + targetName)); return 0; }
            if (target.get().id().equals(nation.id())) { src.sendFailure(Component.literal("You cannot be your own enemy.")); return 0; }
            List<DomainEvent> events = ws.diplomacy().declareEnemy(nation.id(), target.get().id());
            if (events.isEmpty()) {
                src.sendFailure(Component.literal(target.get().name() + " is already your enemy."));
                return 0;
            }
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("Declared " + target.get().name() + " an enemy."), true);
            return 1;
        });
    }

    private int setNeutral(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> target = WnCommandUtil.findNation(ws, targetName);
            if (target.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + targetName)); return 0; }
            if (target.get().id().equals(nation.id())) { src.sendFailure(Component.literal("You cannot set relations with yourself.")); return 0; }
            List<DomainEvent> events = ws.diplomacy().resetToNeutral(nation.id(), target.get().id());
            if (events.isEmpty()) {
                src.sendFailure(Component.literal("You are already neutral with " + target.get().name() + "."));
                return 0;
            }
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("Relations with " + target.get().name() + " set to neutral."), false);
            return 1;
        });
    }

    // ───────────────────────────── Claim commands ────────────────────────────

    private int claimChunk(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> opt = ws.nations().findByPlayer(player.getUUID());
            if (opt.isEmpty()) { src.sendFailure(Component.literal("You are not in a nation.")); return 0; }
            Nation n = opt.get();
            if (!n.can(player.getUUID(), NationPermission.CLAIM_LAND)) {
                src.sendFailure(Component.literal("Your rank lacks permission to claim land."));
                return 0;
            }
            int cap = n.claimCap(ws.config());
            if (ws.claims().claimCountFor(n.id()) >= cap) {
                src.sendFailure(Component.literal("Claim limit reached (" + cap + "). Level up your nation to raise it."));
                return 0;
            }

            ClaimKey key = playerChunkKey(player);
            Optional<NationId> existingOwner = ws.claims().owner(key);
            if (existingOwner.isPresent() && !existingOwner.get().equals(n.id())) {
                String ownerName = ws.nations().findById(existingOwner.get()).map(Nation::name).orElse("another nation");
                src.sendFailure(Component.literal("This chunk is claimed by " + ownerName + "."));
                return 0;
            }
            if (!ws.claims().satisfiesContiguity(key, n.id(), ws.config().requireContiguousClaims())) {
                src.sendFailure(Component.literal("Claims must border your existing territory in this dimension."));
                return 0;
            }

            try {
                List<DomainEvent> events = ws.claims().claim(key, n.id());
                if (events.isEmpty()) {
                    src.sendFailure(Component.literal("Your nation already owns this chunk."));
                    return 0;
                }
                ws.bus().publishAll(events);
                // record the nation's highest claim count so far
                List<DomainEvent> peak = n.recordClaimPeak(ws.claims().claimCountFor(n.id()));
                ws.nations().add(n);
                ws.bus().publishAll(peak);
                src.sendSuccess(() -> Component.literal("Chunk claimed for " + n.name() + "."), false);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int unclaimChunk(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<NationId> nid = ws.nations().nationIdForPlayer(player.getUUID());
            if (nid.isEmpty()) { src.sendFailure(Component.literal("You are not in a nation.")); return 0; }
            Optional<Nation> n = ws.nations().findById(nid.get());
            if (n.isEmpty() || !n.get().can(player.getUUID(), NationPermission.UNCLAIM_LAND)) {
                src.sendFailure(Component.literal("Your rank lacks permission to unclaim land."));
                return 0;
            }
            ClaimKey key = playerChunkKey(player);
            try {
                List<DomainEvent> events = ws.claims().unclaim(key, nid.get());
                if (events.isEmpty()) {
                    src.sendFailure(Component.literal("This chunk isn't claimed by your nation."));
                    return 0;
                }
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.literal("Chunk unclaimed."), false);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    // ───────────────────────────── War commands ──────────────────────────────

    private int warDeclare(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.DECLARE_WAR, (player, nation) -> {
            WnWorldState ws = state.get();
            if (nation.memberCount() < ws.config().minMembersToDeclarWar()) {
                src.sendFailure(Component.literal(
                    "Need at least " + ws.config().minMembersToDeclarWar() + " members to declare war."));
                return 0;
            }
            Optional<Nation> defender = WnCommandUtil.findNation(ws, targetName);
            if (defender.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + targetName)); return 0; }
            if (defender.get().id().equals(nation.id())) { src.sendFailure(Component.literal("You cannot declare war on your own nation.")); return 0; }
            if (ws.diplomacy().relation(nation.id(), defender.get().id()) == RelationState.ALLY) {
                src.sendFailure(Component.literal("Cannot declare war on an ally. Revoke alliance first."));
                return 0;
            }
            int maxWars = ws.config().maxConcurrentWarsPerNation();
            long activeWars = ws.wars().allActive().stream().filter(w -> w.involves(nation.id())).count();
            if (activeWars >= maxWars) {
                src.sendFailure(Component.literal("Your nation is already in the maximum of " + maxWars + " wars."));
                return 0;
            }
            int minClaims = ws.config().minClaimsToDeclareWar();
            if (ws.claims().claimCountFor(nation.id()) < minClaims) {
                src.sendFailure(Component.literal(
                    "Your nation must own at least " + minClaims + " claims to declare war."));
                return 0;
            }
            try {
                WarId warId = WarId.random();
                List<DomainEvent> events = WarSession.declare(
                    ws.wars(), warId, nation.id(), defender.get().id(),
                    ws.config().warModel(), ws.config());
                ws.bus().publishAll(events);
                // For OBJECTIVES wars, seed objectives from up to three defender claims.
                if (ws.config().warModel() == WarModel.OBJECTIVES) {
                    ws.wars().findById(warId).ifPresent(session ->
                        ws.claims().claimsFor(defender.get().id()).stream()
                            .limit(3)
                            .forEach(chunk -> session.addObjective(chunk, defender.get().id())));
                }
                // For SIEGE wars, set the siege target from the defender's home or
                // the first claimed chunk when no home is set.
                if (ws.config().warModel() == WarModel.SIEGE) {
                    ws.wars().findById(warId).ifPresent(session -> {
                        Optional<NationHome> defHome = defender.get().home();
                        if (defHome.isPresent()) {
                            session.setDefenderHome(defHome.get());
                        } else {
                            // No home — pick the first claimed chunk as the siege target.
                            Optional<ClaimKey> claimed = ws.claims().claimsFor(defender.get().id())
                                .stream().findFirst();
                            if (claimed.isPresent()) {
                                ClaimKey ck = claimed.get();
                                session.setDefenderHome(NationHome.of(
                                    ck.dimension(), (ck.chunkX() << 4) + 8, 64, (ck.chunkZ() << 4) + 8));
                            } else {
                                // No home and no claims: warn the declarer
                                src.sendFailure(Component.literal(
                                    "Warning: SIEGE war declared but " + defender.get().name()
                                    + " has no home or claims to besiege. The war cannot be won by siege."));
                            }
                        }
                    });
                }
                // Record each side's tier weight at declaration time.
                ws.wars().findById(warId).ifPresent(session ->
                    session.setTierWeights(nation.tier().weight(),
                                           defender.get().tier().weight()));
                boolean pendingApproval = ws.wars().findById(warId)
                        .map(session -> session.phase() ==
                                dev.zendenex.nationsandwars.war.WarPhase.PENDING_APPROVAL)
                        .orElse(false);
                String tierSuffix = ws.config().warModel() ==
                        dev.zendenex.nationsandwars.war.WarModel.CONQUEST
                    ? " [Conquest: " + nation.tier().displayName()
                            + " vs " + defender.get().tier().displayName() + "]"
                    : "";
                String msg = pendingApproval
                    ? "War declaration on " + defender.get().name() + tierSuffix
                            + " sent to staff for approval." + WnIntegrations.reviewChannelHint()
                    : "War declared on " + defender.get().name() + tierSuffix + ".";
                src.sendSuccess(() -> Component.literal(msg), true);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int warProposePeace(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.DECLARE_WAR, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> other = WnCommandUtil.findNation(ws, targetName);
            if (other.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + targetName)); return 0; }
            Optional<WarSession> war = ws.wars().activeWarBetween(nation.id(), other.get().id());
            if (war.isEmpty()) { src.sendFailure(Component.literal("No active war with that nation.")); return 0; }
            try {
                List<DomainEvent> events = war.get().proposePeace(nation.id());
                if (events.isEmpty()) { src.sendFailure(Component.literal("You have already proposed peace in this war.")); return 0; }
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.literal("Peace proposal sent to " + targetName + "."), true);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int warAcceptPeace(CommandSourceStack src, String fromName) {
        return withPermission(src, NationPermission.DECLARE_WAR, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> from = fromName == null ? Optional.empty() : WnCommandUtil.findNation(ws, fromName);
            if (fromName != null && from.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + fromName)); return 0; }
            Optional<WarSession> war = peaceProposalTo(ws, nation.id(), from.map(Nation::id).orElse(null));
            if (war.isEmpty()) { src.sendFailure(Component.literal("No pending peace proposal in your wars.")); return 0; }
            try {
                List<DomainEvent> events = war.get().acceptPeace(nation.id());
                ws.bus().publishAll(events);
                ws.wars().remove(war.get().id());
                src.sendSuccess(() -> Component.literal("Peace treaty signed. War ended."), true);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int warDeclinePeace(CommandSourceStack src, String fromName) {
        return withPermission(src, NationPermission.DECLARE_WAR, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> from = fromName == null ? Optional.empty() : WnCommandUtil.findNation(ws, fromName);
            if (fromName != null && from.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + fromName)); return 0; }
            Optional<WarSession> war = peaceProposalTo(ws, nation.id(), from.map(Nation::id).orElse(null));
            if (war.isEmpty()) { src.sendFailure(Component.literal("No pending peace proposal in your wars.")); return 0; }
            try {
                List<DomainEvent> events = war.get().declinePeace(nation.id());
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.literal("Peace proposal declined. War continues."), false);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    /**
     * The first war of the nation with a peace proposal from the other side (from {@code from}
     * when it is given): its own proposal is not its to answer.
     */
    private static Optional<WarSession> peaceProposalTo(WnWorldState ws, NationId nation, NationId from) {
        return ws.wars().allActive().stream()
                .filter(w -> w.involves(nation) && w.hasPendingPeace() && !w.pendingPeaceBy().equals(nation)
                        && (from == null || w.pendingPeaceBy().equals(from)))
                .findFirst();
    }

    private int warStatus(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<NationId> nid = ws.nations().nationIdForPlayer(player.getUUID());
            if (nid.isEmpty()) { src.sendSuccess(() -> Component.literal("You are not in a nation."), false); return 0; }
            var wars = ws.wars().allActive().stream().filter(w -> w.involves(nid.get())).toList();
            if (wars.isEmpty()) {
                src.sendSuccess(() -> Component.literal("No active wars."), false);
                return 1;
            }
            for (WarSession w : wars) {
                String att = ws.nations().findById(w.attacker()).map(Nation::name).orElse("?");
                String def = ws.nations().findById(w.defender()).map(Nation::name).orElse("?");
                String line = att + " vs " + def + " [" + w.model() + ", " + w.phase() + "] "
                    + " Score " + w.score().attackerScore() + "-" + w.score().defenderScore()
                    + (w.hasPendingPeace() ? "  (peace proposed)" : "");
                src.sendSuccess(() -> Component.literal(line), false);
            }
            return 1;
        });
    }

    private int warActive(CommandSourceStack src) {
        WnWorldState ws = state.get();
        List<WarSession> wars = ws.wars().allActive();
        if (wars.isEmpty()) {
            src.sendSuccess(() -> Component.literal("No active wars."), false);
            return 1;
        }
        final int LIMIT = 25;
        MutableComponent msg = Component.literal("--- Active Wars (" + wars.size() + ") ---");
        wars.stream().limit(LIMIT).forEach(w -> {
            String att = ws.nations().findById(w.attacker()).map(Nation::name).orElse("?");
            String def = ws.nations().findById(w.defender()).map(Nation::name).orElse("?");
            msg.append(Component.literal("\n"))
               .append(clickable(att, "/nation info " + att, ChatFormatting.WHITE))
               .append(Component.literal(" vs "))
               .append(clickable(def, "/nation info " + def, ChatFormatting.WHITE))
               .append(Component.literal(" [" + w.model() + ", " + w.phase() + "]"
                    + "  Score " + w.score().attackerScore() + "-" + w.score().defenderScore()
                    + (w.hasPendingPeace() ? "  (peace proposed)" : "")));
        });
        if (wars.size() > LIMIT) {
            msg.append(Component.literal("\n...and " + (wars.size() - LIMIT) + " more"));
        }
        src.sendSuccess(() -> msg, false);
        return 1;
    }

    private int warHistory(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            List<dev.zendenex.nationsandwars.war.WarRecord> recent =
                    ws.warHistory().recent(10);
            if (recent.isEmpty()) {
                src.sendSuccess(() -> Component.literal("No wars have concluded yet."), false);
                return 1;
            }
            StringBuilder sb = new StringBuilder("--- Recent Wars ---");
            for (dev.zendenex.nationsandwars.war.WarRecord r : recent) {
                String outcome = r.decisive()
                    ? (r.winnerName() + " won"
                        + (r.chunksAnnexed() > 0
                            ? " (+" + r.chunksAnnexed() + " chunk" + (r.chunksAnnexed() == 1 ? "" : "s") + ")"
                            : ""))
                    : ("ended in " + r.reason().name().toLowerCase().replace('_', ' '));
                sb.append("\n").append(r.attackerName()).append(" vs ")
                  .append(r.defenderName()).append(" [").append(r.model()).append("] - ")
                  .append(outcome).append("  (")
                  .append(WnCommandUtil.formatAgo(System.currentTimeMillis() - r.endedAt()))
                  .append(")");
            }
            src.sendSuccess(() -> Component.literal(sb.toString()), false);
            return 1;
        });
    }

    /** Ranking power for a nation from its claims, level, wars won and tier weight. */
    private static int powerScore(WnWorldState ws, Nation n) {
        return NationRanking.power(ws.claims().claimCountFor(n.id()),
                n.level(), n.warsWon(), n.tier().weight());
    }

    /** Leaderboard of the top ten nations by the given metric (power by default). */
    private int nationTop(CommandSourceStack src, String metricArg) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            String metric = metricArg == null ? "power" : metricArg.trim().toLowerCase();
            java.util.function.ToIntFunction<Nation> key;
            String heading;
            java.util.function.Function<Nation, String> detail;
            switch (metric) {
                case "power"   -> { key = n -> powerScore(ws, n); heading = "Most Powerful Nations";
                                    detail = n -> "power " + powerScore(ws, n); }
                case "claims"  -> { key = n -> ws.claims().claimCountFor(n.id());
                                    heading = "Largest Nations"; detail = n -> ws.claims().claimCountFor(n.id()) + " claims"; }
                case "level"   -> { key = Nation::level; heading = "Highest-Level Nations"; detail = n -> "level " + n.level(); }
                case "members" -> { key = Nation::memberCount; heading = "Largest Nations by Membership";
                                    detail = n -> n.memberCount() + " members"; }
                case "wars"    -> { key = Nation::warsWon; heading = "Most Victorious Nations";
                                    detail = n -> n.warsWon() + "W-" + n.warsLost() + "L"; }
                default -> {
                    src.sendFailure(Component.literal(
                        "Unknown metric: " + metric + " (power, claims, level, members, wars)."));
                    return 0;
                }
            }
            List<Nation> ranked = ws.nations().all().stream()
                .sorted(java.util.Comparator
                    .comparingInt(key).reversed()
                    .thenComparing(Nation::name, String.CASE_INSENSITIVE_ORDER))
                .limit(10).toList();
            if (ranked.isEmpty()) {
                src.sendSuccess(() -> Component.literal("No nations exist yet."), false);
                return 0;
            }
            MutableComponent msg = Component.literal("--- " + heading + " ---");
            int rank = 1;
            for (Nation n : ranked) {
                msg.append(Component.literal("\n" + (rank++) + ". "))
                   .append(clickable(n.name(), "/nation info " + n.name(), ChatFormatting.WHITE))
                   .append(Component.literal("  (" + detail.apply(n) + ", "
                        + n.tier().displayName() + ")"));
            }
            src.sendSuccess(() -> msg, false);
            return 1;
        });
    }

    private int warAdminEnd(CommandSourceStack src, String nationName) {
        WnWorldState ws = state.get();
        Optional<Nation> nation = WnCommandUtil.findNation(ws, nationName);
        if (nation.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + nationName)); return 0; }
        var wars = ws.wars().allActive().stream().filter(w -> w.involves(nation.get().id())).toList();
        if (wars.isEmpty()) { src.sendSuccess(() -> Component.literal("No active wars for that nation."), false); return 1; }
        for (WarSession w : wars) {
            List<DomainEvent> events = w.end(WarEndReason.ADMIN_ENDED);
            ws.bus().publishAll(events);
            ws.wars().remove(w.id());
        }
        src.sendSuccess(() -> Component.literal(
            "Ended " + wars.size() + " war(s) for " + nation.get().name() + "."), true);
        return 1;
    }

    // ───────────────────────────── Helpers ───────────────────────────────────

    private static ClaimKey playerChunkKey(ServerPlayer player) {
        String dim = player.serverLevel().dimension().location().toString();
        return ClaimKey.of(dim, player.chunkPosition().x, player.chunkPosition().z);
    }

    /**
     * Validates a proposed nation name: the shared rules first, then uniqueness.
     * {@code self} excludes the nation being renamed from the clash check.
     */
    private static String nationNameError(WnWorldState ws, String name, NationId self) {
        String format = dev.zendenex.nationsandwars.nation.NationNames.validate(name);
        if (format != null) return format;
        Optional<Nation> existing = WnCommandUtil.findNation(ws, name.trim());
        if (existing.isPresent() && !existing.get().id().equals(self)) {
            return "A nation named '" + name.trim() + "' already exists.";
        }
        return null;
    }

    /** Wrap a command that requires the sender to be a player. */
    private int withPlayer(CommandSourceStack src, PlayerCommand cmd) {
        try {
            return cmd.execute(src.getPlayerOrException());
        } catch (Exception e) {
            src.sendFailure(Component.literal(
                e.getMessage() != null ? e.getMessage() : "An error occurred."));
            return 0;
        }
    }

    /** Wrap a command that requires the sender to be the nation leader. */
    private int withLeader(CommandSourceStack src, NationCommand cmd) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> n = ws.nations().findByPlayer(player.getUUID());
            if (n.isEmpty()) { src.sendFailure(Component.literal("You are not in a nation.")); return 0; }
            if (!n.get().leader().equals(player.getUUID())) {
                src.sendFailure(Component.literal("Only the leader can do this."));
                return 0;
            }
            return cmd.execute(player, n.get());
        });
    }

    /** Wrap a command that requires a specific nation permission. */
    private int withPermission(CommandSourceStack src, NationPermission perm,
                               NationCommand cmd) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> n = ws.nations().findByPlayer(player.getUUID());
            if (n.isEmpty()) { src.sendFailure(Component.literal("You are not in a nation.")); return 0; }
            if (!n.get().can(player.getUUID(), perm)) {
                src.sendFailure(Component.literal(
                    "Your role lacks permission: " + prettyPerm(perm) + "."));
                return 0;
            }
            return cmd.execute(player, n.get());
        });
    }

    /** Human-friendly form of a permission enum: {@code CLAIM_LAND} becomes {@code claim land}. */
    private static String prettyPerm(NationPermission perm) {
        return perm.name().toLowerCase().replace('_', ' ');
    }

    @FunctionalInterface private interface PlayerCommand {
        int execute(ServerPlayer player);
    }

    @FunctionalInterface private interface NationCommand {
        int execute(ServerPlayer player, Nation nation);
    }
}
