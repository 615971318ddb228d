package dev.zendenex.nationsandwars.integration.ftb;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationColor;
import dev.zendenex.nationsandwars.nation.NationCustomRole;
import dev.zendenex.nationsandwars.nation.NationHome;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationJoinPolicy;
import dev.zendenex.nationsandwars.nation.NationMember;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.nation.NationRoleId;
import dev.zendenex.nationsandwars.nation.NationRoles;
import dev.zendenex.nationsandwars.nation.NationTier;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps a Nation to and from the FTB team's extra NBT, all under the "wn" compound. Name, owner,
 * members and color live on the team itself.
 */
public final class WnTeamMeta {

	private static final Logger LOGGER = LoggerFactory.getLogger(WnTeamMeta.class);

	private static final String KEY = "wn";
	private static final String NATION_FLAG = "wn_nation";

	private WnTeamMeta() {}

	public static boolean isNation(Team team) {
		// A missing "wn" compound reads as empty, so teams never marked are not nations.
		return team.getExtraData().getCompound(KEY).getBoolean(NATION_FLAG);
	}

	public static void markAsNation(Team team) {
		// Existing "wn" keys are kept. The compound is put back because a missing key yields a
		// fresh compound that is not attached to the team.
		CompoundTag wn = team.getExtraData().getCompound(KEY);
		wn.putBoolean(NATION_FLAG, true);
		team.getExtraData().put(KEY, wn);
		team.markDirty();
	}

