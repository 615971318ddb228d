/*
 * Builds a test world from the real war classes and acts as its own WnGameplayConfig, so tests
 * tune timings by setting the int fields that the config methods return. The constructor wires the
 * bus so that every event is appended to seen. On each Ended event it looks up the war and
 * publishes the outcome service's resolution events on the same bus. The claim store, capture
 * store and nation directory are shared by the frontline engine, the outcome service and the
 * tests. Tests declare through declare, advance with tick, which feeds presence from the standing
 * map, and filter recorded events with seen(Class).
 */
package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.api.WnGameplayConfig;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.event.DomainEventBusImpl;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationDirectory;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The war side of the world, joined as WarringNations joins it: tick service, bus, outcome on Ended. */
final class WarWorld implements WnGameplayConfig {
    /**
     * Dimension id shared by every claim key the tests build.
     */
    static final String OW = "minecraft:overworld";

    /**
     * False by default, so declarations skip PENDING_APPROVAL unless a test sets it.
     */
    boolean approval;
    /**
     * The config methods below read these on every call, so changes take effect for later
     * declarations and ticks.
     */
    int declareTicks = 2, endTicks = 10, scoreToWin = 3, captureTicks = 3, siegeTicks = 4, attritionPoints = 1;

    final DomainEventBusImpl bus = new DomainEventBusImpl();
    final List<DomainEvent> seen = new ArrayList<>();
    final WarRegistry wars = new WarRegistry();
    final ClaimStore claims = new ClaimStore();
    final CaptureStore captures = new CaptureStore();
    final NationDirectory nations = new NationDirectory();
    /** One soldier of the given nation stands in each listed chunk. */
    final Map<ClaimKey, NationId> standing = new HashMap<>();
    /**
     * The frontline engine works on the same claim and capture stores the tests inspect.
     */
    final WarTickService ticker = new WarTickService(new LiveFrontlineEngine(claims, captures));
    /**
     * Created once per world with random ids; declare always makes att the declarer.
     */
    final NationId att = nation("Rome");
    final NationId def = nation("Carthage");

    WarWorld() {
        bus.subscribeAny(seen::add);
        WarOutcomeService outcome = new WarOutcomeService();
        // An Ended event for a war no longer in the registry resolves nothing.
        bus.subscribe(WarEvents.Ended.class, e -> wars.findById(e.warId()).ifPresent(w ->
                bus.publishAll(outcome.resolve(w, e.reason(), claims, nations, captures, this))));
    }

    private NationId nation(String name) {
        NationId id = NationId.random();
        Nation.create(nations, id, name, UUID.randomUUID());
        return id;
    }

    WarSession declare(WarModel model) {
        WarId id = WarId.random();
        bus.publishAll(WarSession.declare(wars, id, att, def, model, this));
        return wars.findById(id).orElseThrow();
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Presence is 1 for the nation that standing lists for the chunk and 0 for all others,
            // so each chunk holds at most one side.
            ticker.tick(wars, bus, this, (chunk, nation) -> nation.equals(standing.get(chunk)) ? 1 : 0);
        }
    }

    ClaimKey claimFor(NationId owner, int x) {
        // Every test claim lies on row z 0 of the overworld, keyed by chunk x.
        ClaimKey key = ClaimKey.of(OW, x, 0);
        claims.claim(key, owner);
        return key;
    }

    @SuppressWarnings("unchecked")
    <E extends DomainEvent> List<E> seen(Class<E> type) {
        // The unchecked cast holds because each kept element passed type.isInstance.
        return (List<E>) seen.stream().filter(type::isInstance).toList();
    }

    /**
     * Fixed values: no strength decay and one member suffices to declare. CHUNK_CAPTURE is the
     * default model, though declare always passes its own.
     */
    @Override public int claimsPerMemberBase() { return 4; }
    @Override public int claimsPerMemberMax() { return 40; }
    @Override public int warDeclarationCooldownTicks() { return declareTicks; }
    @Override public int warEndCooldownTicks() { return endTicks; }
    @Override public double chunkStrengthDecayRate() { return 0; }
    @Override public int minMembersToDeclarWar() { return 1; }
    @Override public WarModel warModel() { return WarModel.CHUNK_CAPTURE; }
    @Override public int warScoreToWin() { return scoreToWin; }
    @Override public int captureTicksBase() { return captureTicks; }
    @Override public int siegeHoldTicks() { return siegeTicks; }
    @Override public int attritionPointsPerTick() { return attritionPoints; }
    @Override public boolean requireWarApproval() { return approval; }
}
