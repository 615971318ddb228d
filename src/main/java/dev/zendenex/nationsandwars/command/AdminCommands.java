/*
 * Implements the operator-only `/wn admin` command tree: one call registers the Brigadier nodes,
 * and each executor runs against the world state fetched fresh from the supplier. Most handlers
 * follow the same path. They resolve the named nation through WnCommandUtil.findNation, call a
 * Nation, claim, war or diplomacy method that returns domain events, store a changed Nation back
 * with nations().add, and publish the events on the world state's bus. Lookups of players by name
 * go through the live player list first and then through the cached player names. Replies go back
 * through the command source. Mutating commands pass true to sendSuccess and read-only listings
 * pass false. The returned int is 0 for most failures and otherwise 1 or a count of affected
 * items.
 */
package dev.zendenex.nationsandwars.command;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.greedyString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.api.WnIntegrations;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.diplomacy.RelationKey;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationColor;
import dev.zendenex.nationsandwars.nation.NationEvents;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationJoinPolicy;
import dev.zendenex.nationsandwars.nation.NationMember;
import dev.zendenex.nationsandwars.nation.NationNames;
import dev.zendenex.nationsandwars.nation.NationTags;
import dev.zendenex.nationsandwars.nation.NationTier;
import dev.zendenex.nationsandwars.nation.PendingBannerStore;
import dev.zendenex.nationsandwars.nation.PendingNationStore;
import dev.zendenex.nationsandwars.nation.PlayerNameCache;
import dev.zendenex.nationsandwars.war.WarEndReason;
import dev.zendenex.nationsandwars.war.WarSession;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Admin management commands under {@code /wn admin} (permission level 2).
 *
 * <p>Covers nations ({@code nation}), banner review ({@code banner}), inactive nations
 * ({@code inactive}, {@code purgeinactive}), chunk claims ({@code claim}, {@code unclaim}),
 * diplomacy ({@code diplomacy clear}), player lookup ({@code player info}), {@code stats}
 * and war moderation ({@code war}). Nation creation requests are reviewed with
 * {@code /wn admin nation approve|deny <player>} (founder-keyed via {@link PendingNationStore}).
 *
 * <p>Deleting or purging a nation also drops its wars, claims, relations and pending
 * invites/join requests.
 */
public final class AdminCommands {

    /**
     * Source of the world state. Every handler calls get() at its start rather than keeping a
     * reference, so each command acts on whatever state the supplier hands out when it runs.
     */
    private final Supplier<WnWorldState> stateSupplier;

    /**
     * Nothing is read from the supplier here; the first get() happens only when a command
     * executes.
     */
    public AdminCommands(Supplier<WnWorldState> stateSupplier) {
        this.stateSupplier = stateSupplier;
    }

