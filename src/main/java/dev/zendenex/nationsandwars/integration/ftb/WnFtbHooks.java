/*
 * Static hooks that let war and diplomacy rules override FTB claim protection for player actions,
 * explosions and pistons, and that supply claim caps and invite rights. install must run first;
 * until then, or whenever the supplier returns null, each hook returns its default: false or
 * empty. The explosion check only works inside a beginExplosion/endExplosion bracket, which stores
 * the explosion being handled. Block positions become chunk keys by shifting x and z right by 4
 * bits, then ClaimProtectionPolicy decides using the world state's claims, nations, wars and
 * diplomacy.
 */
package dev.zendenex.nationsandwars.integration.ftb;

import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftbchunks.net.SendGeneralDataPacket;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimProtectionPolicy;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

public final class WnFtbHooks {
	/**
	 * Volatile so a supplier set by install on one thread is seen by hooks running on others.
	 */
	private static volatile Supplier<WnWorldState> worldState = () -> null;

	private WnFtbHooks() {}

	public static void install(Supplier<WnWorldState> supplier) {
		worldState = supplier;
	}

	public static boolean allowsWarInteraction(Entity actor, BlockPos pos) {
		// Actors that are not server players never get the war exception.
		if (!(actor instanceof ServerPlayer player)) return false;

		WnWorldState ws = worldState.get();
		if (ws == null) return false;

		String dim = player.serverLevel().dimension().location().toString();
		// The arithmetic shift floors toward negative infinity: block x = -1 gives chunk -1, and x
		// = 17 gives chunk 1.
		ClaimKey key = ClaimKey.of(dim, pos.getX() >> 4, pos.getZ() >> 4);
		// Permission level 2 counts as operator and is passed to the policy.
		boolean isOp = player.hasPermissions(2);
		ClaimProtectionPolicy.Decision decision = ClaimProtectionPolicy.mayModify(key, player.getUUID(),
			ws.claims(), ws.nations(), ws.wars(), ws.diplomacy(), isOp);
		return decision == ClaimProtectionPolicy.Decision.ALLOW;
	}

	/**
	 * A flagged nation team gets its nation's cap, a player's own team gets the solo cap, and any
	 * other team gets empty.
	 */
	public static OptionalInt claimCapFor(Team team) {
		WnWorldState ws = worldState.get();
		if (ws == null) return OptionalInt.empty();

		if (WnTeamMeta.isNation(team)) {
			Nation nation = WnTeamMeta.read(team);
			return OptionalInt.of(nation.claimCap(ws.config()));
		}
		if (team.isPlayerTeam()) {
			return OptionalInt.of(ws.config().soloClaimCap());
		}
		return OptionalInt.empty();
	}

	/**
	 * Resends FTB Chunks' general data for the nation's team to its online members so they receive
	 * the current claim data; an unknown id does nothing.
	 */
	public static void refreshClaimLimits(NationId nationId) {
		FTBTeamsAPI.api()
			.getManager()
			.getTeamByID(nationId.value())
			.ifPresent(team -> SendGeneralDataPacket.send(
				ClaimedChunkManagerImpl.getInstance().getOrCreateData(team),
				team.getOnlineMembers()
			));
	}

	// The explosion currently being processed: set by beginExplosion, cleared by endExplosion.
	private static volatile Level currentExplosionLevel;
	/**
	 * Both fields are copied into locals once in allowsWarExplosion, so a concurrent endExplosion
	 * cannot clear them halfway through a check.
	 */
	private static volatile Explosion currentExplosion;

	/**
	 * Must be paired with endExplosion; otherwise later chunk checks would keep judging against
	 * this explosion.
	 */
	public static void beginExplosion(Level level, Explosion explosion) {
		currentExplosionLevel = level;
		currentExplosion = explosion;
	}

	public static void endExplosion() {
		currentExplosionLevel = null;
		currentExplosion = null;
	}

