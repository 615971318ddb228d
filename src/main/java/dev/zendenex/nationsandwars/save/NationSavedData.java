/*
 * Converts the nation directory to and from NBT. `load` clears the given directory, rebuilds each
 * nation from the compounds in the "nations" list and adds it back, and `writeNbt` walks the
 * directory and writes the same keys. While loading, a set of player UUIDs already placed makes
 * sure a player listed in several nations is kept only in the first entry read. An entry whose
 * leader is not among its kept members, or that throws while being read, is skipped, and its
 * players are released for later entries. Each entry's roles are read before its members so that
 * member role ids can be checked against them.
 */
package dev.zendenex.nationsandwars.save;

import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationColor;
import dev.zendenex.nationsandwars.nation.NationCustomRole;
import dev.zendenex.nationsandwars.nation.NationDirectory;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NationSavedData implements WnPersistable {
    private static final Logger LOGGER = LoggerFactory.getLogger(NationSavedData.class);
    public static final String ID = "wn_nations";

    /**
     * Shared with the caller: `load` fills this same directory and wraps it, so `writeNbt` saves
     * whatever the directory holds at the time it is called.
     */
    private final NationDirectory directory;

    public NationSavedData(NationDirectory directory) { this.directory = directory; }

    public static NationSavedData load(CompoundTag tag, NationDirectory directory) {
        // Clearing first means a tag with no "nations" key leaves an empty directory, not the
        // previous contents.
        directory.clear();
        // Player UUIDs accepted into any nation so far in this load; a member whose UUID is
        // already here is dropped from the current entry.
        Set<UUID> claimedPlayers = new HashSet<>();
        if (tag.contains("nations")) {
            ListTag nationList = tag.getList("nations", Tag.TAG_COMPOUND);
            for (int i = 0; i < nationList.size(); i++) {
                CompoundTag n = nationList.getCompound(i);
                // Declared outside the try so the catch can release the players this entry already
                // claimed.
                List<NationMember> members = new ArrayList<>();
                try {
                    // A malformed id or leader string makes `UUID.fromString` throw, which sends
                    // the whole entry to the catch below, so the nation is not added.
                    NationId id = new NationId(UUID.fromString(n.getString("id")));
                    String name = n.getString("name");
                    UUID leader = UUID.fromString(n.getString("leader"));

                    NationRoles roles;
                    if (n.contains("roles")) {
                        List<NationCustomRole> roleList = new ArrayList<>();
                        ListTag rl = n.getList("roles", Tag.TAG_COMPOUND);
                        for (int r = 0; r < rl.size(); r++) {
                            CompoundTag rt = rl.getCompound(r);
                            // A bad role id is not caught here, so it skips the whole nation,
                            // unlike a bad member role id further down.
                            NationRoleId roleId = NationRoleId.of(UUID.fromString(rt.getString("id")));
                            String roleName = rt.getString("name");
                            EnumSet<NationPermission> perms = EnumSet.noneOf(NationPermission.class);
                            ListTag pl = rt.getList("permissions", Tag.TAG_STRING);
                            for (int p = 0; p < pl.size(); p++) {
                                // Unknown permission names are dropped one by one, so a role keeps
                                // the permissions that still parse.
                                try { perms.add(NationPermission.valueOf(pl.getString(p))); }
                                catch (IllegalArgumentException ignored) {}
                            }
                            int color = rt.contains("color") ? rt.getInt("color") : NationCustomRole.DEFAULT_COLOR;
                            roleList.add(new NationCustomRole(roleId, roleName, perms, color));
                        }
                        // A present but empty roles list is treated like a missing one and gets
                        // the seeded defaults.
                        roles = roleList.isEmpty() ? NationRoles.seedDefaults() : NationRoles.of(roleList);
                    } else {
                        roles = NationRoles.seedDefaults();
                    }

                    ListTag memberList = n.getList("members", Tag.TAG_COMPOUND);
                    for (int j = 0; j < memberList.size(); j++) {
                        CompoundTag m = memberList.getCompound(j);
                        UUID pid = UUID.fromString(m.getString("playerId"));
                        // `Set.add` returns false for a repeat. For example, if player P is listed
                        // in nation A and then in nation B, P stays in A and is dropped from B.
                        if (!claimedPlayers.add(pid)) {
                            LOGGER.warn("Player {} is in multiple nations on load; dropping duplicate from '{}'", pid, name);
                            continue;
                        }
                        long joinedAt = m.contains("joinedAt") ? m.getLong("joinedAt") : 0L;
                        // The leader keeps a null role id. Any other member with a missing,
                        // unparseable or unknown role id is put in the nation's lowest-ranked
                        // role.
                        NationRoleId roleId = null;
                        if (!pid.equals(leader)) {
                            if (m.contains("roleId")) {
                                try {
                                    NationRoleId candidate = NationRoleId.of(UUID.fromString(m.getString("roleId")));
                                    roleId = roles.byId(candidate).isPresent() ? candidate : roles.lowestRank().id();
                                } catch (IllegalArgumentException e) {
                                    roleId = roles.lowestRank().id();
                                }
                            } else {
                                roleId = roles.lowestRank().id();
                            }
                        }
                        members.add(new NationMember(pid, roleId, joinedAt));
                    }

                    // When the leader was dropped as a duplicate or never listed, the nation is
                    // not restored.
                    boolean leaderPresent = members.stream().anyMatch(mm -> mm.playerId().equals(leader));
                    if (!leaderPresent) {
                        LOGGER.error("Nation '{}' lost its leader to a duplicate-member conflict; skipping", name);
                        // Unclaiming this entry's members lets a later nation entry that also
                        // lists them keep them.
                        members.forEach(mm -> claimedPlayers.remove(mm.playerId()));
                        continue;
                    }

                    NationColor color = n.contains("color")
                            ? new NationColor(n.getInt("color"))
                            : NationColor.defaultColor();
                    String description = n.contains("description") ? n.getString("description") : "";
                    NationHome home = null;
                    if (n.contains("home")) {
                        CompoundTag h = n.getCompound("home");
                        home = NationHome.of(h.getString("dim"), h.getInt("x"), h.getInt("y"), h.getInt("z"));
                    }

                    // `Nation.restore` gets the members first, and the roles read above are
                    // applied afterwards. xp is read unconditionally, so a missing key restores
                    // `getInt`'s default of 0.
                    Nation nation = Nation.restore(id, name, leader, members, color, description, home);
                    nation.restoreRoles(roles);
                    nation.restoreXp(n.getInt("xp"));
                    if (n.contains("peakClaims")) nation.restorePeakClaims(n.getInt("peakClaims"));
                    // The record is restored when either count is present; the absent one reads as
                    // 0.
                    if (n.contains("warsWon") || n.contains("warsLost")) {
                        nation.restoreWarRecord(n.getInt("warsWon"), n.getInt("warsLost"));
                    }
                    if (n.contains("motd")) nation.restoreMotd(n.getString("motd"));
                    if (n.contains("createdAt")) nation.restoreCreatedAt(n.getLong("createdAt"));
                    if (n.contains("tier")) {
                        // A tier name that `parse` returns null for leaves the nation's tier as
                        // `restore` set it; `joinPolicy` below is handled the same way.
                        NationTier t = NationTier.parse(n.getString("tier"));
                        if (t != null) nation.restoreTier(t);
                    }
                    if (n.contains("joinPolicy")) {
                        NationJoinPolicy jp = NationJoinPolicy.parse(n.getString("joinPolicy"));
                        if (jp != null) nation.restoreJoinPolicy(jp);
                    }
                    if (n.contains("allowAllyBuild")) nation.restoreAllowAllyBuild(n.getBoolean("allowAllyBuild"));
                    if (n.contains("bonusClaims")) nation.restoreBonusClaims(n.getInt("bonusClaims"));
                    if (n.contains("tag")) nation.restoreTag(n.getString("tag"));
                    // The key must hold an int array; any other tag type under "customBanner" is
                    // ignored.
                    if (n.contains("customBanner", Tag.TAG_INT_ARRAY)) {
                        int[] banner = n.getIntArray("customBanner");
                        // Drop a wrong-size pixel array from a corrupt save
                        // rather than restore a bad banner.
                        if (banner.length == Nation.BANNER_PIXEL_COUNT) {
                            nation.restoreCustomBanner(banner);
                        } else {
                            LOGGER.warn("Nation '{}' has a corrupt customBanner ({} pixels, expected {}); dropping and using the default banner",
                                    name, banner.length, Nation.BANNER_PIXEL_COUNT);
                        }
                    }
                    // A nation reaches the directory only after every restore step above has run
                    // without throwing.
                    directory.add(nation);
                } catch (Exception e) {
                    // Only the exception message is logged, and this entry's nation is not added.
                    LOGGER.error("Failed to load nation entry: {}", e.getMessage());
                    // Releases the members this entry had kept, as for a nation that lost its leader.
                    members.forEach(mm -> claimedPlayers.remove(mm.playerId()));
                }
            }
        }
        return new NationSavedData(directory);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        ListTag nationList = new ListTag();
        for (Nation n : directory.all()) {
            CompoundTag nt = new CompoundTag();
            nt.putString("id", n.id().value().toString());
            nt.putString("name", n.name());
            nt.putString("leader", n.leader().toString());

            ListTag memberList = new ListTag();
            for (NationMember m : n.members()) {
                CompoundTag mt = new CompoundTag();
                mt.putString("playerId", m.playerId().toString());
                // A null role id, as the leader has, writes no key; `load` never reads a role id
                // for the leader anyway.
                if (m.roleId() != null) mt.putString("roleId", m.roleId().value().toString());
                mt.putLong("joinedAt", m.joinedAt());
                memberList.add(mt);
            }
            nt.put("members", memberList);

            ListTag roleList = new ListTag();
            for (NationCustomRole role : n.roles().list()) {
                CompoundTag rt = new CompoundTag();
                rt.putString("id", role.id().value().toString());
                rt.putString("name", role.name());
                ListTag permList = new ListTag();
                // Permissions are stored by enum name, which `valueOf` in `load` turns back into
                // constants.
                for (NationPermission p : role.permissions()) permList.add(StringTag.valueOf(p.name()));
                rt.put("permissions", permList);
                // Always write the colour so every role's colour round-trips,
                // including black and zero values.
                rt.putInt("color", role.color());
                roleList.add(rt);
            }
            nt.put("roles", roleList);

            nt.putInt("color", n.color().argb());
            nt.putString("description", n.description());

            // Without a home there is no "home" key, and `load` then passes a null home.
            n.home().ifPresent(h -> {
                CompoundTag ht = new CompoundTag();
                ht.putString("dim", h.dimension());
                ht.putInt("x", h.blockX());
                ht.putInt("y", h.blockY());
                ht.putInt("z", h.blockZ());
                nt.put("home", ht);
            });

            nt.putInt("xp", n.xp());
            // These counts are always written, so `load`'s presence checks only matter for tags
            // written without them.
            nt.putInt("peakClaims", n.peakClaimCount());
            nt.putInt("warsWon", n.warsWon());
            nt.putInt("warsLost", n.warsLost());
            // An empty motd or tag and zero bonus claims write no key, and `load` then leaves the
            // nation's own values for them.
            if (!n.motd().isEmpty()) nt.putString("motd", n.motd());
            nt.putLong("createdAt", n.createdAt());
            nt.putString("tier", n.tier().name());
            nt.putString("joinPolicy", n.joinPolicy().name());
            nt.putBoolean("allowAllyBuild", n.allowAllyBuild());
            if (n.bonusClaims() != 0) nt.putInt("bonusClaims", n.bonusClaims());
            if (!n.tag().isEmpty()) nt.putString("tag", n.tag());
            int[] banner = n.customBanner();
            // A null banner writes no key, so `load` leaves the nation without a custom banner.
            if (banner != null) nt.putIntArray("customBanner", banner);

            nationList.add(nt);
        }
        tag.put("nations", nationList);
        return tag;
    }
}