	public static Nation read(Team team) {
		NationId id = new NationId(team.getId());
		String name = team.getName().getString();
		UUID leader = team.getOwner();

		CompoundTag wn = team.getExtraData().getCompound(KEY);
		CompoundTag joinedAtTag = wn.getCompound("joinedAt");
		CompoundTag memberRolesTag = wn.getCompound("memberRoles");

		// Decode roles list — fall back to seedDefaults() when there is no "roles" key
		// or no role could be decoded.
		NationRoles roles;
		if (wn.contains("roles")) {
			List<NationCustomRole> roleList = new ArrayList<>();
			// A list holding another tag type reads as empty.
			ListTag rl = wn.getList("roles", Tag.TAG_COMPOUND);
			for (int i = 0; i < rl.size(); i++) {
				CompoundTag rt = rl.getCompound(i);
				try {
					NationRoleId roleId = NationRoleId.of(UUID.fromString(rt.getString("id")));
					String roleName = rt.getString("name");
					EnumSet<NationPermission> perms = EnumSet.noneOf(NationPermission.class);
					ListTag pl = rt.getList("permissions", Tag.TAG_STRING);
					for (int p = 0; p < pl.size(); p++) {
						// An unknown permission name drops only that permission, not the role.
						try { perms.add(NationPermission.valueOf(pl.getString(p))); }
						catch (IllegalArgumentException ignored) {}
					}
					// Roles stored without a color get this default.
					int color = rt.contains("color") ? rt.getInt("color") : NationCustomRole.DEFAULT_COLOR;
					roleList.add(new NationCustomRole(roleId, roleName, perms, color));
				} catch (IllegalArgumentException ignored) {}
			}
			// If no role decoded, defaults are seeded just as when nothing was stored.
			roles = roleList.isEmpty() ? NationRoles.seedDefaults() : NationRoles.of(roleList);
		} else {
			roles = NationRoles.seedDefaults(); // no stored roles: seed the defaults
		}

		List<NationMember> members = new ArrayList<>();
		// Owner entries appear in this map too and are handled below.
		for (java.util.Map.Entry<UUID, TeamRank> entry : team.getPlayersByRank(TeamRank.MEMBER).entrySet()) {
			UUID playerId = entry.getKey();
			// Missing joinedAt defaults to 0L.
			long joinedAt = joinedAtTag.contains(playerId.toString()) ? joinedAtTag.getLong(playerId.toString()) : 0L;
			// Resolve role assignment. Owner always gets null.
			// Non-owners decode from memberRolesTag, falling back to roles.lowestRank() if missing.
			NationRoleId roleId;
			if (entry.getValue() == TeamRank.OWNER) {
				roleId = null;
			} else {
				NationRoleId candidate = memberRolesTag.contains(playerId.toString())
					? tryParseRoleId(memberRolesTag.getString(playerId.toString()))
					: null;
				// Validate the decoded id exists in the decoded roles; fall back to lowestRank if not.
				roleId = (candidate != null && roles.byId(candidate).isPresent())
					? candidate
					: roles.lowestRank().id();
			}
			members.add(new NationMember(playerId, roleId, joinedAt));
		}

		// Color comes from the FTB team color property, forced to opaque.
		NationColor color = new NationColor(team.getProperty(TeamProperties.COLOR).rgb() | 0xFF000000);

		String description = wn.getString("description"); // "" when missing (getString default)

		NationHome home = null;
		if (wn.contains("home")) {
			CompoundTag h = wn.getCompound("home");
			// Missing coordinates read as 0.
			home = NationHome.of(h.getString("dim"), h.getInt("x"), h.getInt("y"), h.getInt("z"));
		}

		Nation nation = Nation.restore(id, name, leader, members, color, description, home);

		// Apply the seeded/decoded roles.
		nation.restoreRoles(roles);

		// Restore XP from persisted NBT directly rather than granting it.
		nation.restoreXp(wn.getInt("xp"));
		// Restore the peak watermark.
		if (wn.contains("peakClaims")) nation.restorePeakClaims(wn.getInt("peakClaims"));
		if (wn.contains("bonusClaims")) nation.restoreBonusClaims(wn.getInt("bonusClaims"));
		// Restore war record. A missing counter reads as 0.
		if (wn.contains("warsWon") || wn.contains("warsLost")) {
			nation.restoreWarRecord(wn.getInt("warsWon"), wn.getInt("warsLost"));
		}
		if (wn.contains("motd")) nation.restoreMotd(wn.getString("motd"));
		if (wn.contains("createdAt")) nation.restoreCreatedAt(wn.getLong("createdAt"));
		// An unknown tier or join policy name keeps whatever Nation.restore set.
		if (wn.contains("tier")) { NationTier t = NationTier.parse(wn.getString("tier")); if (t != null) nation.restoreTier(t); }
		if (wn.contains("joinPolicy")) { NationJoinPolicy jp = NationJoinPolicy.parse(wn.getString("joinPolicy")); if (jp != null) nation.restoreJoinPolicy(jp); }
		if (wn.contains("allowAllyBuild")) nation.restoreAllowAllyBuild(wn.getBoolean("allowAllyBuild"));
		if (wn.contains("tag")) nation.restoreTag(wn.getString("tag"));
		// A customBanner of the wrong length is dropped and logged; the nation keeps
		// its default banner.
		if (wn.contains("customBanner", Tag.TAG_INT_ARRAY)) {
			int[] banner = wn.getIntArray("customBanner");
			// Only exactly 512 ints are accepted.
			if (banner.length == Nation.BANNER_PIXEL_COUNT) {
				nation.restoreCustomBanner(banner);
			} else {
				LOGGER.warn("Nation '{}' (team {}) has a corrupt customBanner ({} pixels, expected {}); dropping and using the default banner",
					name, team.getId(), banner.length, Nation.BANNER_PIXEL_COUNT);
			}
		}

		return nation;
	}

	private static NationRoleId tryParseRoleId(String s) {
		try { return NationRoleId.of(UUID.fromString(s)); }
		catch (IllegalArgumentException ignored) { return null; }
	}