	public static boolean allowsWarExplosion(ChunkDimPos chunkPos) {
		Level level = currentExplosionLevel;
		Explosion explosion = currentExplosion;
		// Outside a begin/end bracket no exception is granted.
		if (level == null || explosion == null) return false;

		WnWorldState ws = worldState.get();
		// With environment protection disabled in the config, this hook always answers false.
		if (ws == null || !ws.config().claimEnvironmentProtection()) return false;

		ClaimKey key = ClaimKey.of(chunkPos.dimension().location().toString(), chunkPos.x(), chunkPos.z());
		Optional<NationId> owner = ws.claims().owner(key);
		// Unclaimed chunks return false here without consulting the policy.
		if (owner.isEmpty()) return false;

		Optional<NationId> actorNation = resolveExplosionActor(level, explosion, ws);
		return ClaimProtectionPolicy.environmentalException(owner.get(), actorNation,
			ws.nations(), ws.wars(), ws.diplomacy());
	}

	/**
	 * Prefers the nation of the player who indirectly caused the explosion; otherwise falls back
	 * to the owner of the chunk holding the explosion's center, which may itself be empty.
	 */
	private static Optional<NationId> resolveExplosionActor(Level level, Explosion explosion, WnWorldState ws) {
		if (explosion.getIndirectSourceEntity() instanceof ServerPlayer player) {
			Optional<NationId> nation = ws.nations().findByPlayer(player.getUUID())
				.map(dev.zendenex.nationsandwars.nation.Nation::id);
			if (nation.isPresent()) return nation;
		}
		// containing floors each coordinate: center (-0.5, 64, 15.9) becomes block (-1, 64, 15),
		// which is chunk (-1, 0).
		BlockPos center = BlockPos.containing(explosion.center());
		ClaimKey originKey = ClaimKey.of(level.dimension().location().toString(),
			center.getX() >> 4, center.getZ() >> 4);
		return ws.claims().owner(originKey);
	}

	public static boolean allowsWarPiston(Level level, BlockPos pistonPos, PistonStructureResolver resolver) {
		WnWorldState ws = worldState.get();
		if (ws == null || !ws.config().claimEnvironmentProtection()) return false;

		String dim = level.dimension().location().toString();
		ClaimKey pistonChunk = ClaimKey.of(dim, pistonPos.getX() >> 4, pistonPos.getZ() >> 4);
		Optional<NationId> pistonOwner = ws.claims().owner(pistonChunk);
		// A piston in an unclaimed chunk gets no war exception.
		if (pistonOwner.isEmpty()) return false;

		// Pushed blocks (where they land) and destroyed blocks must be in chunks the piston's nation may affect.
		List<BlockPos> affected = new ArrayList<>(resolver.getToDestroy());
		// Pushed blocks are judged where they land, one step along the push direction: a block at
		// x = 15 pushed east lands at x = 16, in chunk 1.
		for (BlockPos pos : resolver.getToPush()) affected.add(pos.relative(resolver.getPushDirection()));

		for (BlockPos pos : affected) {
			ClaimKey destChunk = ClaimKey.of(dim, pos.getX() >> 4, pos.getZ() >> 4);
			Optional<NationId> destOwner = ws.claims().owner(destChunk);
			// Unclaimed destinations and the piston's own nation's chunks need no exception.
			if (destOwner.isEmpty() || destOwner.equals(pistonOwner)) continue;
			if (!ClaimProtectionPolicy.environmentalException(destOwner.get(), pistonOwner,
					ws.nations(), ws.wars(), ws.diplomacy())) {
				return false;
			}
		}
		// Reached only when every affected position passed, including when nothing is pushed or
		// destroyed.
		return true;
	}

	/**
	 * Empty before install or when the player is in no nation; otherwise, whether their nation
	 * grants them INVITE_MEMBERS.
	 */
	public static Optional<Boolean> canInvite(ServerPlayer player) {
		WnWorldState ws = worldState.get();
		if (ws == null) return Optional.empty();
		return ws.nations().findByPlayer(player.getUUID())
			.map(nation -> nation.can(player.getUUID(), NationPermission.INVITE_MEMBERS));
	}
}
