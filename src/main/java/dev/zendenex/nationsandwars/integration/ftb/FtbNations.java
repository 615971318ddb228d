/*
 * Backs the nation directory with FTB Teams: each nation is an FTB team whose extra data carries a
 * nation flag plus the encoded nation fields, so reads look up teams, keep only flagged ones and
 * decode them with WnTeamMeta. Creation is two calls in a fixed order: mintNationId first creates
 * a party team for an online founder, then add writes the nation data onto that same team, and
 * only that write makes the team visible to the read methods. Membership, rank, name and leader
 * events are passed on as edits to the matching FTB team. The server is fetched lazily through the
 * supplier for player lookup and for the console command source that FTB's disband and ownership
 * calls need.
 */
package dev.zendenex.nationsandwars.integration.ftb;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.data.AbstractTeamBase;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationDirectory;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class FtbNations extends NationDirectory {

	/**
	 * Read on every use rather than captured once, so each call gets whatever server the supplier
	 * returns at that moment.
	 */
	private final Supplier<MinecraftServer> serverSupplier;

	public FtbNations(Supplier<MinecraftServer> serverSupplier) {
		this.serverSupplier = serverSupplier;
	}

	/**
	 * Fetched from the FTB API on each call; no manager reference is kept.
	 */
	private TeamManager manager() {
		return FTBTeamsAPI.api().getManager();
	}

	/**
	 * Command source for the FTB party operations that demand one (forceDisband,
	 * transferOwnership).
	 */
	private CommandSourceStack consoleSource() {
		return serverSupplier.get().createCommandSourceStack();
	}

	@Override
	public Optional<Nation> findById(NationId id) {
		// Team ids double as nation ids; an existing team without the nation flag still yields
		// empty, for example a team minted by mintNationId before add has written its data.
		return manager().getTeamByID(id.value())
			.filter(WnTeamMeta::isNation)
			.map(WnTeamMeta::read);
	}

	@Override
	public Optional<Nation> findByPlayer(UUID playerId) {
		return manager().getTeamForPlayerID(playerId)
			.filter(WnTeamMeta::isNation)
			.map(WnTeamMeta::read);
	}

	@Override
	public Optional<NationId> nationIdForPlayer(UUID playerId) {
		// Same lookup as findByPlayer but returns only the id, skipping the full decode done by
		// WnTeamMeta.read.
		return manager().getTeamForPlayerID(playerId)
			.filter(WnTeamMeta::isNation)
			.map(t -> new NationId(t.getId()));
	}

	@Override
	public Collection<Nation> all() {
		List<Nation> result = new ArrayList<>();
		// Walks every FTB team, nation or not, and decodes a fresh Nation from each flagged team's
		// data on every call.
		for (Team team : manager().getTeams()) {
			if (WnTeamMeta.isNation(team)) {
				result.add(WnTeamMeta.read(team));
			}
		}
		return result;
	}

	@Override
	public int count() {
		int n = 0;
		for (Team team : manager().getTeams()) {
			if (WnTeamMeta.isNation(team)) n++;
		}
		return n;
	}

	@Override
	public void clear() {
		// Teams are owned by FTB; nothing to clear here.
	}

	// ── writes ──────────────────────────────────────────────────────────────

	@Override
	public void add(Nation nation) {
		// The nation id must already name an FTB team, which mintNationId guarantees; add never
		// creates a team itself.
		Team team = manager().getTeamByID(nation.id().value()).orElse(null);
		if (team == null) {
			throw new IllegalStateException("No FTB team for new nation " + nation.id()
				+ ": mintNationId() must create the team before Nation.create() calls add()");
		}
		// Replaces the team's whole "wn" data and sets the nation flag, so from here on the find
		// methods return this nation.
		WnTeamMeta.write(team, nation);
	}

	@Override
	public void remove(NationId id) {
		// A missing team or one that is not a PartyTeam is silently skipped; a disband failure is
		// rethrown unchecked with the nation id.
		manager().getTeamByID(id.value()).ifPresent(team -> {
			if (team instanceof PartyTeam party) {
				try {
					party.forceDisband(consoleSource());
				} catch (CommandSyntaxException e) {
					throw new IllegalStateException("Failed to disband FTB team for nation " + id, e);
				}
			}
		});
	}

	// ── event intake surface ─────────────────────────────────────────────────

	@Override
	public void indexPlayer(UUID playerId, NationId nationId) {
		// Adds the player to the nation's team at MEMBER rank; nothing happens if no team has this
		// id.
		manager().getTeamByID(nationId.value()).ifPresent(team -> {
			if (team instanceof AbstractTeamBase base) {
				base.addMember(playerId, TeamRank.MEMBER);
				team.markDirty();
			}
		});
	}

	@Override
	public void unindexPlayer(UUID playerId) {
		// Removes the player from whatever team FTB currently lists them in, with no nation-flag
		// check.
		manager().getTeamForPlayerID(playerId).ifPresent(team -> {
			if (team instanceof AbstractTeamBase base) {
				base.removeMember(playerId);
				team.markDirty();
			}
		});
	}

	@Override
	public void onRoleChanged(NationId nationId, UUID playerId, int newRank) {
		// Rank changes go through addMember with the mapped rank; for example newRank 0 gives
		// OFFICER and newRank 3 gives MEMBER.
		manager().getTeamByID(nationId.value()).ifPresent(team -> {
			if (team instanceof AbstractTeamBase base) {
				// newRank 0 maps to OFFICER; any other value maps to MEMBER
				base.addMember(playerId, newRank == 0 ? TeamRank.OFFICER : TeamRank.MEMBER);
				team.markDirty();
			}
		});
	}

	@Override
	public void onRenamed(NationId nationId, String newName) {
		manager().getTeamByID(nationId.value()).ifPresent(team -> {
			// Mirrors the nation's new name into the FTB display-name property.
			team.setProperty(TeamProperties.DISPLAY_NAME, newName);
		});
	}

	@Override
	public void onLeaderChanged(NationId nationId, UUID oldLeader, UUID newLeader) {
		// Only the new leader's UUID is used; the GameProfile's name is the fixed string "wn".
		// Non-party teams are skipped.
		manager().getTeamByID(nationId.value()).ifPresent(team -> {
			if (team instanceof PartyTeam party) {
				try {
					party.transferOwnership(consoleSource(), new GameProfile(newLeader, "wn"));
				} catch (CommandSyntaxException e) {
					throw new IllegalStateException("Failed to transfer FTB ownership for nation " + nationId, e);
				}
			}
		});
	}

	// ── mintNationId ─────────────────────────────────────────────────────────

	@Override
	public NationId mintNationId(UUID founder, String name) {
		MinecraftServer server = serverSupplier.get();
		ServerPlayer player = server.getPlayerList().getPlayer(founder);
		// An offline founder stops creation here, before the mint guard is opened or any team is
		// made.
		if (player == null) {
			// FTB's createPartyTeam requires an online player; founders must be connected
			// to create a nation.
			throw new IllegalStateException("Founder must be online to create a nation (FTB party creation requires it)");
		}
		// The guard is opened right before team creation and closed in the finally block, so it
		// stays open only for the createPartyTeam call, even when that call throws.
		FtbMintGuard.begin();
		Team team;
		try {
			team = manager().createPartyTeam(player, name, null, null);
		} catch (CommandSyntaxException e) {
			// FTB's command error is rethrown unchecked, keeping its message as the exception
			// message.
			throw new IllegalStateException(e.getMessage(), e);
		} finally {
			FtbMintGuard.end();
		}
		// The new team's id becomes the nation id; the team carries no nation flag until add
		// writes to it.
		return new NationId(team.getId());
	}
}