	public static void write(Team team, Nation nation) {
		// Mirror the nation color into the FTB team color, without the alpha byte.
		team.setProperty(TeamProperties.COLOR, Color4I.rgb(nation.color().argb() & 0xFFFFFF));

		// This is a fresh compound, so keys not written below are dropped and the nation flag has
		// to be set again here.
		CompoundTag wn = new CompoundTag();
		wn.putBoolean(NATION_FLAG, true);
		wn.putInt("xp", nation.xp());
		wn.putInt("peakClaims", nation.peakClaimCount());
		wn.putInt("bonusClaims", nation.bonusClaims());
		wn.putInt("warsWon", nation.warsWon());
		wn.putInt("warsLost", nation.warsLost());
		// Empty description, motd and tag are not stored. Read gives "" for a missing description
		// and skips the restore for motd and tag.
		if (!nation.description().isEmpty()) {
			wn.putString("description", nation.description());
		}
		if (!nation.motd().isEmpty()) wn.putString("motd", nation.motd());
		wn.putLong("createdAt", nation.createdAt());
		wn.putString("tier", nation.tier().name());
		wn.putString("joinPolicy", nation.joinPolicy().name());
		wn.putBoolean("allowAllyBuild", nation.allowAllyBuild());
		if (!nation.tag().isEmpty()) wn.putString("tag", nation.tag());
		// Only nations with a custom banner store one.
		int[] banner = nation.customBanner();
		// A null banner stores nothing, so read leaves the default banner.
		if (banner != null) wn.putIntArray("customBanner", banner);

		// Custom roles list (serialize NationRoles fully).
		ListTag roleList = new ListTag();
		for (NationCustomRole role : nation.roles().list()) {
			CompoundTag rt = new CompoundTag();
			rt.putString("id", role.id().value().toString());
			rt.putString("name", role.name());
			ListTag permList = new ListTag();
			for (NationPermission p : role.permissions()) {
				permList.add(StringTag.valueOf(p.name()));
			}
			rt.put("permissions", permList);
			rt.putInt("color", role.color());
			roleList.add(rt);
		}
		// Always written, even when empty. Read then seeds defaults for an empty list.
		wn.put("roles", roleList);

		nation.home().ifPresent(h -> {
			CompoundTag ht = new CompoundTag();
			ht.putString("dim", h.dimension());
			ht.putInt("x", h.blockX());
			ht.putInt("y", h.blockY());
			ht.putInt("z", h.blockZ());
			wn.put("home", ht);
		});

		// Persist joinedAt and member role assignments for every member in one pass.
		CompoundTag joinedAtTag = new CompoundTag();
		CompoundTag memberRolesTag = new CompoundTag();
		for (NationMember m : nation.members()) {
			joinedAtTag.putLong(m.playerId().toString(), m.joinedAt());
			// Members without a role store no entry. On read the owner gets null again and any
			// other such member gets the lowest rank.
			if (m.roleId() != null) {
				memberRolesTag.putString(m.playerId().toString(), m.roleId().value().toString());
			}
		}
		wn.put("joinedAt", joinedAtTag);
		wn.put("memberRoles", memberRolesTag);

		// Replaces the previous "wn" compound entirely.
		team.getExtraData().put(KEY, wn);
		team.markDirty(); // persist + sync
	}

	/** Writes {@code joinedAt.<playerId> = timestamp} into the team's {@code "wn"} NBT. */
	public static void recordJoinedAt(Team team, java.util.UUID playerId, long timestamp) {
		// Read-modify-write of the existing data. Both compounds are put back because a missing
		// key yields a fresh, detached compound.
		CompoundTag wn = team.getExtraData().getCompound(KEY);
		CompoundTag joinedAtTag = wn.getCompound("joinedAt");
		joinedAtTag.putLong(playerId.toString(), timestamp);
		wn.put("joinedAt", joinedAtTag);
		team.getExtraData().put(KEY, wn);
		team.markDirty();
	}

	/** Removes the {@code joinedAt.<playerId>} entry from the team's {@code "wn"} NBT. */
	public static void clearJoinedAt(Team team, java.util.UUID playerId) {
		CompoundTag wn = team.getExtraData().getCompound(KEY);
		CompoundTag joinedAtTag = wn.getCompound("joinedAt");
		// Removing an absent entry changes nothing, but the team is still marked dirty.
		joinedAtTag.remove(playerId.toString());
		wn.put("joinedAt", joinedAtTag);
		team.getExtraData().put(KEY, wn);
		team.markDirty();
	}
}
