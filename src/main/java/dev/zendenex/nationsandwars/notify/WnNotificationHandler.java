/*
 * Turns domain events from wars, captures, diplomacy, nation membership, join requests and invites
 * into chat lines with a fixed prefix, and delivers them either to the online members of one or
 * both nations or to a single online player. Call subscribe once to register a listener for each
 * event type. Each listener builds its text when the event arrives, resolving nation and player
 * names through the world state at that moment. Server and world state are fetched from suppliers
 * on every send, and if either is missing the message is silently dropped.
 */
package dev.zendenex.nationsandwars.notify;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.api.DomainEventBus;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyEvents;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.InviteEvents;
import dev.zendenex.nationsandwars.nation.JoinRequestEvents;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationEvents;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationMember;
import dev.zendenex.nationsandwars.war.CaptureEvents;
import dev.zendenex.nationsandwars.war.WarEvents;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class WnNotificationHandler {

    /**
     * Prepended by both toPlayer and toNation, so every message this handler sends starts with it.
     */
    private static final String PREFIX = "[Nations] ";

    /**
     * Read lazily on each delivery rather than captured once, so the handler can be built before a
     * server exists; a null result makes sends no-ops.
     */
    private final Supplier<MinecraftServer> server;
    private final Supplier<WnWorldState> worldState;

    public WnNotificationHandler(Supplier<MinecraftServer> server,
                                  Supplier<WnWorldState> worldState) {
        this.server = server;
        this.worldState = worldState;
    }

    /**
     * Names are looked up when the event is handled, so a nation that no longer exists prints as
     * "Unknown".
     */
    public void subscribe(DomainEventBus bus) {
        bus.subscribe(WarEvents.PendingApproval.class, e ->
                toBothNations(e.attacker(), e.defender(),
                        nameOf(e.attacker()) + " has declared war on " + nameOf(e.defender()) + ", awaiting staff approval."));

        bus.subscribe(WarEvents.ApprovalDenied.class, e ->
                toBothNations(e.attacker(), e.defender(),
                        "War declaration by " + nameOf(e.attacker()) + " against " + nameOf(e.defender()) + " was denied by staff."));

        bus.subscribe(WarEvents.Declared.class, e ->
                toBothNations(e.attacker(), e.defender(),
                        nameOf(e.attacker()) + " has declared war on " + nameOf(e.defender()) + "!"));

        bus.subscribe(WarEvents.Started.class, e ->
                toBothNations(e.attacker(), e.defender(),
                        "War between " + nameOf(e.attacker()) + " and " + nameOf(e.defender()) + " has begun."));

        bus.subscribe(WarEvents.Ended.class, e ->
                toBothNations(e.attacker(), e.defender(),
                        "The war between " + nameOf(e.attacker()) + " and " + nameOf(e.defender()) + " has ended (" + e.reason() + ")."));

        bus.subscribe(WarEvents.WarResolved.class, e -> {
            // A resolution missing either side sends nothing at all, instead of a line naming
            // "Unknown".
            if (e.winner() == null || e.loser() == null) return;
            StringBuilder msg = new StringBuilder();
            msg.append(nameOf(e.winner())).append(" defeated ").append(nameOf(e.loser())).append('.');
            // The annex clause is added only for a positive count: 3 chunks gives "A defeated B.
            // Annexed 3 chunk(s).", while 0 gives just "A defeated B.".
            if (e.chunksAnnexed() > 0) msg.append(" Annexed ").append(e.chunksAnnexed()).append(" chunk(s).");
            toBothNations(e.winner(), e.loser(), msg.toString());
        });

        bus.subscribe(WarEvents.PeaceProposed.class, e ->
                ws().ifPresent(w -> w.wars().findById(e.warId()).ifPresent(war -> {
                    // The other side is the defender when the proposer is the attacker, and the
                    // attacker otherwise.
                    NationId other = war.attacker().equals(e.proposer()) ? war.defender() : war.attacker();
                    toNation(other, nameOf(e.proposer()) + " has proposed peace. Use /war accept-peace to accept.");
                })));

        bus.subscribe(CaptureEvents.ChunkCaptureDone.class, e ->
                toBothNations(e.capturer(), e.oldOwner(),
                        nameOf(e.capturer()) + " captured a chunk from " + nameOf(e.oldOwner()) + "."));

        bus.subscribe(DiplomacyEvents.AllyRequestSent.class, e ->
                toNation(e.to(), nameOf(e.from()) + " has requested an alliance."));

        bus.subscribe(DiplomacyEvents.AllyRequestAccepted.class, e ->
                toBothNations(e.from(), e.to(),
                        nameOf(e.from()) + " and " + nameOf(e.to()) + " are now allied."));

        bus.subscribe(DiplomacyEvents.AllyRequestDeclined.class, e ->
                toNation(e.from(), nameOf(e.to()) + " declined your alliance request."));

        bus.subscribe(DiplomacyEvents.RelationChanged.class, e -> {
            // Only two transitions are announced: any change into ENEMY, and ALLY falling to
            // NEUTRAL; every other relation change is silent.
            if (e.newState() == RelationState.ENEMY) {
                toBothNations(e.from(), e.to(),
                        nameOf(e.from()) + " and " + nameOf(e.to()) + " are now enemies.");
            } else if (e.oldState() == RelationState.ALLY && e.newState() == RelationState.NEUTRAL) {
                toBothNations(e.from(), e.to(),
                        "The alliance between " + nameOf(e.from()) + " and " + nameOf(e.to()) + " has ended.");
            }
        });

        bus.subscribe(NationEvents.MemberAdded.class, e ->
                toNation(e.nationId(), playerName(e.playerId()) + " joined the nation."));

        bus.subscribe(NationEvents.MemberRemoved.class, e ->
                toNation(e.nationId(), playerName(e.playerId()) + " left the nation."));

        bus.subscribe(NationEvents.LeaderChanged.class, e ->
                toNation(e.nationId(), playerName(e.newLeader()) + " is now the leader."));

        bus.subscribe(NationEvents.MemberRoleChanged.class, e ->
                toNation(e.nationId(), playerName(e.playerId()) + " is now " + e.newRoleName() + "."));

        bus.subscribe(JoinRequestEvents.Applied.class, e ->
                toNation(e.nation(),
                        playerName(e.playerId()) + " has applied to join. /nation recruit " + playerName(e.playerId())));

        bus.subscribe(JoinRequestEvents.Resolved.class, e -> {
            // Only rejections reach the applicant; any other outcome produces no message here.
            if (e.outcome() == JoinRequestEvents.Resolved.Outcome.REJECTED) {
                toPlayer(e.playerId(), "Your application to " + nameOf(e.nation()) + " was rejected.");
            }
        });

        bus.subscribe(InviteEvents.InviteDeclined.class, e ->
                toNation(e.nation(), playerName(e.playerId()) + " declined your invitation."));

        bus.subscribe(NationEvents.LevelUp.class, e ->
                toNation(e.nation(), "Your nation reached level " + e.newLevel() + ": claim limit increased!"));

        bus.subscribe(NationEvents.TierChanged.class, e ->
                toNation(e.nationId(),
                        "Your nation's progression tier is now " + e.tier().displayName()
                                + " (troop cap " + e.tier().troopCap() + ")."));

        bus.subscribe(NationEvents.Renamed.class, e ->
                toNation(e.nationId(), "Your nation has been renamed to " + e.newName() + "."));

        // Creation outcome goes to the founder only.
        bus.subscribe(NationEvents.CreationDenied.class, e ->
                toPlayer(e.founder(), "Your nation request for \"" + e.name() + "\" was denied by staff."));
        bus.subscribe(NationEvents.CreationApproved.class, e ->
                toPlayer(e.founder(), "Your nation request for \"" + e.name() + "\" was approved! Welcome to your new nation."));

        // Banner submission outcome goes to the submitter only.
        bus.subscribe(NationEvents.BannerDenied.class, e ->
                toPlayer(e.submitter(), "Your custom banner submission for " + nameOf(e.nationId()) + " was denied by staff."));
        bus.subscribe(NationEvents.BannerApproved.class, e ->
                toPlayer(e.submitter(), "Your custom banner submission for " + nameOf(e.nationId()) + " was approved and applied."));
    }

    /**
     * A null first nation is ignored inside toNation; the second is sent only when non-null and
     * different from the first, so a nation never gets the same line twice.
     */
    private void toBothNations(NationId a, NationId b, String message) {
        toNation(a, message);
        if (b != null && !b.equals(a)) toNation(b, message);
    }

    /** Send a message to one player by UUID; nothing is sent if the player is offline. */
    private void toPlayer(UUID playerId, String message) {
        MinecraftServer srv = server.get();
        // Without a running server there is no player list to look up, so the message is dropped.
        if (srv == null) return;
        ServerPlayer player = srv.getPlayerList().getPlayer(playerId);
        // The message is not stored for later, so an offline player never receives it.
        if (player != null) {
            player.sendSystemMessage(Component.literal(PREFIX + message));
        }
    }

    /**
     * Delivers to every member of the nation who is online right now; offline members miss the
     * message.
     */
    private void toNation(NationId nationId, String message) {
        if (nationId == null) return;
        Optional<WnWorldState> ws = ws();
        MinecraftServer srv = server.get();
        // Both the world state and the server are needed, one to find members and the other to
        // reach them; lacking either, nothing is sent.
        if (ws.isEmpty() || srv == null) return;
        Optional<Nation> nation = ws.get().nations().findById(nationId);
        if (nation.isEmpty()) return;
        // Built once outside the loop and the same component is sent to each online member.
        Component text = Component.literal(PREFIX + message);
        for (NationMember member : nation.get().members()) {
            ServerPlayer player = srv.getPlayerList().getPlayer(member.playerId());
            if (player != null) {
                player.sendSystemMessage(text);
            }
        }
    }

    private Optional<WnWorldState> ws() {
        // Wraps the possibly-null supplier result so callers can chain lookups without null
        // checks.
        return Optional.ofNullable(worldState.get());
    }

    private String nameOf(NationId id) {
        // A null id and an unresolvable id both yield the same placeholder "Unknown".
        if (id == null) return "Unknown";
        return ws().flatMap(w -> w.nations().findById(id))
                .map(Nation::name)
                .orElse("Unknown");
    }

    /**
     * Tries the live profile of an online player first, then the stored name map, then the first
     * eight characters of the UUID string, which is its first hyphen-separated group.
     */
    private String playerName(UUID playerId) {
        MinecraftServer srv = server.get();
        if (srv != null) {
            ServerPlayer p = srv.getPlayerList().getPlayer(playerId);
            if (p != null) return p.getGameProfile().getName();
        }
        return ws().flatMap(w -> w.playerNames().get(playerId))
                .orElse(playerId.toString().substring(0, 8));
    }
}
