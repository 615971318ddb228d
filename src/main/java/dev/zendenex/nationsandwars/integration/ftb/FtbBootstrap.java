package dev.zendenex.nationsandwars.integration.ftb;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationEvents;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wires FTB Teams' party lifecycle events to Warring Nations so that an FTB
 * party is the same entity as a Warring Nations
 * {@link dev.zendenex.nationsandwars.nation.Nation}.
 *
 * <h2>What this class owns</h2>
 * <ul>
 *   <li>The subscription to FTB's party-lifecycle events.</li>
 *   <li>Translating those events into
 *       {@link dev.zendenex.nationsandwars.nation.NationEvents} published on the
 *       WN bus.</li>
 * </ul>
 *
 * <h2>World-state provisioning</h2>
 * <p>The {@link WnWorldState} may not exist yet when FTB events arrive. The
 * caller passes a {@code Supplier<WnWorldState>} that returns {@code null}
 * until the world state is ready. While it returns {@code null}, new parties
 * are still marked as nations but no events are published, and membership
 * changes only update the FTB-side metadata.
 */
public final class FtbBootstrap {

    private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/FtbBootstrap");

    // Volatile so a supplier installed from another thread is visible to the
    // FTB callbacks.
    private static volatile Supplier<WnWorldState> worldState = () -> null;

    private FtbBootstrap() {}

    /**
     * Hands FTB the supplier of the live WN world state. The supplier must
     * return {@code null} while the world state is not ready.
     */
    public static void install(Supplier<WnWorldState> supplier) {
        // Replaces any earlier supplier. Callbacks call it again on every event, so the switch
        // from null to a live state takes effect at the next event.
        worldState = supplier;
    }

    /**
     * Subscribes to the FTB party-lifecycle events on {@link TeamEvent}.
     */
    public static void register() {
        TeamEvent.CREATED.register(FtbBootstrap::onTeamCreated);
        TeamEvent.PLAYER_JOINED_PARTY.register(FtbBootstrap::onPlayerJoinedParty);
        TeamEvent.PLAYER_LEFT_PARTY.register(FtbBootstrap::onPlayerLeftParty);
    }

    private static void onTeamCreated(TeamCreatedEvent event) {
        Team team = event.getTeam();
        // Only party teams become nations; every other team kind is ignored.
        if (!team.isPartyTeam()) return;

        // Skip teams created by our own mint (see FtbMintGuard); the Nation
        // already exists for those.
        if (FtbMintGuard.isActive()) return;

        // Makes repeated CREATED events for the same team a no-op.
        if (WnTeamMeta.isNation(team)) {
            // Already a WN Nation; nothing to do.
            return;
        }

        // Only player-driven creates are marked as nations: the creator
        // supplies both the founder and the server to schedule the work on.
        ServerPlayer creator = event.getCreator();
        if (creator == null) {
            LOGGER.warn("TeamEvent.CREATED fired for new party '{}' with no creator player; cannot mark it as a nation", team.getName().getString());
            return;
        }

        // The founder is read now because the deferred task below runs later on the server thread.
        UUID founder = event.getCreatorId();

        // Defer the WN-side work until the FTB-side creation has completed.
        creator.getServer().execute(() -> markAsNation(team, founder));
    }

    private static void markAsNation(Team team, UUID founder) {
        // Re-checked because another task may have marked this team between scheduling and
        // running.
        if (WnTeamMeta.isNation(team)) return; // double-check; the queue may have raced

        WnWorldState ws = worldState.get();
        if (ws == null) {
            // World state not ready yet: still mark the FTB team so FTB and WN
            // agree on identity, but NationEvents.Created can't be published.
            LOGGER.warn("FTB party '{}' was created before Warring Nations' world state was ready; it was marked as a nation, but NationEvents.Created could not be published for it", team.getName().getString());
            // From here on the join and leave handlers treat this team as a nation, even though no
            // Nation record or Created event was produced for it.
            WnTeamMeta.markAsNation(team);
            return;
        }

        // The Nation shares the FTB team's id.
        NationId id = new NationId(team.getId());
        String name = team.getName().getString();

        // The description step below finds the Nation by this id, so it runs only after this call.
        List<DomainEvent> events = Nation.createTrusted(ws.nations(), id, name, founder);
        ws.bus().publishAll(events);

        // Seed the WN description from the FTB description if one was set at
        // creation time. Empty/blank descriptions are not persisted.
        String initialDescription = team.getProperty(TeamProperties.DESCRIPTION);
        // A null, empty or whitespace-only FTB description leaves the WN description unset.
        if (initialDescription != null && !initialDescription.isBlank()) {
            ws.nations().findById(id).ifPresent(nation -> {
                List<DomainEvent> descEvents = nation.setDescription(initialDescription);
                // The updated nation is written back to the registry before its events are
                // published.
                ws.nations().add(nation);
                ws.bus().publishAll(descEvents);
            });
        }
    }

    private static void onPlayerJoinedParty(PlayerJoinedPartyTeamEvent event) {
        Team team = event.getTeam();
        if (!WnTeamMeta.isNation(team)) return;

        // Wall-clock milliseconds are used, so this timestamp follows the system clock rather than
        // game ticks.
        UUID playerId = event.getPlayer().getUUID();
        // Stamp the join timestamp even if the world state isn't ready yet.
        WnTeamMeta.recordJoinedAt(team, playerId, System.currentTimeMillis());

        WnWorldState ws = worldState.get();
        // Without world state the join is only stamped; no MemberAdded is published.
        if (ws == null) return;

        // If no Nation record exists for this id, the starting role name falls back to "Member".
        NationId id = new NationId(team.getId());
        // New members enter at the lowest-ranked role.
        String startingRoleName = ws.nations().findById(id)
                .map(n -> n.roles().lowestRank().name())
                .orElse("Member");

        ws.bus().publishAll(List.of(
                new NationEvents.MemberAdded(id, playerId, startingRoleName)));
    }

    private static void onPlayerLeftParty(PlayerLeftPartyTeamEvent event) {
        Team team = event.getTeam();
        if (!WnTeamMeta.isNation(team)) return;

        UUID playerId = event.getPlayerId();
        // Cleared before the world-state check so the FTB-side metadata stays consistent even when
        // no MemberRemoved is published.
        WnTeamMeta.clearJoinedAt(team, playerId);

        WnWorldState ws = worldState.get();
        if (ws == null) return;

        NationId id = new NationId(team.getId());
        ws.bus().publishAll(List.of(new NationEvents.MemberRemoved(id, playerId)));
    }
}
