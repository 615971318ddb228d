package dev.zendenex.nationsandwars.integration.ftb;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.claim.ClaimEvents;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * The {@link ClaimStore} that delegates chunk-claim state to FTB Chunks
 * instead of WN's own ledger.
 *
 * <h2>Mapping</h2>
 * <pre>
 *   NationId        &lt;-&gt; FTB Team id   (1:1; same UUID)
 *   ClaimKey        &lt;-&gt; ChunkDimPos   (dimension, chunkX, chunkZ)
 *   ClaimStore.owner(key) -&gt; manager.getChunk(pos)?.getTeamData().getTeam().getId()
 * </pre>
 *
 * <h2>Lazy access</h2>
 * <p>The constructor takes a {@link Supplier} of the live {@link MinecraftServer}
 * rather than the server itself, and the FTB Chunks manager is looked up on
 * every call rather than cached.
 *
 * <h2>Console source</h2>
 * <p>FTB's claim methods take a {@link CommandSourceStack}. We always pass
 * the server's console source.
 *
 * <h2>Capture (war)</h2>
 * <p>A war capture routes through a raw unclaim of the defender's chunk
 * followed by a claim for the attacker, run inside {@link WarCaptureGate}.
 *
 * <h2>Persistence</h2>
 * <p>FTB owns claim persistence on its own side; {@link #snapshot()} reads
 * FTB's current claims directly.
 */
public class FtbClaims extends ClaimStore {

    private final Supplier<MinecraftServer> serverSupplier;

    /**
     * @param serverSupplier returns the live server; called whenever a
     *     console command source is needed.
     */
    public FtbClaims(Supplier<MinecraftServer> serverSupplier) {
        // The supplier must return a live server whenever a claim, unclaim or capture runs;
        // read-only queries never call it.
        this.serverSupplier = serverSupplier;
    }

    // --- Conversions ----------------------------------------------------

    private ClaimedChunkManager manager() {
        // Looked up on every call rather than cached.
        return FTBChunksAPI.api().getManager();
    }

    private CommandSourceStack consoleSource() {
        return serverSupplier.get().createCommandSourceStack();
    }

    private static Team ftbTeam(NationId nationId) {
        // Throws instead of returning empty, so claiming or capturing for a nation with no FTB
        // team fails before any FTB state changes.
        return FTBTeamsAPI.api().getManager().getTeamByID(nationId.value())
                .orElseThrow(() -> new IllegalStateException("No FTB team for nation " + nationId));
    }

    /**
     * Used by the read and bulk paths, which treat a missing team as "no claims" rather than an
     * error.
     */
    private static Team ftbTeamOrNull(NationId nationId) {
        return FTBTeamsAPI.api().getManager().getTeamByID(nationId.value()).orElse(null);
    }

    /**
     * A dimension string that is not a valid resource location makes parse throw, so every method
     * that converts a key fails on it.
     */
    private static ChunkDimPos toPos(ClaimKey key) {
        // ClaimKey stores the dimension as a resource location string.
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(key.dimension()));
        return new ChunkDimPos(dim, key.chunkX(), key.chunkZ());
    }

    /**
     * Inverse of toPos. For example, ("minecraft:overworld", 3, -2) converts to a ChunkDimPos and
     * back to an equal key.
     */
    private static ClaimKey fromPos(ChunkDimPos pos) {
        return new ClaimKey(
                pos.dimension().location().toString(),
                pos.x(),
                pos.z());
    }

    private static NationId ownerOf(ClaimedChunk chunk) {
        // The FTB team's UUID is reused directly as the NationId, per the 1:1 mapping.
        return new NationId(chunk.getTeamData().getTeam().getId());
    }

    // --- ClaimStore impl ------------------------------------------------

    @Override
    public List<DomainEvent> claim(ClaimKey key, NationId nationId) {
        ChunkDimPos pos = toPos(key);
        ClaimedChunk existing = manager().getChunk(pos);
        // Re-claiming your own chunk yields no events. A chunk held by anyone else is never
        // transferred here; capture is the only path that takes an owned chunk.
        if (existing != null) {
            NationId existingOwner = ownerOf(existing);
            if (nationId.equals(existingOwner)) {
                // Already ours: nothing to do.
                return List.of();
            }
            throw new IllegalStateException(
                    "Chunk is already claimed by " + existingOwner);
        }
        ChunkTeamData data = manager().getOrCreateData(ftbTeam(nationId));
        ClaimResult result = data.claim(consoleSource(), pos, false);
        if (!result.isSuccess()) {
            throw new IllegalStateException("Claim failed for " + key + ": " + result);
        }
        // The event is emitted only after FTB reports success.
        return List.of(new ClaimEvents.Claimed(key, nationId));
    }

    @Override
    public List<DomainEvent> unclaim(ClaimKey key, NationId requester) {
        ChunkDimPos pos = toPos(key);
        ClaimedChunk chunk = manager().getChunk(pos);
        // Unclaiming a free chunk is a silent no-op for any requester, with no ownership check.
        if (chunk == null) {
            return List.of();
        }
        NationId owner = ownerOf(chunk);
        // Only the current owner may unclaim.
        if (!owner.equals(requester)) {
            throw new IllegalStateException("Nation does not own this chunk");
        }
        ClaimResult result = chunk.getTeamData().unclaim(consoleSource(), pos, false);
        if (!result.isSuccess()) {
            throw new IllegalStateException("Unclaim failed for " + key + ": " + result);
        }
        return List.of(new ClaimEvents.Unclaimed(key, requester));
    }

    @Override
    public List<DomainEvent> capture(ClaimKey key, NationId capturer) {
        ChunkDimPos pos = toPos(key);
        ClaimedChunk chunk = manager().getChunk(pos);
        // oldOwner is null for a free chunk; capturer.equals(null) is false, so a free chunk falls
        // through to a plain claim.
        NationId oldOwner = chunk == null ? null : ownerOf(chunk);
        if (capturer.equals(oldOwner)) {
            return List.of();
        }

        // Run the raw FTB unclaim/claim inside WarCaptureGate so they are
        // recognised as a war capture rather than a normal claim.
        ChunkTeamData winnerData = manager().getOrCreateData(ftbTeam(capturer));
        // The winner's data and the console source are resolved before the gate, so a missing FTB
        // team throws before the defender's chunk is touched.
        CommandSourceStack source = consoleSource();
        WarCaptureGate.run(() -> {
            if (chunk != null) {
                ClaimResult unclaimResult = chunk.getTeamData().unclaim(source, pos, false);
                if (!unclaimResult.isSuccess()) {
                    throw new IllegalStateException("War-capture unclaim failed for " + key + ": " + unclaimResult);
                }
            }
            ClaimResult claimResult = winnerData.claim(source, pos, false);
            if (!claimResult.isSuccess()) {
                throw new IllegalStateException("War-capture claim failed for " + key + ": " + claimResult);
            }
        });

        // Capturing a free chunk is reported as Claimed, not Captured, because there is no
        // previous owner.
        if (oldOwner == null) {
            return List.of(new ClaimEvents.Claimed(key, capturer));
        }
        return List.of(new ClaimEvents.Captured(key, oldOwner, capturer));
    }

    @Override
    public List<DomainEvent> unclaimAll(NationId nationId) {
        Team team = ftbTeamOrNull(nationId);
        if (team == null) {
            // No FTB team: there's nothing to unclaim.
            return List.of();
        }
        // Positions are copied before unclaiming, because unclaim changes the collection being
        // iterated.
        ChunkTeamData data = manager().getOrCreateData(team);
        // Snapshot first — unclaiming mutates the live collection.
        List<ChunkDimPos> positions = new ArrayList<>();
        for (ClaimedChunk c : data.getClaimedChunks()) {
            positions.add(c.getPos());
        }
        List<DomainEvent> events = new ArrayList<>(positions.size());
        CommandSourceStack source = consoleSource();
        for (ChunkDimPos pos : positions) {
            // Failed unclaims are skipped without error; the returned events cover only chunks
            // actually released.
            ClaimResult result = data.unclaim(source, pos, false);
            if (result.isSuccess()) {
                events.add(new ClaimEvents.Unclaimed(fromPos(pos), nationId));
            }
        }
        return events;
    }

    @Override
    public int pruneOrphans(Predicate<NationId> nationExists) {
        // Claims live in FTB's team data, so there is nothing to prune here.
        return 0;
    }

    @Override
    public Optional<NationId> owner(ClaimKey key) {
        ClaimedChunk chunk = manager().getChunk(toPos(key));
        return chunk == null ? Optional.empty() : Optional.of(ownerOf(chunk));
    }

    @Override
    public boolean isClaimed(ClaimKey key) {
        return manager().getChunk(toPos(key)) != null;
    }

    @Override
    public Set<ClaimKey> claimsFor(NationId nationId) {
        Team team = ftbTeamOrNull(nationId);
        if (team == null) return Set.of();
        Set<ClaimKey> result = new HashSet<>();
        for (ClaimedChunk c : manager().getOrCreateData(team).getClaimedChunks()) {
            result.add(fromPos(c.getPos()));
        }
        return result;
    }

    @Override
    public int totalClaims() {
        // Counts claims of every FTB team, including teams that are not nations.
        return manager().getAllClaimedChunks().size();
    }

    @Override
    public int claimCountFor(NationId nationId) {
        Team team = ftbTeamOrNull(nationId);
        return team == null ? 0 : manager().getOrCreateData(team).getClaimedChunks().size();
    }

    @Override
    public boolean hasAdjacentClaim(ClaimKey key, NationId nation) {
        // Only the four edge neighbours count; diagonals do not. For example, (5,5) checks (6,5),
        // (4,5), (5,6) and (5,4).
        return nation.equals(owner(new ClaimKey(key.dimension(), key.chunkX() + 1, key.chunkZ())).orElse(null))
                || nation.equals(owner(new ClaimKey(key.dimension(), key.chunkX() - 1, key.chunkZ())).orElse(null))
                || nation.equals(owner(new ClaimKey(key.dimension(), key.chunkX(), key.chunkZ() + 1)).orElse(null))
                || nation.equals(owner(new ClaimKey(key.dimension(), key.chunkX(), key.chunkZ() - 1)).orElse(null));
    }

    @Override
    public boolean hasClaimInDimension(NationId nation, String dimension) {
        // Builds the nation's full claim set on every call.
        return claimsFor(nation).stream()
                .anyMatch(k -> k.dimension().equals(dimension));
    }

    @Override
    public boolean satisfiesContiguity(ClaimKey key, NationId nation, boolean requireContiguous) {
        // For example, a nation holding chunks only in the overworld may claim anywhere in the
        // nether, but its next nether claim must touch that first one.
        if (!requireContiguous) return true;
        // First claim in this dimension: no anchor required. Subsequent
        // claims must touch a chunk the Nation already owns in the same
        // dimension.
        if (!hasClaimInDimension(nation, key.dimension())) return true;
        return hasAdjacentClaim(key, nation);
    }

    @Override
    public Map<ClaimKey, NationId> snapshot() {
        Map<ClaimKey, NationId> result = new HashMap<>();
        // A fresh map; editing it does not change FTB's claims.
        for (ClaimedChunk c : manager().getAllClaimedChunks()) {
            result.put(fromPos(c.getPos()), ownerOf(c));
        }
        return result;
    }

    @Override
    public void clear() {
        // FTB owns its own state; nothing to clear. No-op.
    }
}