    /**
     * Adds the "wn" literal to the dispatcher with an "admin" child whose requires check demands
     * permission level 2. Every subcommand below sits under that node, so the single check gates
     * all of them. Brigadier merges a root literal of the same name into the existing node, so
     * this tree can sit beside other "/wn" subcommands.
     */
    public void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // word() arguments take one unquoted token, so nation and player names here cannot contain
        // spaces. greedyString() consumes the rest of the input and is used for MOTD and
        // description text and for the war approve, deny and forcewin targets. integer(0) rejects
        // negative bonus claims and scores at parse time, and integer(1) makes zero days
        // impossible. A bare "inactive" runs with 30 days.
        dispatcher.register(literal("wn")
                .then(literal("admin")
                        .requires(s -> s.hasPermission(2))

                        // /wn admin nation list | info NAME | delete NAME | setcolor NAME HEX
                        .then(literal("nation")
                                .then(literal("list").executes(ctx -> nationList(ctx.getSource())))
                                .then(literal("info")
                                        .then(argument("nation", word())
                                                .executes(ctx -> nationInfo(ctx.getSource(), getString(ctx, "nation")))))
                                .then(literal("delete")
                                        .then(argument("nation", word())
                                                .executes(ctx -> nationDelete(ctx.getSource(), getString(ctx, "nation")))))
                                .then(literal("setcolor")
                                        .then(argument("nation", word())
                                                .then(argument("hex", word())
                                                        .executes(ctx -> nationSetColor(
                                                                ctx.getSource(),
                                                                getString(ctx, "nation"),
                                                                getString(ctx, "hex"))))))
                                // nation addmember NAME PLAYER | removemember NAME PLAYER | settier NAME VALUE
                                .then(literal("addmember")
                                        .then(argument("nation", word())
                                                .then(argument("player", word())
                                                        .executes(ctx -> nationAddMember(
                                                                ctx.getSource(),
                                                                getString(ctx, "nation"),
                                                                getString(ctx, "player"))))))
                                .then(literal("removemember")
                                        .then(argument("nation", word())
                                                .then(argument("player", word())
                                                        .executes(ctx -> nationRemoveMember(
                                                                ctx.getSource(),
                                                                getString(ctx, "nation"),
                                                                getString(ctx, "player"))))))
                                .then(literal("settier")
                                        .then(argument("nation", word())
                                                .then(argument("tier", word())
                                                        .executes(ctx -> nationSetTier(
                                                                ctx.getSource(),
                                                                getString(ctx, "nation"),
                                                                getString(ctx, "tier"))))))
                                // nation setleader NAME PLAYER | rename NAME NEWNAME | setclaims NAME N
                                .then(literal("setleader")
                                        .then(argument("nation", word())
                                                .then(argument("player", word())
                                                        .executes(ctx -> nationSetLeader(
                                                                ctx.getSource(),
                                                                getString(ctx, "nation"),
                                                                getString(ctx, "player"))))))
                                .then(literal("rename")
                                        .then(argument("nation", word())
                                                .then(argument("newname", word())
                                                        .executes(ctx -> nationRename(
                                                                ctx.getSource(),
                                                                getString(ctx, "nation"),
                                                                getString(ctx, "newname"))))))
                                .then(literal("setclaims")
                                        .then(argument("nation", word())
                                                .then(argument("bonus", integer(0))
                                                        .executes(ctx -> nationSetBonusClaims(
                                                                ctx.getSource(),
                                                                getString(ctx, "nation"),
                                                                getInteger(ctx, "bonus"))))))
                                // nation approve <player> | deny <player> | pending — founder-keyed
                                // approval of founder-submitted creation requests via PendingNationStore.
                                .then(literal("approve")
                                        .then(argument("player", word())
                                                .executes(ctx -> nationApprove(ctx.getSource(), getString(ctx, "player")))))
                                .then(literal("deny")
                                        .then(argument("player", word())
                                                .executes(ctx -> nationDeny(ctx.getSource(), getString(ctx, "player")))))
                                .then(literal("pending")
                                        .executes(ctx -> nationPendingList(ctx.getSource())))
                                // nation setmotd|setdescription NAME TEXT, settag|cleartag NAME,
                                // setjoinpolicy NAME POLICY
                                .then(literal("setmotd")
                                        .then(argument("nation", word())
                                                .then(argument("text", greedyString())
                                                        .executes(ctx -> nationSetMotd(
                                                                ctx.getSource(),
                                                                getString(ctx, "nation"),
                                                                getString(ctx, "text"))))))
                                .then(literal("setdescription")
                                        .then(argument("nation", word())
                                                .then(argument("text", greedyString())
                                                        .executes(ctx -> nationSetDescription(
                                                                ctx.getSource(),
                                                                getString(ctx, "nation"),
                                                                getString(ctx, "text"))))))
                                .then(literal("settag")
                                        .then(argument("nation", word())
                                                .then(argument("tag", word())
                                                        .executes(ctx -> nationSetTag(
                                                                ctx.getSource(),
                                                                getString(ctx, "nation"),
                                                                getString(ctx, "tag"))))))
                                .then(literal("cleartag")
                                        .then(argument("nation", word())
                                                .executes(ctx -> nationClearTag(ctx.getSource(), getString(ctx, "nation")))))
                                .then(literal("setjoinpolicy")
                                        .then(argument("nation", word())
                                                .then(argument("policy", word())
                                                        .executes(ctx -> nationSetJoinPolicy(
                                                                ctx.getSource(),
                                                                getString(ctx, "nation"),
                                                                getString(ctx, "policy")))))))

                        // /wn admin banner approve|deny|clear NAME — review pending banner
                        // submissions or reset a nation's banner to the template.
                        .then(literal("banner")
                                .then(literal("approve")
                                        .then(argument("nation", word())
                                                .executes(ctx -> bannerApprove(ctx.getSource(), getString(ctx, "nation")))))
                                .then(literal("deny")
                                        .then(argument("nation", word())
                                                .executes(ctx -> bannerDeny(ctx.getSource(), getString(ctx, "nation")))))
                                .then(literal("clear")
                                        .then(argument("nation", word())
                                                .executes(ctx -> bannerClear(ctx.getSource(), getString(ctx, "nation"))))))

                        // /wn admin inactive [DAYS] | purgeinactive DAYS — surface and sweep
                        // nations whose members have all been offline too long. DAYS defaults to 30.
                        .then(literal("inactive")
                                .executes(ctx -> listInactive(ctx.getSource(), 30))
                                .then(argument("days", integer(1))
                                        .executes(ctx -> listInactive(ctx.getSource(), getInteger(ctx, "days")))))
                        .then(literal("purgeinactive")
                                .then(argument("days", integer(1))
                                        .executes(ctx -> purgeInactive(ctx.getSource(), getInteger(ctx, "days")))))

                        // /wn admin claim NATION | /wn admin claim at DIM CX CZ NATION | /wn admin unclaim | /wn admin unclaim at DIM CX CZ
                        .then(literal("claim")
                                .then(argument("nation", word())
                                        .executes(ctx -> adminClaim(ctx.getSource(), getString(ctx, "nation"))))
                                .then(literal("at")
                                        .then(argument("dim", DimensionArgument.dimension())
                                                .then(argument("cx", integer())
                                                        .then(argument("cz", integer())
                                                                .then(argument("nation", word())
                                                                        .executes(ctx -> adminClaimAt(
                                                                                ctx.getSource(),
                                                                                dimensionId(DimensionArgument.getDimension(ctx, "dim")),
                                                                                getInteger(ctx, "cx"),
                                                                                getInteger(ctx, "cz"),
                                                                                getString(ctx, "nation"))))))))
                                // /wn admin claim list NATION | /wn admin claim clearall NATION
                                // — read and bulk-clear a nation's chunks.
                                .then(literal("list")
                                        .then(argument("nation", word())
                                                .executes(ctx -> claimList(ctx.getSource(), getString(ctx, "nation")))))
                                .then(literal("clearall")
                                        .then(argument("nation", word())
                                                .executes(ctx -> claimClearAll(ctx.getSource(), getString(ctx, "nation"))))))
                        .then(literal("unclaim")
                                .executes(ctx -> adminUnclaim(ctx.getSource()))
                                .then(literal("at")
                                        .then(argument("dim", DimensionArgument.dimension())
                                                .then(argument("cx", integer())
                                                        .then(argument("cz", integer())
                                                                .executes(ctx -> adminUnclaimAt(
                                                                        ctx.getSource(),
                                                                        dimensionId(DimensionArgument.getDimension(ctx, "dim")),
                                                                        getInteger(ctx, "cx"),
                                                                        getInteger(ctx, "cz"))))))))

                        // /wn admin diplomacy clear NATION — reset every diplomatic relation
                        // involving NATION to neutral.
                        .then(literal("diplomacy")
                                .then(literal("clear")
                                        .then(argument("nation", word())
                                                .executes(ctx -> diplomacyClear(ctx.getSource(), getString(ctx, "nation"))))))

                        // /wn admin player info NAME — look up another player's nation, online
                        // status and last activity.
                        .then(literal("player")
                                .then(literal("info")
                                        .then(argument("player", word())
                                                .executes(ctx -> playerInfo(ctx.getSource(), getString(ctx, "player"))))))

                        // /wn admin stats
                        .then(literal("stats")
                                .executes(ctx -> stats(ctx.getSource())))

                        // /wn admin war list
                        // /wn admin war end NATION — end all active wars involving NATION
                        .then(literal("war")
                                .then(literal("list")
                                        .executes(ctx -> warList(ctx.getSource())))
                                .then(literal("end")
                                        .then(argument("nation", word())
                                                .executes(ctx -> warEnd(ctx.getSource(), getString(ctx, "nation")))))
                                .then(literal("setscore")
                                        .then(argument("attacker", word())
                                                .then(argument("score", integer(0))
                                                        .executes(ctx -> warSetScore(
                                                                ctx.getSource(),
                                                                getString(ctx, "attacker"),
                                                                getInteger(ctx, "score"))))))
                                // /wn admin war approve <attacker> — approve a pending declaration
                                .then(literal("approve")
                                        .then(argument("attacker", greedyString())
                                                .executes(ctx -> warApprove(ctx.getSource(), getString(ctx, "attacker")))))
                                // /wn admin war deny <attacker> — deny a pending declaration
                                .then(literal("deny")
                                        .then(argument("attacker", greedyString())
                                                .executes(ctx -> warDeny(ctx.getSource(), getString(ctx, "attacker")))))
                                // /wn admin war forcewin <nation> — award all its active wars as won.
                                .then(literal("forcewin")
                                        .then(argument("nation", greedyString())
                                                .executes(ctx -> warForceWin(ctx.getSource(), getString(ctx, "nation")))))))
                );
    }

    /**
     * Prints one line per nation and returns the nation count as the command result, or 0 with a
     * plain message when the registry is empty.
     */
    private int nationList(CommandSourceStack src) {
        WnWorldState ws = stateSupplier.get();
        Collection<Nation> nations = ws.nations().all();
        if (nations.isEmpty()) {
            src.sendSuccess(() -> Component.literal("No nations exist."), false);
            return 0;
        }

        // The header carries the count so the size of the list is visible even when the chat
        // output is long.
        StringBuilder sb = new StringBuilder("Nations (" + nations.size() + "):");
        for (Nation n : nations) {
            // A UUID string is 36 characters, so substring(0, 8) shows just its first hexadecimal
            // group as a short leader tag. The claim count is looked up in the claim ledger
            // separately for each nation.
            sb.append("\n  ").append(n.name())
                    .append(" | leader: ").append(n.leader().toString().substring(0, 8))
                    .append(" | members: ").append(n.memberCount())
                    .append(" | claims: ").append(ws.claims().claimCountFor(n.id()))
                    .append(" | color: ").append(n.color().toHex());
        }
        // The text is fixed into a local String before the supplier lambda is handed to
        // sendSuccess, so the message is settled here no matter when the supplier is evaluated.
        String msg = sb.toString();
        src.sendSuccess(() -> Component.literal(msg), false);
        // The result is the number of nations listed, which a caller can use through Brigadier's
        // integer result.
        return nations.size();
    }

    /**
     * Shows the full detail view of one nation, including the full ID and leader UUID that the
     * list view shortens. Returns 0 if the name does not resolve.
     */
    private int nationInfo(CommandSourceStack src, String name) {
        WnWorldState ws = stateSupplier.get();
        // Name resolution is left to WnCommandUtil.findNation, which every nation-taking handler
        // here uses except the banner approve and deny commands.
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + name)); return 0; }

        Nation n = opt.get();
        // The claim count comes from the claim ledger, not from the Nation object, which is why
        // the world state is needed alongside the nation.
        int claims = ws.claims().claimCountFor(n.id());
        // Home is shown as "dimension (chunkX,chunkZ)". When the nation's home Optional is empty,
        // the literal "none" is shown instead.
        String homeStr = n.home()
                .map(h -> h.dimension() + " (" + h.chunkX() + "," + h.chunkZ() + ")")
                .orElse("none");

        // Reply-only output, so it is not relayed. The description line is appended only when the
        // description is non-empty, which avoids a dangling "Desc:" label.
        src.sendSuccess(() -> Component.literal(
                "=== [ADMIN] " + n.name() + " ===\n" +
                "ID: " + n.id() + "\n" +
                "Leader: " + n.leader() + "\n" +
                "Tier: " + n.tier().name() + " | Level: " + n.level() + " (" + n.xp() + " xp)\n" +
                "Members: " + n.memberCount() + " | Claims: " + claims + "\n" +
                "Color: " + n.color().toHex() + "\n" +
                "Home: " + homeStr +
                (n.description().isEmpty() ? "" : "\nDesc: " + n.description())
        ), false);
        return 1;
    }

    /**
     * Looks up the nation and hands it to disbandNation, the same teardown path the inactive purge
     * uses. Returns 0 if the name does not resolve.
     */
    private int nationDelete(CommandSourceStack src, String name) {
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + name)); return 0; }

        // All cleanup of wars, claims, relations, invites and join requests happens inside
        // disbandNation, so deleting here leaves no records that still point to the dropped nation
        // id.
        disbandNation(ws, opt.get());
        // The success flag is true so other operators see the deletion. The message echoes the
        // name as typed, not the nation's stored spelling.
        src.sendSuccess(() -> Component.literal("[ADMIN] Nation '" + name + "' deleted."), true);
        return 1;
    }

    /**
     * Fully dissolves a nation: ends and removes its active wars, drops its pending wars,
     * claims, relations, pending invites and join requests, then disbands it. Shared by
     * {@link #nationDelete} and {@link #purgeInactive} so the inactive sweep tears a nation
     * down through exactly the same path as a manual admin delete.
     */
    private void disbandNation(WnWorldState ws, Nation n) {
        // The id is captured once because every later lookup filters or removes by it, including
        // after the nation itself has been disbanded.
        NationId id = n.id();
        // Each active war involving the nation is ended with ADMIN_ENDED and the end events are
        // published before the session is removed. Listeners therefore hear about the ending while
        // the war is still registered.
        ws.wars().allActive().stream().filter(w -> w.involves(id)).forEach(w -> {
            ws.bus().publishAll(w.end(WarEndReason.ADMIN_ENDED));
            ws.wars().remove(w.id());
        });
        // Pending declarations are removed without end events, since they never started.
        ws.wars().allPending().stream().filter(w -> w.involves(id)).forEach(w -> ws.wars().remove(w.id()));
        // unclaimAll returns the events for the released chunks, and they are published straight
        // away so claim listeners learn of each chunk leaving the nation.
        ws.bus().publishAll(ws.claims().unclaimAll(id));
        // Every diplomatic relation that names this nation is dropped, and the resulting events
        // are published.
        ws.bus().publishAll(ws.diplomacy().removeNation(id));
        // Pending invites and join requests are cleared quietly; no events are published for them.
        ws.pendingInvites().removeForNation(id);
        ws.joinRequests().removeNation(id);
        // Disbanding comes last, after every other store has dropped the id, and the disband
        // events are published to finish the teardown.
        ws.bus().publishAll(n.disband(ws.nations()));
    }

    /**
     * The last time a nation showed any sign of life. A member currently online counts as
     * "now"; otherwise it is the most recent {@code lastSeen} across its members, falling back
     * to the nation's creation time when that is later.
     */
    private static long lastActivity(WnWorldState ws, CommandSourceStack src, Nation n) {
        // Starts from the creation time. A nation whose members are all missing from the name
        // cache is therefore dated by when it was founded, so a new nation is not treated as long
        // inactive.
        long latest = n.createdAt();
        for (NationMember m : n.members()) {
            // One online member is enough to return the current time at once, so a nation with
            // anyone connected can never fall before a cutoff in the past.
            if (src.getServer().getPlayerList().getPlayer(m.playerId()) != null) {
                return System.currentTimeMillis();
            }
            // Members with no cache entry contribute 0, which never beats the running maximum. For
            // example, a nation created at 1000 with members last seen at 5000 and 3000 yields
            // 5000.
            latest = Math.max(latest, ws.playerNames().entry(m.playerId()).map(PlayerNameCache.Entry::lastSeen).orElse(0L));
        }
        // With no members the loop does not run, and the creation time is returned unchanged.
        return latest;
    }

    /** Nations with no member active within the last {@code days}, stalest first. Read-only. */
    private int listInactive(CommandSourceStack src, int days) {
        // Read-only. Nothing is removed here; purgeinactive is the destructive counterpart that
        // uses the same cutoff rule.
        WnWorldState ws = stateSupplier.get();
        // 86_400_000 is the number of milliseconds in a day. Its L suffix makes the multiplication
        // happen in long arithmetic, which matters because 30 days is 2,592,000,000 ms, past the
        // int maximum.
        long cutoff = System.currentTimeMillis() - days * 86_400_000L;
        // The test is strictly less than the cutoff, so a nation last active exactly at the cutoff
        // is kept. Ascending order on lastActivity puts the stalest nation first. lastActivity is
        // recomputed for the filter, the sort and the display line.
        List<Nation> inactive = ws.nations().all().stream()
                .filter(n -> lastActivity(ws, src, n) < cutoff)
                .sorted(Comparator.comparingLong(n -> lastActivity(ws, src, n)))
                .toList();

        // No match is still reported as success with result 1, matching the result when nations
        // are listed.
        if (inactive.isEmpty()) {
            src.sendSuccess(() -> Component.literal("No nations inactive for at least " + days + " days."), false);
            return 1;
        }
        StringBuilder sb = new StringBuilder("--- Inactive Nations (>=" + days + "d) ---");
        for (Nation n : inactive) {
            // formatAgo receives elapsed milliseconds, the current time minus the last activity,
            // and turns them into the "ago" text. Claim and member counts are added so an operator
            // can judge what a purge would remove.
            sb.append("\n").append(n.name())
                    .append(", last active ").append(WnCommandUtil.formatAgo(System.currentTimeMillis() - lastActivity(ws, src, n)))
                    .append(", ").append(ws.claims().claimCountFor(n.id())).append(" claims")
                    .append(", ").append(n.memberCount()).append(" members");
        }
        // Frozen into a String before the supplier lambda captures it.
        String out = sb.toString();
        src.sendSuccess(() -> Component.literal(out), false);
        return 1;
    }

    /**
     * Deletes every nation inactive for at least {@code days}. Reports how many were removed.
     */
    private int purgeInactive(CommandSourceStack src, int days) {
        // Deletes every nation that listInactive would show for the same number of days, using the
        // same cutoff and the same strict comparison.
        WnWorldState ws = stateSupplier.get();
        // Uses the same long-arithmetic day conversion as the inactive listing, so a given DAYS
        // value selects the same nations in both commands.
        long cutoff = System.currentTimeMillis() - days * 86_400_000L;
        // The matches are collected into a list before any nation is disbanded. The stream over
        // the registry is therefore fully consumed before disbandNation starts removing entries
        // from it.
        List<Nation> toPurge = ws.nations().all().stream()
                .filter(n -> lastActivity(ws, src, n) < cutoff)
                .toList();
        // Each nation goes through the full teardown, so its wars, claims, relations, invites and
        // join requests are dropped just as a manual delete would do.
        toPurge.forEach(n -> disbandNation(ws, n));
        // Captured as a local so the reply lambda can report it.
        int count = toPurge.size();
        src.sendSuccess(() -> Component.literal(
                "[ADMIN] Purged " + count + " nation(s) inactive for >=" + days + " days."), true);
        // Returns 1 even when nothing was purged; the count appears only in the message text.
        return 1;
    }

    /**
     * Parses the hex argument, applies it to the nation, stores the nation and publishes the
     * change events.
     */
    private int nationSetColor(CommandSourceStack src, String name, String hex) {
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + name)); return 0; }

        try {
            // An unparsable colour makes fromHex throw IllegalArgumentException, which the catch
            // turns into the "#RRGGBB" hint without touching the nation.
            NationColor color = NationColor.fromHex(hex);
            // The Nation method returns its events rather than publishing them. Storing with add
            // before publishing means any listener that reads the registry during publication
            // finds the new colour.
            List<DomainEvent> events = opt.get().setColor(color);
            ws.nations().add(opt.get());
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("[ADMIN] " + name + " color set to " + color.toHex()), true);
        } catch (IllegalArgumentException e) {
            src.sendFailure(Component.literal("Invalid color: use #RRGGBB"));
        }
        // The result is 1 whether or not the colour parsed; only the message tells the two cases
        // apart.
        return 1;
    }

    /**
     * {@code /wn admin nation setclaims NATION N} — set a nation's bonus claims to an
     * absolute {@code N} and report the resulting claim cap.
     */
    private int nationSetBonusClaims(CommandSourceStack src, String name, int bonus) {
        // Typical lookup: a name that fails to resolve gets a failure reply and result 0.
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + name)); return 0; }

        Nation n = opt.get();
        // The value replaces the bonus and is not added to it. A nation with a bonus of 3 that is
        // given 5 ends with a bonus of 5, not 8.
        List<DomainEvent> events = n.setBonusClaims(bonus);
        ws.nations().add(n);
        ws.bus().publishAll(events);
        // The cap is computed after the change from the nation and the world config, so the reply
        // shows the cap that now applies.
        int cap = n.claimCap(ws.config());
        src.sendSuccess(() -> Component.literal(
                "[ADMIN] " + name + " bonus claims set to " + bonus + " (new cap: " + cap + ")"), true);
        return 1;
    }

    /**
     * {@code /wn admin nation settier NATION TIER} — set a nation to an explicit tier.
     * Accepts a tier name (PROVINCE/REGION/NATION/EMPIRE/SUPERPOWER) or its number (1–5).
     */
    private int nationSetTier(CommandSourceStack src, String name, String tierArg) {
        // Resolves the nation and then the tier. An unknown tier fails before anything is
        // modified.
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + name)); return 0; }

        // NationTier.parse signals an unrecognised name or number by returning null, which is
        // checked straight away.
        NationTier tier = NationTier.parse(tierArg);
        if (tier == null) {
            src.sendFailure(Component.literal("Unknown tier: " + tierArg
                    + " (use PROVINCE/REGION/NATION/EMPIRE/SUPERPOWER or 1-5)"));
            return 0;
        }

        // Same order as the other setters: mutate, store the nation back, then publish.
        List<DomainEvent> events = opt.get().setTier(tier);
        ws.nations().add(opt.get());
        ws.bus().publishAll(events);
        // The reply uses the tier's display name and its troop cap, so the operator sees the
        // effect of the change as well as its name.
        src.sendSuccess(() -> Component.literal(
                "[ADMIN] " + name + " tier set to " + tier.displayName() + " (troop cap " + tier.troopCap() + ")"), true);
        return 1;
    }

    /**
     * {@code /wn admin nation rename NAME NEWNAME} — admin rename. Validates the new name and
     * rejects one already used by another nation (case-insensitive).
     */
    private int nationRename(CommandSourceStack src, String nationName, String newName) {
        // Validates the new name and checks it for clashes before renaming. Both checks run
        // against the trimmed form.
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, nationName);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + nationName)); return 0; }

        // NationNames.validate returns an error message or null. A non-null value is shown as the
        // failure and ends the command.
        String err = NationNames.validate(newName);
        if (err != null) { src.sendFailure(Component.literal(err)); return 0; }
        // The trimmed name is the one checked for clashes, stored and echoed back.
        String clean = newName.trim();
        // The nation's own id is excluded from the clash check, so changing only the case of a
        // nation's own name, such as "Foo" to "FOO", is allowed.
        boolean taken = ws.nations().all().stream()
                .anyMatch(n -> !n.id().equals(opt.get().id()) && n.name().equalsIgnoreCase(clean));
        if (taken) { src.sendFailure(Component.literal("A nation named '" + clean + "' already exists")); return 0; }

        // Read before rename, because name() returns the new value afterwards and the reply needs
        // both names.
        String oldName = opt.get().name();
        // rename receives the registry and is not followed by an add call as the other setters
        // are.
        List<DomainEvent> events = opt.get().rename(ws.nations(), clean);
        ws.bus().publishAll(events);
        src.sendSuccess(() -> Component.literal("[ADMIN] Renamed '" + oldName + "' to '" + clean + "'"), true);
        return 1;
    }

    /**
     * {@code /wn admin nation setleader NATION PLAYER} — transfer leadership to a current
     * member. An {@link IllegalStateException} from {@link Nation#transferLeadership} is
     * surfaced as a failure.
     *
     * <p>Resolves the target via the online list when they are connected and a member,
     * otherwise by matching their cached name in the {@link PlayerNameCache} against the
     * nation's membership — so an admin can promote an offline member by name.
     */
    private int nationSetLeader(CommandSourceStack src, String nationName, String playerName) {
        // Looks up the nation, resolves the target member, then transfers leadership. Each stage
        // can end the command with a failure.
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, nationName);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + nationName)); return 0; }
        Nation nation = opt.get();

        // Prefer the live player; otherwise match a member by cached name.
        ServerPlayer online = src.getServer().getPlayerList().getPlayerByName(playerName);
        // Stays null until one of the two lookups below finds a member, and null is what triggers
        // the "not a member" reply.
        UUID targetId = null;
        // An online player with the given name counts only if they belong to this nation.
        // Otherwise the code falls through to the cache scan rather than failing.
        if (online != null && nation.hasMember(online.getUUID())) {
            targetId = online.getUUID();
        } else {
            // Only this nation's members are scanned. The first member whose cached name matches
            // case-insensitively wins.
            for (NationMember m : nation.members()) {
                Optional<String> cached = ws.playerNames().get(m.playerId());
                // A member with no cached name yields an empty Optional, which maps to false and
                // is skipped.
                if (cached.map(n -> n.equalsIgnoreCase(playerName)).orElse(false)) {
                    targetId = m.playerId();
                    break;
                }
            }
        }
        // Reached when neither the online player nor any cached member name matched.
        if (targetId == null) {
            src.sendFailure(Component.literal(playerName + " is not a member of " + nationName));
            return 0;
        }

        try {
            // transferLeadership can throw IllegalStateException. Its message becomes the failure
            // text, and the nation is neither stored nor published for.
            List<DomainEvent> events = nation.transferLeadership(ws.nations(), targetId);
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal(
                    "[ADMIN] " + playerName + " is now the leader of " + nationName), true);
        } catch (IllegalStateException e) {
            src.sendFailure(Component.literal(e.getMessage()));
        }
        // Returns 1 on both the success path and the caught-exception path.
        return 1;
    }

    /**
     * Force-adds a player to a nation. Unlike setleader, there is no fallback to the name cache,
     * so the player must be online.
     */
    private int nationAddMember(CommandSourceStack src, String nationName, String playerName) {
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, nationName);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + nationName)); return 0; }

        // The target is looked up only in the live player list, so an offline name fails with
        // "Player not online".
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(playerName);
        if (target == null) { src.sendFailure(Component.literal("Player not online: " + playerName)); return 0; }

        try {
            // addMember throws IllegalStateException when the nation refuses the player, and that
            // message is relayed. Nothing is stored or cleared in that case.
            List<DomainEvent> events = opt.get().addMember(ws.nations(), target.getUUID());
            ws.nations().add(opt.get());
            // Admin override — clear any pending invite and join request for this player.
            ws.clearPendingJoins(target.getUUID());
            // Events are published only after the nation is stored and the player's pending invite
            // and join request are cleared, so listeners observe the final state.
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("[ADMIN] Added " + playerName + " to " + nationName), true);
        } catch (IllegalStateException e) {
            src.sendFailure(Component.literal(e.getMessage()));
        }
        return 1;
    }

    /**
     * Removes an online player from a nation. It uses the same online-only lookup as addmember.
     */
    private int nationRemoveMember(CommandSourceStack src, String nationName, String playerName) {
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, nationName);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + nationName)); return 0; }

        // Only connected players can be targeted here; there is no lookup in the name cache.
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(playerName);
        if (target == null) { src.sendFailure(Component.literal("Player not online: " + playerName)); return 0; }

        try {
            // removeMember receives the registry, and any IllegalStateException it raises is shown
            // as the failure message.
            List<DomainEvent> events = opt.get().removeMember(ws.nations(), target.getUUID());
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("[ADMIN] Removed " + playerName + " from " + nationName), true);
        } catch (IllegalStateException e) {
            src.sendFailure(Component.literal(e.getMessage()));
        }
        return 1;
    }

    /**
     * Claims the chunk the calling player stands in for the named nation. The nation is resolved
     * before the caller's position is read.
     */
    private int adminClaim(CommandSourceStack src, String nationName) {
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, nationName);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + nationName)); return 0; }

        try {
            // getPlayerOrException throws CommandSyntaxException when the source is not a player,
            // such as the console. The broad catch turns that into a failure message.
            ServerPlayer player = src.getPlayerOrException();
            // The level's dimension key as text, for example "minecraft:overworld". This is the
            // same format dimensionId produces for the "at" variants.
            String dim = player.serverLevel().dimension().location().toString();
            // The key uses chunk coordinates, so the claim covers the whole 16 by 16 block column
            // the player is in.
            ClaimKey key = ClaimKey.of(dim, player.chunkPosition().x, player.chunkPosition().z);
            // Any exception the ledger throws on a refused claim lands in the catch, and its
            // message becomes the failure text.
            ws.bus().publishAll(ws.claims().claim(key, opt.get().id()));
            src.sendSuccess(() -> Component.literal("[ADMIN] Chunk claimed for " + nationName), true);
        } catch (Exception e) {
            src.sendFailure(Component.literal(e.getMessage()));
        }
        // Returns 1 even when the catch ran.
        return 1;
    }

    /**
     * Releases the chunk under the calling player whatever nation owns it. It needs no nation
     * argument because the owner is read from the ledger.
     */
    private int adminUnclaim(CommandSourceStack src) {
        WnWorldState ws = stateSupplier.get();
        try {
            ServerPlayer player = src.getPlayerOrException();
            String dim = player.serverLevel().dimension().location().toString();
            ClaimKey key = ClaimKey.of(dim, player.chunkPosition().x, player.chunkPosition().z);
            // The owner is read first because unclaim takes the owning nation's id. An unclaimed
            // chunk ends the command with result 0.
            Optional<NationId> owner = ws.claims().owner(key);
            if (owner.isEmpty()) { src.sendFailure(Component.literal("Chunk is not claimed.")); return 0; }
            // Unclaiming passes the id just read, so an admin can release another nation's chunk
            // without naming it.
            ws.bus().publishAll(ws.claims().unclaim(key, owner.get()));
            src.sendSuccess(() -> Component.literal("[ADMIN] Chunk unclaimed."), true);
        } catch (Exception e) {
            src.sendFailure(Component.literal(e.getMessage()));
        }
        return 1;
    }

    /** The location id of a level, e.g. one resolved from a {@link DimensionArgument}. */
    private static String dimensionId(ServerLevel level) {
        // ResourceLocation text of the level's key, giving the same string form as the
        // player-position claim commands.
        return level.dimension().location().toString();
    }

    /**
     * {@code /wn admin claim at <dim> <cx> <cz> NATION} — claim a specific chunk for a
     * nation, working from any position. Any failure from the claim ledger is reported
     * as a failure message.
     */
    private int adminClaimAt(CommandSourceStack src, String dim, int cx, int cz, String nationName) {
        // Claims a chunk given by dimension and chunk coordinates, not block coordinates. Unlike
        // adminClaim, it returns 0 when the ledger throws.
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, nationName);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + nationName)); return 0; }

        try {
            // The dimension string comes from dimensionId, so keys match those built from a
            // player's position.
            ClaimKey key = ClaimKey.of(dim, cx, cz);
            // Same ledger call as adminClaim; only the source of the key differs.
            ws.bus().publishAll(ws.claims().claim(key, opt.get().id()));
            src.sendSuccess(() -> Component.literal(
                    "[ADMIN] Chunk (" + cx + ", " + cz + ") in " + dim + " claimed for " + nationName), true);
            return 1;
        } catch (Exception e) {
            src.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /**
     * {@code /wn admin unclaim at <dim> <cx> <cz>} — release a specific chunk regardless of
     * owner nation. Reports a failure if the chunk is unclaimed.
     */
    private int adminUnclaimAt(CommandSourceStack src, String dim, int cx, int cz) {
        // The key is built and the owner checked outside the try. Only the unclaim itself can
        // reach the catch.
        WnWorldState ws = stateSupplier.get();
        ClaimKey key = ClaimKey.of(dim, cx, cz);
        // An absent owner means the chunk is unclaimed, which is reported as a failure.
        Optional<NationId> owner = ws.claims().owner(key);
        if (owner.isEmpty()) { src.sendFailure(Component.literal("Chunk is not claimed.")); return 0; }

        try {
            // Released on behalf of whichever nation owns it, using the id just read.
            ws.bus().publishAll(ws.claims().unclaim(key, owner.get()));
            src.sendSuccess(() -> Component.literal(
                    "[ADMIN] Chunk (" + cx + ", " + cz + ") in " + dim + " unclaimed."), true);
            return 1;
        } catch (Exception e) {
            src.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    // --- War moderation ------------------------------------------------------

    private int warList(CommandSourceStack src) {
        // Lists pending declarations and then active wars. The result is the combined number of
        // both.
        WnWorldState ws = stateSupplier.get();
        // Both lists are read once up front, so the counts in the headers match the rows printed
        // below them.
        List<WarSession> pending = ws.wars().allPending();
        List<WarSession> active  = ws.wars().allActive();
        if (pending.isEmpty() && active.isEmpty()) {
            src.sendSuccess(() -> Component.literal("No active or pending wars."), false);
            // Nothing to list gives result 0, with an ordinary success message.
            return 0;
        }
        StringBuilder sb = new StringBuilder();
        if (!pending.isEmpty()) {
            // Pending declarations come first because they are the ones waiting for an operator
            // decision.
            sb.append("Pending approval (").append(pending.size()).append(")");
            // Without the Discord addon, make it explicit that this list is the only place
            // a pending request is seen.
            if (!WnIntegrations.discordBridgeActive()) {
                // WnIntegrations reports whether the addon bridge is active; the note is added
                // only when it is not.
                sb.append(" [Discord addon is not enabled in config; this list is the only review channel]");
            }
            sb.append(":");
            for (WarSession w : pending) {
                // Names are resolved by id. "?" is shown when the registry has no nation with that
                // id.
                String att = ws.nations().findById(w.attacker()).map(Nation::name).orElse("?");
                String def = ws.nations().findById(w.defender()).map(Nation::name).orElse("?");
                // Each row ends with the approve command filled in with the attacker's name, which
                // warApprove resolves through findNation.
                sb.append("\n  ").append(att).append(" vs ").append(def)
                        .append(" [").append(w.model()).append("]")
                        .append(" - /wn admin war approve ").append(att);
            }
        }
        if (!active.isEmpty()) {
            // A newline separates the two sections only when the pending section wrote something.
            if (sb.length() > 0) sb.append('\n');
            sb.append("Active wars (").append(active.size()).append("):");
            for (WarSession w : active) {
                String att = ws.nations().findById(w.attacker()).map(Nation::name).orElse("?");
                String def = ws.nations().findById(w.defender()).map(Nation::name).orElse("?");
                // Active rows add the war's phase and the score, attacker first, for example
                // "12-4".
                sb.append("\n  ").append(att).append(" vs ").append(def)
                        .append(" [").append(w.model()).append(", ").append(w.phase()).append("]")
                        .append(" | score: ").append(w.score().attackerScore()).append("-").append(w.score().defenderScore());
            }
        }
        String msg = sb.toString();
        src.sendSuccess(() -> Component.literal(msg), false);
        // Combined count, so one pending and two active wars give 3.
        return pending.size() + active.size();
    }

    /**
     * Ends every active war involving the nation, whether it is the attacker or the defender, with
     * ADMIN_ENDED. Returns how many were ended.
     */
    private int warEnd(CommandSourceStack src, String nationName) {
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, nationName);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + nationName)); return 0; }

        NationId id = opt.get().id();
        // Only active wars are selected; pending declarations involving the nation are left in
        // place.
        List<WarSession> wars = ws.wars().allActive().stream()
                .filter(w -> w.involves(id)).toList();
        if (wars.isEmpty()) {
            src.sendSuccess(() -> Component.literal("No active wars for that nation."), false);
            return 0;
        }
        // Each war's end events are published before it is removed, the same order disbandNation
        // uses.
        wars.forEach(w -> {
            ws.bus().publishAll(w.end(WarEndReason.ADMIN_ENDED));
            ws.wars().remove(w.id());
        });
        src.sendSuccess(() -> Component.literal("[ADMIN] Ended " + wars.size() + " war(s) for " + nationName), true);
        // The number of wars ended becomes the command result.
        return wars.size();
    }

    /**
     * Approves a founder-submitted nation creation request by creating the nation for the
     * founder and clearing the pending entry. Validates that the founder still has a pending
     * request, isn't already in a nation, and that the queued name isn't taken now.
     */
    private int nationApprove(CommandSourceStack src, String playerName) {
        // Runs the approval checks in order and creates the nation only if all of them pass.
        WnWorldState ws = stateSupplier.get();
        // A null state ends the command quietly with 0.
        if (ws == null) return 0;

        // resolvePlayerId has already sent the failure message when it returns null, so this just
        // stops.
        UUID founderId = resolvePlayerId(src, playerName);
        if (founderId == null) return 0;

        // Requests are keyed by founder UUID, so at most one lookup result applies per player.
        PendingNationStore.Entry entry =
                ws.pendingNations().forFounder(founderId).orElse(null);
        if (entry == null) {
            src.sendFailure(Component.literal("No pending nation creation request from " + playerName + "."));
            return 0;
        }
        // A founder who has joined a nation since submitting has their request dropped rather than
        // left waiting.
        if (ws.nations().findByPlayer(founderId).isPresent()) {
            ws.pendingNations().remove(founderId);
            src.sendFailure(Component.literal(playerName + " already belongs to a nation; request discarded."));
            return 0;
        }
        // Checked against every nation case-insensitively. No self-exclusion is needed because the
        // founder has no nation at this point.
        boolean nameTaken = ws.nations().all().stream()
                .anyMatch(n -> n.name().equalsIgnoreCase(entry.name()));
        // A name taken since submission also discards the request, so it cannot be approved later
        // under a clashing name.
        if (nameTaken) {
            ws.pendingNations().remove(founderId);
            src.sendFailure(Component.literal("The name '" + entry.name() + "' is now taken; request discarded."));
            return 0;
        }

        try {
            // The id is minted from the founder and the name before the nation exists, then passed
            // to create.
            NationId newId = ws.nations().mintNationId(founderId, entry.name());
            List<DomainEvent> events = Nation.create(ws.nations(), newId, entry.name(), founderId);
            // The pending entry is cleared only after create has returned. The
            // IllegalStateException path below clears it as well, so a failed request does not
            // stay queued.
            ws.pendingNations().remove(founderId);
            ws.bus().publishAll(events);
            // CreationApproved is published after the creation events, so listeners see the nation
            // exist before they hear it was approved.
            ws.bus().publish(new NationEvents.CreationApproved(
                    founderId, newId, entry.name()));
            src.sendSuccess(() -> Component.literal("[ADMIN] Nation '" + entry.name() + "' approved and created."), true);
        } catch (IllegalStateException e) {
            ws.pendingNations().remove(founderId);
            src.sendFailure(Component.literal("Creation failed: " + e.getMessage()));
        }
        // Returns 1 after a successful creation and also after a caught creation failure.
        return 1;
    }

    /**
     * Denies a founder's pending nation creation request: clears the entry and publishes
     * the denial.
     */
    private int nationDeny(CommandSourceStack src, String playerName) {
        // Uses the same state and player resolution guards as approval. Denial only checks that a
        // request exists.
        WnWorldState ws = stateSupplier.get();
        if (ws == null) return 0;

        UUID founderId = resolvePlayerId(src, playerName);
        if (founderId == null) return 0;

        PendingNationStore.Entry entry =
                ws.pendingNations().forFounder(founderId).orElse(null);
        if (entry == null) {
            src.sendFailure(Component.literal("No pending nation creation request from " + playerName + "."));
            return 0;
        }
        // The entry is read above before removal, because its name is needed for the event and the
        // reply.
        ws.pendingNations().remove(founderId);
        // CreationDenied carries the founder and the requested name, so listeners can tell the
        // founder which request was refused.
        ws.bus().publish(new NationEvents.CreationDenied(
                founderId, entry.name()));
        src.sendSuccess(() -> Component.literal(
                "[ADMIN] Nation creation request '" + entry.name() + "' from " + playerName + " denied."), true);
        return 1;
    }

    /** Lists every pending nation creation request, with the command to approve each. */
    private int nationPendingList(CommandSourceStack src) {
        // Lists all queued creation requests and returns their count, or 0 when none are queued.
        WnWorldState ws = stateSupplier.get();
        Collection<PendingNationStore.Entry> pending = ws.pendingNations().all();
        if (pending.isEmpty()) {
            src.sendSuccess(() -> Component.literal("No pending nation creation requests."), false);
            return 0;
        }
        StringBuilder sb = new StringBuilder("Pending nation creation requests (" + pending.size() + "):");
        // The founder is shown by cached name, or by UUID string when no name is cached.
        // resolvePlayerId also matches pending founders' UUID strings, so the printed approve
        // command works in both cases.
        pending.forEach(e -> sb.append("\n  ")
                .append(e.name())
                .append(" - /wn admin nation approve " + ws.playerNames().get(e.founder()).orElse(e.founder().toString())));
        // Without the Discord addon, make it explicit that this list is the only place a
        // request is seen.
        if (!WnIntegrations.discordBridgeActive()) {
            // Appended after the list so the note follows the entries.
            sb.append("\n(Discord addon is not enabled in config; this list is the only review channel.)");
        }
        src.sendSuccess(() -> Component.literal(sb.toString()), false);
        // The number of pending requests is the command result.
        return pending.size();
    }

    /**
     * Approves a pending banner submission for the given nation: applies it as the nation's
     * {@link Nation#customBanner()} and clears the pending entry.
     */
    private int bannerApprove(CommandSourceStack src, String nationName) {
        // Applies the queued banner design to the nation. Nothing changes unless a submission is
        // waiting.
        WnWorldState ws = stateSupplier.get();
        if (ws == null) return 0;

        // Unlike most handlers here, this matches the stored name directly with a case-insensitive
        // comparison and takes the first hit, rather than calling findNation.
        Nation nation = ws.nations().all().stream()
                .filter(n -> n.name().equalsIgnoreCase(nationName))
                .findFirst().orElse(null);
        if (nation == null) {
            src.sendFailure(Component.literal("Nation not found: " + nationName));
            return 0;
        }
        // Pending banners are keyed by the raw UUID inside NationId, so the id is unwrapped here.
        UUID nationId = nation.id().value();
        // Existence is checked with hasPending before the entry is fetched.
        if (!ws.pendingBanners().hasPending(nationId)) {
            src.sendFailure(Component.literal("No pending banner submission for " + nationName + "."));
            return 0;
        }

        // get() follows the hasPending check above, which is what lets it assume a value is
        // present.
        PendingBannerStore.Entry entry = ws.pendingBanners().forNation(nationId).get();
        // The submitted pixels become the nation's custom banner; the nation is stored before the
        // pending entry is removed.
        List<DomainEvent> events = nation.setCustomBanner(entry.pixels());
        ws.nations().add(nation);
        ws.pendingBanners().remove(nationId);
        ws.bus().publishAll(events);
        // BannerApproved names the submitter from the entry, so listeners can notify the player
        // who sent the design.
        ws.bus().publish(new NationEvents.BannerApproved(NationId.of(nationId), entry.submitter()));

        src.sendSuccess(() -> Component.literal("[ADMIN] Banner for '" + nationName + "' approved and applied."), true);
        return 1;
    }

    /**
     * Denies a pending banner submission for the given nation.
     * Clears the pending entry without applying the submitted design.
     */
    private int bannerDeny(CommandSourceStack src, String nationName) {
        // Uses the same direct name match as bannerApprove, then discards the pending design
        // without applying it.
        WnWorldState ws = stateSupplier.get();
        if (ws == null) return 0;

        Nation nation = ws.nations().all().stream()
                .filter(n -> n.name().equalsIgnoreCase(nationName))
                .findFirst().orElse(null);
        if (nation == null) {
            src.sendFailure(Component.literal("Nation not found: " + nationName));
            return 0;
        }
        UUID nationId = nation.id().value();
        // The entry is read before remove because remove clears it, and the submitter is needed
        // for the denial event.
        PendingBannerStore.Entry pendingEntry = ws.pendingBanners().forNation(nationId).orElse(null);
        // remove reports whether anything was queued; false ends the command with a "no pending
        // submission" failure.
        if (!ws.pendingBanners().remove(nationId)) {
            src.sendFailure(Component.literal("No pending banner submission for " + nationName + "."));
            return 0;
        }
        // The submitter from the entry read above is included in BannerDenied.
        ws.bus().publish(new NationEvents.BannerDenied(NationId.of(nationId), pendingEntry.submitter()));

        src.sendSuccess(() -> Component.literal("[ADMIN] Banner submission for '" + nationName + "' denied."), true);
        return 1;
    }

    /**
     * Resolves a player name to a UUID. Tries online players first, then falls back
     * to a name-cache scan (works for offline players who have joined before).
     * Fails the command source and returns null when nothing matches.
     */
    private UUID resolvePlayerId(CommandSourceStack src, String playerName) {
        // Three lookups run in order: online players, then cached player names, then the UUID
        // strings of pending founders. The first match returns.
        ServerPlayer online = src.getServer().getPlayerList().getPlayerByName(playerName);
        // An online player wins immediately, so the cache is not consulted for connected players.
        if (online != null) return online.getUUID();

        // Fall back to name-cache scan for offline players.
        WnWorldState ws = stateSupplier.get();
        if (ws != null) {
            // Cached names are matched case-insensitively. If two UUIDs share a cached name,
            // whichever entry the map yields first is returned.
            for (Map.Entry<UUID, PlayerNameCache.Entry> e : ws.playerNames().entries().entrySet()) {
                if (e.getValue().name().equalsIgnoreCase(playerName)) return e.getKey();
            }
            // The pending nation list prints a founder's UUID when no name is cached for them.
            for (PendingNationStore.Entry e : ws.pendingNations().all()) {
                // This lets an operator paste the UUID printed by the pending list for a founder
                // with no cached name.
                if (e.founder().toString().equalsIgnoreCase(playerName)) return e.founder();
            }
        }
        // The failure is sent here, so callers only need to check for null.
        src.sendFailure(Component.literal("Unknown player: " + playerName + " (must be online or have previously joined)."));
        return null;
    }

    /**
     * Approves every pending war whose attacker is the named nation. The name comes from a greedy
     * argument, so it may contain spaces.
     */
    private int warApprove(CommandSourceStack src, String attackerName) {
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, attackerName);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + attackerName)); return 0; }
        // All matching sessions are approved together. An attacker with two pending declarations
        // has both approved by one command.
        List<WarSession> pending = ws.wars().allPending().stream()
                .filter(w -> w.attacker().equals(opt.get().id())).toList();
        if (pending.isEmpty()) {
            src.sendFailure(Component.literal("No pending war where " + attackerName + " is the attacker."));
            return 0;
        }
        // approve returns events that are published. The session stays registered, unlike with
        // deny.
        pending.forEach(w -> ws.bus().publishAll(w.approve()));
        src.sendSuccess(() -> Component.literal("[ADMIN] War declaration by " + attackerName + " approved."), true);
        return 1;
    }

    /**
     * Rejects every pending declaration by the named attacker.
     */
    private int warDeny(CommandSourceStack src, String attackerName) {
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, attackerName);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + attackerName)); return 0; }
        List<WarSession> pending = ws.wars().allPending().stream()
                .filter(w -> w.attacker().equals(opt.get().id())).toList();
        if (pending.isEmpty()) {
            src.sendFailure(Component.literal("No pending war where " + attackerName + " is the attacker."));
            return 0;
        }
        // Each session's deny events are published and the session is then removed from the war
        // registry.
        pending.forEach(w -> { ws.bus().publishAll(w.deny()); ws.wars().remove(w.id()); });
        src.sendSuccess(() -> Component.literal("[ADMIN] War declaration by " + attackerName + " denied."), true);
        return 1;
    }

    /**
     * Sets the attacker's score to an absolute value in every active war the named nation started.
     */
    private int warSetScore(CommandSourceStack src, String attackerName, int score) {
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, attackerName);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + attackerName)); return 0; }
        NationId id = opt.get().id();
        // Only wars where this nation is the attacker qualify; wars where it defends are
        // untouched.
        List<WarSession> wars = ws.wars().allActive().stream()
                .filter(w -> w.attacker().equals(id)).toList();
        if (wars.isEmpty()) {
            // No match is reported through sendSuccess without relay, with result 0.
            src.sendSuccess(() -> Component.literal("No wars where " + attackerName + " is attacker."), false);
            return 0;
        }
        // The target is reached by awarding the difference from the current score. A current 7 and
        // a target 3 award -4, while a current 2 and a target 10 award 8. Each war gets its own
        // difference.
        wars.forEach(w -> ws.bus().publishAll(w.awardScore(id, score - w.score().attackerScore(), ws.config())));
        src.sendSuccess(() -> Component.literal("[ADMIN] Attacker score for " + attackerName + " set to " + score), true);
        return 1;
    }

    /**
     * {@code /wn admin war forcewin <nation>} — force-awards every active war involving
     * {@code nation} as a win for it, ending each with the matching WIN reason. Pending
     * wars are not affected.
     */
    private int warForceWin(CommandSourceStack src, String nationName) {
        // Ends every active war involving the nation as a win for it. Returns the number of wars
        // ended.
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, nationName);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + nationName)); return 0; }

        NationId id = opt.get().id();
        // Both sides count, because the end reason below is chosen per war.
        List<WarSession> wars = ws.wars().allActive().stream().filter(w -> w.involves(id)).toList();
        if (wars.isEmpty()) {
            src.sendSuccess(() -> Component.literal("No active wars involving " + nationName + "."), false);
            return 0;
        }
        wars.forEach(w -> {
            // If the nation attacked, the war ends ATTACKER_WON. Otherwise it must be the
            // defender, because involves(id) held, so the war ends DEFENDER_WON.
            WarEndReason reason = w.attacker().equals(id) ? WarEndReason.ATTACKER_WON : WarEndReason.DEFENDER_WON;
            // Same end-then-remove order as warEnd, with the win reason in place of ADMIN_ENDED.
            ws.bus().publishAll(w.end(reason));
            ws.wars().remove(w.id());
        });
        src.sendSuccess(() -> Component.literal(
                "[ADMIN] Forced a win for " + nationName + " in " + wars.size() + " war(s)."), true);
        return wars.size();
    }

    // --- Content: MOTD / description / tag / join policy ---------------------

    /** {@code /wn admin nation setmotd NATION TEXT}. */
    private int nationSetMotd(CommandSourceStack src, String name, String text) {
        // The text arrives from a greedy argument, so it can contain spaces.
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + name)); return 0; }
        // Passed to setMotd as given, with no check here; the nation is stored back and its events
        // are published.
        List<DomainEvent> events = opt.get().setMotd(text);
        ws.nations().add(opt.get());
        ws.bus().publishAll(events);
        src.sendSuccess(() -> Component.literal("[ADMIN] MOTD for " + name + " updated."), true);
        return 1;
    }

    /** {@code /wn admin nation setdescription NATION TEXT}. */
    private int nationSetDescription(CommandSourceStack src, String name, String text) {
        // Also takes the rest of the input. Only the nation name is checked before the description
        // is replaced.
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + name)); return 0; }
        // Same mutate, store, publish order as the other setters.
        List<DomainEvent> events = opt.get().setDescription(text);
        ws.nations().add(opt.get());
        ws.bus().publishAll(events);
        src.sendSuccess(() -> Component.literal("[ADMIN] Description for " + name + " updated."), true);
        return 1;
    }

    /** {@code /wn admin nation settag NATION TAG} — the {@code [TAG]} label. */
    private int nationSetTag(CommandSourceStack src, String name, String rawTag) {
        // Validates the raw tag, then stores its normalised form.
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + name)); return 0; }
        // NationTags.validate returns an error message or null, so an invalid tag fails before any
        // change.
        String err = NationTags.validate(rawTag);
        if (err != null) { src.sendFailure(Component.literal(err)); return 0; }
        // The stored tag is the normalised form, which may differ from the typed text. The reply
        // shows the stored form.
        String tag = NationTags.normalise(rawTag);
        List<DomainEvent> events = opt.get().setTag(tag);
        ws.nations().add(opt.get());
        ws.bus().publishAll(events);
        src.sendSuccess(() -> Component.literal("[ADMIN] Tag for " + name + " set to [" + tag + "]"), true);
        return 1;
    }

    /** {@code /wn admin nation cleartag NATION} — removes the tag (passing "" clears it). */
    private int nationClearTag(CommandSourceStack src, String name) {
        // There is no separate clear operation; the empty string passed to setTag below clears the
        // tag.
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + name)); return 0; }
        // The empty tag goes through the same setter, store and publish steps as settag.
        List<DomainEvent> events = opt.get().setTag("");
        ws.nations().add(opt.get());
        ws.bus().publishAll(events);
        src.sendSuccess(() -> Component.literal("[ADMIN] Tag for " + name + " cleared."), true);
        return 1;
    }

    /** {@code /wn admin nation setjoinpolicy NATION POLICY} — open / application / invite_only. */
    private int nationSetJoinPolicy(CommandSourceStack src, String name, String policyName) {
        // Parses the policy before touching the nation, so an unknown value leaves it unchanged.
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + name)); return 0; }
        // NationJoinPolicy.parse returns null for names it does not accept.
        NationJoinPolicy policy = NationJoinPolicy.parse(policyName);
        if (policy == null) {
            src.sendFailure(Component.literal("Unknown join policy: " + policyName
                    + " (use open/application/invite_only)"));
            return 0;
        }
        List<DomainEvent> events = opt.get().setJoinPolicy(policy);
        ws.nations().add(opt.get());
        ws.bus().publishAll(events);
        // The reply prints the enum constant name in lower case, matching the spelling used in the
        // hint.
        src.sendSuccess(() -> Component.literal("[ADMIN] Join policy for " + name + " set to "
                + policy.name().toLowerCase()), true);
        return 1;
    }

    /**
     * Resets a nation's custom banner back to the template by clearing the stored
     * {@link Nation#customBanner() pixels} with {@code setCustomBanner(null)}.
     * Fails when the nation has no custom banner.
     */
    private int bannerClear(CommandSourceStack src, String name) {
        // Fails when there is nothing to clear. Otherwise it clears the custom banner through the
        // same setter that approval uses.
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + name)); return 0; }
        Nation nation = opt.get();
        // A null customBanner means the nation already uses the template.
        if (nation.customBanner() == null) {
            src.sendFailure(Component.literal(name + " has no custom banner to clear."));
            return 0;
        }
        // Passing null to setCustomBanner is what restores the template; the nation is then stored
        // and its events are published.
        List<DomainEvent> events = nation.setCustomBanner(null);
        ws.nations().add(nation);
        ws.bus().publishAll(events);
        src.sendSuccess(() -> Component.literal("[ADMIN] Banner for '" + name + "' reset to the template."), true);
        return 1;
    }

    /**
     * Lists every chunk the nation owns as "dimension (x, z)" in chunk coordinates. Returns the
     * claim count.
     */
    private int claimList(CommandSourceStack src, String name) {
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + name)); return 0; }

        // The order of the printed rows is whatever order the returned set iterates in.
        Set<ClaimKey> claims = ws.claims().claimsFor(opt.get().id());
        if (claims.isEmpty()) {
            src.sendSuccess(() -> Component.literal(name + " has no claims."), false);
            return 0;
        }
        StringBuilder sb = new StringBuilder("Claims for " + name + " (" + claims.size() + "):");
        claims.forEach(k -> sb.append("\n  ").append(k.dimension())
                .append(" (").append(k.chunkX()).append(", ").append(k.chunkZ()).append(")"));
        String msg = sb.toString();
        src.sendSuccess(() -> Component.literal(msg), false);
        // The number of claims is the command result, or 0 when the nation has none.
        return claims.size();
    }

    /**
     * Releases every chunk the nation owns. Returns how many were released.
     */
    private int claimClearAll(CommandSourceStack src, String name) {
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + name)); return 0; }

        NationId id = opt.get().id();
        // The count is read before unclaimAll, because after it the ledger would report 0 for this
        // nation.
        int count = ws.claims().claimCountFor(id);
        if (count == 0) {
            src.sendSuccess(() -> Component.literal(name + " has no claims to clear."), false);
            return 0;
        }
        // Same bulk release that disbandNation uses, with its events published.
        ws.bus().publishAll(ws.claims().unclaimAll(id));
        src.sendSuccess(() -> Component.literal("[ADMIN] Cleared " + count + " claim(s) for " + name + "."), true);
        return count;
    }

    /**
     * Resets each relation involving the nation to neutral. Returns how many relations were reset.
     */
    private int diplomacyClear(CommandSourceStack src, String name) {
        WnWorldState ws = stateSupplier.get();
        Optional<Nation> opt = WnCommandUtil.findNation(ws, name);
        if (opt.isEmpty()) { src.sendFailure(Component.literal("Nation not found: " + name)); return 0; }

        NationId id = opt.get().id();
        // Snapshot keys first — resetToNeutral mutates the diplomacy aggregate.
        List<RelationKey> toReset = ws.diplomacy().snapshot().keySet().stream()
                .filter(k -> k.involves(id)).toList();
        // No relations gives result 0 with an ordinary success message.
        if (toReset.isEmpty()) {
            src.sendSuccess(() -> Component.literal(name + " has no relations to clear."), false);
            return 0;
        }
        toReset.forEach(k -> {
            // A RelationKey holds the pair's two UUIDs as low and high. The other nation is
            // whichever one is not this nation's id; for example, with low A and high B, clearing
            // A resets it against B.
            NationId other = NationId.of(k.low().equals(id.value()) ? k.high() : k.low());
            // Each pair is reset individually, and its events are published.
            ws.bus().publishAll(ws.diplomacy().resetToNeutral(id, other));
        });
        src.sendSuccess(() -> Component.literal(
                "[ADMIN] Cleared " + toReset.size() + " relation(s) for " + name + "."), true);
        return toReset.size();
    }

    /**
     * {@code /wn admin player info NAME} — surfaces a player's nation membership, online
     * status, and last-seen time. Falls back to the {@link PlayerNameCache} for offline
     * players who have joined before.
     */
    private int playerInfo(CommandSourceStack src, String playerName) {
        // Resolves the player the same way the approval commands do, then reports nation, online
        // state and last-seen time.
        WnWorldState ws = stateSupplier.get();
        UUID playerId = resolvePlayerId(src, playerName);
        if (playerId == null) return 0;

        // Membership is looked up by UUID, so it works for offline players resolved from the name
        // cache.
        Optional<Nation> nation = ws.nations().findByPlayer(playerId);
        // Online state is checked by UUID, not by the typed name.
        boolean online = src.getServer().getPlayerList().getPlayer(playerId) != null;
        // 0 stands in when the cache has no entry, and the check below skips the "last seen" text
        // in that case.
        long lastSeen = ws.playerNames().entry(playerId).map(PlayerNameCache.Entry::lastSeen).orElse(0L);

        StringBuilder sb = new StringBuilder("=== [ADMIN] " + playerName + " ===");
        sb.append("\nUUID: ").append(playerId);
        sb.append("\nOnline: ").append(online);
        // The last-seen time is shown only for offline players with a recorded time. Elapsed
        // milliseconds go to formatAgo.
        if (!online && lastSeen > 0L) {
            sb.append(" (last seen ").append(WnCommandUtil.formatAgo(System.currentTimeMillis() - lastSeen)).append(")");
        }
        if (nation.isPresent()) {
            Nation n = nation.get();
            // "(leader)" is added when the player's UUID equals the nation's leader.
            sb.append("\nNation: ").append(n.name()).append(n.leader().equals(playerId) ? " (leader)" : "");
        } else {
            sb.append("\nNation: none");
        }

        String msg = sb.toString();
        src.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    /**
     * Gathers server-wide counts from each store and prints them in one message. Always returns 1.
     */
    private int stats(CommandSourceStack src) {
        WnWorldState ws = stateSupplier.get();
        int nations = ws.nations().all().size();
        // Sums memberCount across nations, which gives the total number of memberships.
        int members = ws.nations().all().stream().mapToInt(Nation::memberCount).sum();
        int activeWars = ws.wars().allActive().size();
        int pendingWars = ws.wars().allPending().size();
        // The ledger's own total is used, rather than a sum of per-nation counts.
        int totalClaims = ws.claims().totalClaims();
        int pendingNations = ws.pendingNations().all().size();

        // Queued banner designs, alongside the pending creation requests counted above.
        int pendingBanners = ws.pendingBanners().all().size();

        src.sendSuccess(() -> Component.literal(
                "=== [ADMIN] Warring Nations stats ===\n" +
                "Nations: " + nations + " (" + members + " total members)\n" +
                "Wars: " + activeWars + " active, " + pendingWars + " pending approval\n" +
                "Claims: " + totalClaims + "\n" +
                "Pending nation creation requests: " + pendingNations + "\n" +
                "Pending banner submissions: " + pendingBanners
        ), false);
        return 1;
    }
}
