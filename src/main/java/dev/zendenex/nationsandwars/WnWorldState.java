/*
 * Holds every store for one loaded world. Seven core collaborators come from the constructor and
 * must be non-null; nine in-memory stores are created with each instance. Other classes reach
 * nation, claim, war, diplomacy and pending-request data and the event bus through its accessors,
 * so every holder of the same instance shares the same state. A new instance starts with its own
 * invitation, join request, pending creation and banner, history, log and teleport stores.
 */
package dev.zendenex.nationsandwars;

import dev.zendenex.nationsandwars.api.DomainEventBus;
import dev.zendenex.nationsandwars.api.WnGameplayConfig;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyHistoryStore;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyStore;
import dev.zendenex.nationsandwars.nation.JoinRequestStore;
import dev.zendenex.nationsandwars.nation.NationDirectory;
import dev.zendenex.nationsandwars.nation.NationLogStore;
import dev.zendenex.nationsandwars.nation.PendingBannerStore;
import dev.zendenex.nationsandwars.nation.PendingInviteStore;
import dev.zendenex.nationsandwars.nation.PendingNationStore;
import dev.zendenex.nationsandwars.nation.PlayerNameCache;
import dev.zendenex.nationsandwars.teleport.HomeTeleportChannel;
import dev.zendenex.nationsandwars.war.CaptureStore;
import dev.zendenex.nationsandwars.war.WarHistoryStore;
import dev.zendenex.nationsandwars.war.WarRegistry;

import java.util.Objects;
import java.util.UUID;

/** The mutable run-state for one playthrough. */
public final class WnWorldState {
    /**
     * These seven are supplied from outside, so whoever builds the state decides their contents
     * and lifetime.
     */
    private final NationDirectory nations;
    private final ClaimStore      claims;
    private final WarRegistry     wars;
    private final CaptureStore    captures;
    private final DiplomacyStore  diplomacy;
    private final DomainEventBus  bus;
    private final WnGameplayConfig config;

    /** Runtime-only invitation ledger. */
    private final PendingInviteStore pendingInvites = new PendingInviteStore();
    /** Runtime-only name↔UUID cache for the commands that take a player name. */
    private final PlayerNameCache playerNames = new PlayerNameCache();
    /** War log — feeds the nation profile's war history. */
    private final WarHistoryStore warHistory = new WarHistoryStore();
    /** Runtime-only open join requests. */
    private final JoinRequestStore joinRequests = new JoinRequestStore();
    /** Pending administrator-gated nation creations. */
    private final PendingNationStore pendingNations = new PendingNationStore();
    /** Pending administrator-gated nation banner changes. */
    private final PendingBannerStore pendingBanners = new PendingBannerStore();
    /** Diplomacy timeline. */
    private final DiplomacyHistoryStore diplomacyHistory = new DiplomacyHistoryStore();
    /** Per-nation activity log. */
    private final NationLogStore nationLog = new NationLogStore();
    /** Runtime-only pending-acceptance registry for the home-teleport protocol. */
    private final dev.zendenex.nationsandwars.teleport.HomeTeleportChannel homeTeleportChannel =
            new dev.zendenex.nationsandwars.teleport.HomeTeleportChannel();

    /**
     * A null argument throws NullPointerException at once, so the accessors for these seven never
     * return null.
     */
    public WnWorldState(NationDirectory nations, ClaimStore claims, WarRegistry wars,
                        CaptureStore captures, DiplomacyStore diplomacy,
                        DomainEventBus bus, WnGameplayConfig config) {
        this.nations = Objects.requireNonNull(nations);
        this.claims = Objects.requireNonNull(claims);
        this.wars = Objects.requireNonNull(wars);
        this.captures = Objects.requireNonNull(captures);
        this.diplomacy = Objects.requireNonNull(diplomacy);
        this.bus = Objects.requireNonNull(bus);
        this.config = Objects.requireNonNull(config);
    }

    /**
     * Accessors return the stores themselves, so changes made through one holder are seen by every
     * other.
     */
    public NationDirectory nations() { return nations; }
    public ClaimStore claims()       { return claims; }
    public WarRegistry wars()        { return wars; }
    public CaptureStore captures()   { return captures; }
    public DiplomacyStore diplomacy(){ return diplomacy; }
    public DomainEventBus bus()      { return bus; }
    public WnGameplayConfig config() { return config; }
    public PendingInviteStore pendingInvites() { return pendingInvites; }
    public PlayerNameCache playerNames() { return playerNames; }
    public WarHistoryStore warHistory() { return warHistory; }
    public JoinRequestStore joinRequests() { return joinRequests; }
    public PendingNationStore pendingNations() { return pendingNations; }
    public PendingBannerStore pendingBanners() { return pendingBanners; }

    /** Drops every invitation and join request involving a player. */
    public void clearPendingJoins(java.util.UUID playerId) {
        // Both stores are cleared together, so neither keeps an entry for the player after the
        // other has dropped it.
        pendingInvites.removeAll(playerId);
        joinRequests.removePlayer(playerId);
    }

    /** Diplomacy history store. */
    public DiplomacyHistoryStore diplomacyHistory() { return diplomacyHistory; }

    /** Per-nation activity log. */
    public NationLogStore nationLog() { return nationLog; }

    /** Pending-acceptance registry for the home-teleport protocol. */
    public dev.zendenex.nationsandwars.teleport.HomeTeleportChannel homeTeleportChannel() { return homeTeleportChannel; }
}
