/*
 * Serializes a per-player snapshot of nations, roles, diplomacy, wars, claims, captures and war
 * history into a byte payload on the server, and parses it back into a WnClientState on the
 * client. encode writes every section in a fixed order and decode reads them back in exactly that
 * order, so a field added to one must be added at the same position in the other, or every later
 * read shifts. sendToPlayer encodes once per call, while broadcast groups recipients by contextKey
 * and reuses one encoded byte array per group. register must run on the client before payloads
 * arrive on the ID channel; its receiver decodes each payload and passes the result to
 * WnClientState.update.
 */
package dev.zendenex.nationsandwars.network;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationCustomRole;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationLogEntry;
import dev.zendenex.nationsandwars.nation.NationMember;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.nation.NationTier;
import dev.zendenex.nationsandwars.war.CaptureProgress;
import dev.zendenex.nationsandwars.war.WarEndReason;
import dev.zendenex.nationsandwars.war.WarId;
import dev.zendenex.nationsandwars.war.WarModel;
import dev.zendenex.nationsandwars.war.WarRecord;
import dev.zendenex.nationsandwars.war.WarSession;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-to-client packet carrying the nation, diplomacy, war and claim state
 * the client needs, personalized for the receiving player.
 */
@SuppressWarnings("null")
public final class WnSyncPacket {

    /**
     * Channel identifier used both when sending and when registering the client receiver, so the
     * two sides must agree on it.
     */
    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("nationsandwars", "sync");

    /**
     * Not instantiable; every member is static.
     */
    private WnSyncPacket() {}

    public static void register() {
        // Each received byte array is wrapped in a FriendlyByteBuf, decoded from the start, and
        // the resulting snapshot replaces the client state through WnClientState.update.
        WnNetworkIO.registerS2CReceiver(ID, data -> {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
            WnClientState.update(decode(buf));
        });
    }

    /** How many activity-log entries the sync packet carries. */
    public static final int LOG_SYNC_LIMIT = 20;

    /**
     * Build a personalized sync packet for a single player and send it.
     * The viewer-specific data (nation id, custom-role id, invites) varies per
     * recipient; everything else is shared, so see {@link #broadcast} for the
     * cached fan-out used on mass updates.
     */
    public static void sendToPlayer(ServerPlayer player, WnWorldState ws) {
        // No caching here: the whole world state is encoded again for this one viewer on every
        // call.
        WnNetworkIO.sendToPlayer(player, ID, encodeToBytes(player.getUUID(), player.getServer(), ws));
    }

    /**
     * Send a sync packet to a set of players.
     *
     * <p>The payload is identical for every recipient except the viewer-specific
     * fields (own nation/rank, invites, applications), so players are grouped by
     * that context and each group's payload is encoded once and the same byte
     * array is sent to every player in the group. This avoids re-encoding the
     * whole world state per player.
     */
    public static void broadcast(Collection<ServerPlayer> players, MinecraftServer server, WnWorldState ws) {
        // Cache from context key to encoded bytes, scoped to this one broadcast call. Example:
        // three unaffiliated players with no invites and no applications all produce the key
        // "x|i:|a:", so encode runs once and all three receive the same array. The payload is
        // built with the UUID of the first player seen for a key, which is only correct as far as
        // contextKey covers every field encode derives from the viewer.
        Map<String, byte[]> cache = new HashMap<>();
        for (ServerPlayer player : players) {
            // The lambda runs only on a cache miss, and then uses the current player's UUID as the
            // viewer for the encode.
            byte[] data = cache.computeIfAbsent(contextKey(player.getUUID(), ws),
                    k -> encodeToBytes(player.getUUID(), server, ws));
            WnNetworkIO.sendToPlayer(player, ID, data);
        }
    }

    /** Encode the whole sync payload for {@code viewerId} into raw bytes. */
    static byte[] encodeToBytes(UUID viewerId, MinecraftServer server, WnWorldState ws) {
        // Growable heap buffer; encode writes into it without knowing the final size ahead of
        // time.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        encode(buf, viewerId, server, ws);
        // Copies exactly the written bytes into a plain array, so the result can be stored in the
        // broadcast cache and sent to several players.
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        return data;
    }

    /**
     * The viewer-specific portion of the sync payload — everything that can vary
     * between two recipients. Players sharing this key receive the same cached
     * payload, so it bounds how many distinct encodes a broadcast needs. Only
     * the ids are included: the resolved names/roles all derive from them against
     * the same shared state.
     */
    static String contextKey(UUID viewerId, WnWorldState ws) {
        // Nation ids are turned into strings, sorted and comma-joined, so the key does not depend
        // on list order. Example: invites from nations B then A give "A,B", the same as A then B.
        String invite = ws.pendingInvites().invitesFor(viewerId).stream()
                .map(id -> id.value().toString()).sorted().collect(Collectors.joining(","));
        String applied = ws.joinRequests().applicationsOf(viewerId).stream()
                .map(id -> id.value().toString()).sorted().collect(Collectors.joining(","));
        Optional<Nation> own = ws.nations().findByPlayer(viewerId);
        if (own.isPresent()) {
            // The key records the nation id and the viewer's rank; for a player of rank 2 it reads
            // "n:<nation uuid>:2|i:<invites>|a:<applications>".
            int rank = own.get().rankOf(viewerId);
            return "n:" + own.get().id().value() + ":" + rank + "|i:"
                    + invite + "|a:" + applied;
        }
        // Unaffiliated players get the "x" form, which never collides with the "n:" form used for
        // nation members.
        return "x|i:" + invite + "|a:" + applied;
    }

    /**
     * Sections are written in this order: viewer header, permission mask, MOTD, log tail,
     * applicants, own members, all nations, membership map, diplomacy, active wars, claims,
     * captures, war history, invites, applications. decode must mirror that order.
     */
    static void encode(FriendlyByteBuf buf, UUID viewerId, MinecraftServer server, WnWorldState ws) {
        Optional<Nation> own = ws.nations().findByPlayer(viewerId);

        // ── Viewer-specific header ──
        boolean inNation = own.isPresent();
        // An empty string stands for "no nation"; decode turns it back into a null id.
        String ownIdStr = own.map(n -> n.id().value().toString()).orElse("");
        String ownName = own.map(Nation::name).orElse("");
        boolean ownLeader = own.map(n -> n.isLeader(viewerId)).orElse(false);
        // Custom role — empty when not in a nation or when the player has no
        // role record. The "hasOwnRole" flag is always sent for clean parsing.
        Optional<NationCustomRole> ownRole = own.flatMap(n -> n.customRoleOf(viewerId));
        // Fallback colour constant sent when the viewer has no nation, so the colour field is
        // always present on the wire.
        int ownColor = own.map(n -> n.color().argb()).orElse(0xFF888888);

        buf.writeBoolean(inNation);
        buf.writeUtf(ownIdStr);
        buf.writeUtf(ownName);
        buf.writeBoolean(ownLeader);
        // The flag tells decode whether to read the three role fields that follow; without a role
        // decode uses a null id, an empty name and rank -1.
        buf.writeBoolean(ownRole.isPresent());
        if (ownRole.isPresent()) {
            buf.writeUUID(ownRole.get().id().value());
            buf.writeUtf(ownRole.get().name());
            // The rank comes from Nation.rankOf for the viewer, not from the role record.
            buf.writeVarInt(own.get().rankOf(viewerId));
        }
        // ARGB values with the alpha high bit set are negative ints; writeVarInt still encodes
        // them (as five bytes) and readVarInt restores the same int.
        buf.writeVarInt(ownColor);

        // Viewer's effective permission set in their own nation — pre-computed
        // server-side so the client doesn't have to mirror the permission
        // logic. Sent as a single varint bit-mask: each NationPermission enum
        // ordinal is one bit.
        int permMask = 0;
        // Bit i stands for NationPermission.values()[i], and decode uses the same order, so
        // reordering the enum changes what every mask means. Example: if only the permissions at
        // ordinals 0 and 2 are granted, the mask is 0b101 = 5.
        if (own.isPresent()) {
            NationPermission[] perms = NationPermission.values();
            for (int i = 0; i < perms.length; i++) {
                if (own.get().can(viewerId, perms[i])) permMask |= (1 << i);
            }
        }
        buf.writeVarInt(permMask);

        // Nation MOTD; empty string means "no announcement set".
        buf.writeUtf(own.map(Nation::motd).orElse(""));

        // Activity log tail — the viewer's own nation's recent events, at most
        // LOG_SYNC_LIMIT entries. Empty when the viewer is unaffiliated.
        List<NationLogEntry> ownLog = own.map(n -> ws.nationLog().recent(n.id(), LOG_SYNC_LIMIT)).orElse(List.of());
        // Count prefix first, then one timestamp and message pair per entry; an unaffiliated
        // viewer gets a count of 0.
        buf.writeVarInt(ownLog.size());
        for (NationLogEntry e : ownLog) {
            buf.writeLong(e.timestamp());
            buf.writeUtf(e.message());
        }

        // Pending applicants — only populated when the viewer has MANAGE_APPLICANTS.
        List<UUID> applicantIds = List.of();
        // Without a nation or without MANAGE_APPLICANTS the list stays empty, and only a zero
        // count is written.
        if (own.isPresent() && own.get().can(viewerId, NationPermission.MANAGE_APPLICANTS)) {
            applicantIds = new ArrayList<>(ws.joinRequests().applicants(own.get().id()));
            // Sorted case-insensitively by recorded player name. Applicants with no recorded name
            // sort as the empty string, so they come first.
            applicantIds.sort(Comparator.comparing(
                    (UUID id) -> ws.playerNames().get(id).orElse(""),
                    String.CASE_INSENSITIVE_ORDER));
        }
        buf.writeVarInt(applicantIds.size());
        for (UUID a : applicantIds) {
            buf.writeUUID(a);
            // A null server is tolerated; the name then comes from recorded player names or the
            // UUID fallback.
            ServerPlayer onlineApplicant = server != null ? server.getPlayerList().getPlayer(a) : null;
            String applicantName = onlineApplicant != null
                    ? onlineApplicant.getName().getString()
                    : ws.playerNames().get(a).orElse(a.toString().substring(0, 8));
            buf.writeUtf(applicantName);
        }

        // Null when the viewer has no nation; the member list is then empty, so the member loop
        // below never dereferences it.
        Nation ownNation = own.orElse(null);

        // ── Own nation members ──
        List<NationMember> members = new ArrayList<>(own.map(Nation::members).orElse(List.of()));
        // Sort by nation rank, then by player name for stability.
        members.sort(Comparator.comparingInt((NationMember m) ->
                        ownNation == null ? 0 : ownNation.rankOf(m.playerId()))
                .thenComparing(m -> ws.playerNames().get(m.playerId()).orElse(""),
                        String.CASE_INSENSITIVE_ORDER));
        // Members are written sorted by rank and then by recorded name, so the client gets a
        // stable order.
        buf.writeVarInt(members.size());
        for (NationMember m : members) {
            buf.writeUUID(m.playerId());
            // Name resolution chain: online player → recorded player names →
            // UUID fallback.
            ServerPlayer online = server != null ? server.getPlayerList().getPlayer(m.playerId()) : null;
            String memberName = online != null
                    ? online.getName().getString()
                    : ws.playerNames().get(m.playerId()).orElse(m.playerId().toString().substring(0, 8));
            buf.writeUtf(memberName);
            // Custom-role metadata for client UI badges. Null roleId = leader.
            boolean memberLeader = (m.roleId() == null);
            buf.writeBoolean(memberLeader);
            if (!memberLeader) {
                // If the role id no longer resolves, the name falls back to "Unknown" and the rank
                // to Integer.MAX_VALUE, so the record keeps its full shape.
                NationCustomRole role = ownNation.roles().byId(m.roleId()).orElse(null);
                buf.writeUUID(m.roleId().value());
                buf.writeUtf(role != null ? role.name() : "Unknown");
                buf.writeVarInt(ownNation.roles().rankOf(m.roleId()).orElse(Integer.MAX_VALUE));
            }
            // Written for every member, after the optional role fields; decode reads it last in
            // each member record.
            buf.writeLong(m.joinedAt());
        }

        // ── All nations ──
        List<Nation> nations = new ArrayList<>(ws.nations().all());
        // The list order from ws.nations().all() is reused by the membership-map loop below.
        buf.writeVarInt(nations.size());
        for (Nation n : nations) {
            buf.writeUUID(n.id().value());
            buf.writeUtf(n.name());
            buf.writeVarInt(n.memberCount());
            buf.writeVarInt(ws.claims().claimCountFor(n.id()));
            buf.writeVarInt(n.color().argb());
            buf.writeUtf(n.description());
            // Home anchor — hasHome flag then coords + dim. Zeros and an empty
            // dimension when no home is set.
            boolean hasHome = n.home().isPresent();
            buf.writeBoolean(hasHome);
            // The coordinates and dimension are written even without a home (zeros and an empty
            // string), because decode reads them unconditionally; hasHome is what tells the client
            // whether they mean anything.
            buf.writeVarInt(hasHome ? n.home().get().chunkX() : 0);
            buf.writeVarInt(hasHome ? n.home().get().chunkZ() : 0);
            buf.writeUtf(hasHome ? n.home().get().dimension() : "");
            // Growth — tier ordinal + configured claim cap as of this sync
            // (the client can't recompute config).
            buf.writeVarInt(n.tier().ordinal());
            // Computed against the server config at sync time, so the client receives the cap as a
            // plain number.
            buf.writeVarInt(n.claimCap(ws.config()));
            // War record.
            buf.writeVarInt(n.warsWon());
            buf.writeVarInt(n.warsLost());
            // Join policy.
            buf.writeUtf(n.joinPolicy().name());
            // Level XP.
            buf.writeVarInt(n.xp());
            // Founding time.
            buf.writeLong(n.createdAt());
            // Custom roles — name + permission bitmask + display color.
            // Permission bitmask mirrors NationPermission's ordinal order.
            // Roles are sent for all nations regardless of viewer membership.
            List<NationCustomRole> nRoles = n.roles().list();
            // Count prefix, then for each role its id, name, permission mask and colour.
            buf.writeVarInt(nRoles.size());
            for (NationCustomRole role : nRoles) {
                buf.writeUUID(role.id().value());
                buf.writeUtf(role.name());
                // Same bit layout as the viewer's mask: bit p.ordinal() is set for each permission
                // the role holds.
                int rolePermMask = 0;
                for (NationPermission p : role.permissions()) {
                    rolePermMask |= (1 << p.ordinal());
                }
                buf.writeVarInt(rolePermMask);
                buf.writeVarInt(role.color());
            }
            // Whether allied players can build in this nation's claimed chunks.
            buf.writeBoolean(n.allowAllyBuild());
            // Banner pattern — optional pixel array; hasBanner flag for the
            // unset case.
            int[] banner = n.customBanner();
            // No length prefix is written for the pixels: decode reads exactly
            // Nation.BANNER_PIXEL_COUNT ints, so a banner array of any other length would shift
            // every later field.
            buf.writeBoolean(banner != null);
            if (banner != null) {
                for (int px : banner) buf.writeInt(px);
            }
            // Nation tag.
            buf.writeUtf(n.tag());
        }

        // ── Membership map (player → nation) ──
        // Lets the client resolve any player's nation with a single lookup.
        int totalMembers = 0;
        // The total has to be written before the entries. It relies on memberCount() matching the
        // size of members() for every nation, because decode reads exactly this many pairs.
        for (Nation n : nations) totalMembers += n.memberCount();
        buf.writeVarInt(totalMembers);
        for (Nation n : nations) {
            for (NationMember m : n.members()) {
                buf.writeUUID(m.playerId());
                buf.writeUUID(n.id().value());
            }
        }

        // ── Diplomacy: relations involving own nation (sparse list) ──
        NationId ownNationId = own.map(Nation::id).orElse(null);
        // relIds and relStrs are parallel lists: index i of each describes the same other nation.
        List<UUID>   relIds = new ArrayList<>();
        List<String> relStrs = new ArrayList<>();
        List<UUID> pendOut = new ArrayList<>();
        List<UUID> pendIn  = new ArrayList<>();
        // An unaffiliated viewer gets all four lists empty, each written as a zero count.
        if (ownNationId != null) {
            for (Nation other : nations) {
                if (other.id().equals(ownNationId)) continue;
                RelationState r = ws.diplomacy().relation(ownNationId, other.id());
                // Neutral relations are left out, so only non-neutral pairs travel; the viewer's
                // own nation is skipped above.
                if (r != RelationState.NEUTRAL) {
                    relIds.add(other.id().value());
                    relStrs.add(r.name());
                }
            }
            // Outgoing and incoming pending proposals are sent as plain nation UUIDs.
            ws.diplomacy().pendingOutgoing(ownNationId).forEach(nid -> pendOut.add(nid.value()));
            ws.diplomacy().pendingIncoming(ownNationId).forEach(nid -> pendIn.add(nid.value()));
        }
        // The four lists go in this order; decode reads them in the same order and pairs relIds
        // with relStrs by index.
        writeUUIDList(buf, relIds);
        writeStringList(buf, relStrs);
        writeUUIDList(buf, pendOut);
        writeUUIDList(buf, pendIn);

        // ── Active wars (sparse) ──
        List<WarSession> wars = new ArrayList<>(ws.wars().allActive());
        // Count prefix, then one record per active war, with its objectives nested inside.
        buf.writeVarInt(wars.size());
        for (WarSession w : wars) {
            buf.writeUUID(w.id().value());
            buf.writeUUID(w.attacker().value());
            buf.writeUUID(w.defender().value());
            // If a side's nation can no longer be found, "?" is sent as its name.
            buf.writeUtf(ws.nations().findById(w.attacker()).map(Nation::name).orElse("?"));
            buf.writeUtf(ws.nations().findById(w.defender()).map(Nation::name).orElse("?"));
            // The phase is sent by enum name; decode keeps it as a string.
            buf.writeUtf(w.phase().name());
            buf.writeVarInt(w.ticksElapsed());
            buf.writeVarInt(w.score().attackerScore());
            buf.writeVarInt(w.score().defenderScore());
            // War model + peace-proposal flag.
            buf.writeUtf(w.model().name());
            // Flag for a pending peace proposal, written after the model name.
            buf.writeBoolean(w.hasPendingPeace());
            // Objectives — chunk plus the nation that owns it.
            Map<ClaimKey, NationId> objectives = w.objectives();
            // Objectives are written as dimension, chunk X, chunk Z and owning nation, in the
            // map's iteration order.
            buf.writeVarInt(objectives.size());
            for (var o : objectives.entrySet()) {
                buf.writeUtf(o.getKey().dimension());
                buf.writeVarInt(o.getKey().chunkX());
                buf.writeVarInt(o.getKey().chunkZ());
                buf.writeUUID(o.getValue().value());
            }
        }

        // ── Claims map (authoritative currently-held) ──
        Map<ClaimKey, NationId> claims = ws.claims().snapshot();
        // Every held claim is sent as dimension, chunk X, chunk Z and the owning nation UUID.
        buf.writeVarInt(claims.size());
        for (var e : claims.entrySet()) {
            buf.writeUtf(e.getKey().dimension());
            buf.writeVarInt(e.getKey().chunkX());
            buf.writeVarInt(e.getKey().chunkZ());
            buf.writeUUID(e.getValue().value());
        }

        // ── Active captures (sparse) ──
        Map<ClaimKey, CaptureProgress> caps = ws.captures().snapshot();
        // Count prefix, then one entry per chunk being captured: its location, the capturing
        // nation and the progress fraction as a float.
        buf.writeVarInt(caps.size());
        for (var e : caps.entrySet()) {
            buf.writeUtf(e.getKey().dimension());
            buf.writeVarInt(e.getKey().chunkX());
            buf.writeVarInt(e.getKey().chunkZ());
            buf.writeUUID(e.getValue().capturer().value());
            buf.writeFloat(e.getValue().fraction());
        }

        // ── War history (recent ended wars) ──
        List<WarRecord> warHistory = ws.warHistory().recent(100);
        // ws.warHistory().recent(100) is asked for at most 100 ended wars.
        buf.writeVarInt(warHistory.size());
        for (WarRecord r : warHistory) {
            buf.writeUUID(r.warId().value());
            buf.writeUUID(r.attacker().value());
            buf.writeUtf(r.attackerName());
            buf.writeUUID(r.defender().value());
            buf.writeUtf(r.defenderName());
            // Winner and loser can each be null, so each one is a presence flag followed by a UUID
            // only when set.
            boolean hasWinner = r.winner() != null;
            buf.writeBoolean(hasWinner);
            if (hasWinner) buf.writeUUID(r.winner().value());
            boolean hasLoser = r.loser() != null;
            buf.writeBoolean(hasLoser);
            if (hasLoser) buf.writeUUID(r.loser().value());
            // Model and end reason are sent by enum name; decode uses valueOf, which throws
            // IllegalArgumentException for a name the client enum lacks.
            buf.writeUtf(r.model().name());
            buf.writeUtf(r.reason().name());
            buf.writeVarInt(r.chunksAnnexed());
            buf.writeLong(r.endedAt());
        }

        // ── Viewer's pending invites (nation IDs + display names) ──
        List<NationId> invites = ws.pendingInvites().invitesFor(viewerId);
        // Each invite carries the nation name, falling back to "a nation" if the inviting nation
        // no longer exists.
        buf.writeVarInt(invites.size());
        for (NationId inv : invites) {
            buf.writeUUID(inv.value());
            buf.writeUtf(ws.nations().findById(inv).map(n -> n.name()).orElse("a nation"));
        }

        // ── Viewer's pending join applications (nation IDs) ──
        List<NationId> applications = ws.joinRequests().applicationsOf(viewerId);
        // Applications are sent as nation UUIDs only, with no names.
        buf.writeVarInt(applications.size());
        for (NationId app : applications) {
            buf.writeUUID(app.value());
        }
    }

    /** Decodes a sync payload into the client-state snapshot — the inverse of
     *  {@link #encode}. Pure bytes→snapshot: no server state, no side effects. */
    public static WnClientState decode(FriendlyByteBuf buf) {
        // Reads fields in exactly the order encode wrote them; a single extra or missing read
        // misaligns every field after it.
        boolean inNation = buf.readBoolean();
        String ownIdStr = buf.readUtf();
        String ownName = buf.readUtf();
        boolean ownLeader = buf.readBoolean();
        boolean hasOwnRole = buf.readBoolean();
        // Defaults for a viewer without a role record: null role id, empty name, rank -1.
        UUID ownRoleId = null; String ownRoleName = ""; int ownRank = -1;
        if (hasOwnRole) {
            ownRoleId = buf.readUUID();
            ownRoleName = buf.readUtf();
            ownRank = buf.readVarInt();
        }
        int ownColor = buf.readVarInt();
        // The mask is read here but expanded into a permission set only after the applicants are
        // read.
        int permMask = buf.readVarInt();
        String ownMotd = buf.readUtf();
        int ownLogCount = buf.readVarInt();
        List<NationLogEntry> ownActivityLog = new ArrayList<>(ownLogCount);
        for (int i = 0; i < ownLogCount; i++) {
            long ts = buf.readLong();
            String msg = buf.readUtf();
            ownActivityLog.add(new NationLogEntry(ts, msg));
        }
        int applicantCount = buf.readVarInt();
        List<WnClientState.ApplicantEntry> ownApplicants = new ArrayList<>(applicantCount);
        for (int i = 0; i < applicantCount; i++) {
            UUID aid = buf.readUUID();
            String aname = buf.readUtf();
            ownApplicants.add(new WnClientState.ApplicantEntry(aid, aname));
        }

        // An empty id string means the viewer is unaffiliated; anything else has to parse as a
        // UUID.
        UUID ownId = ownIdStr.isEmpty() ? null : UUID.fromString(ownIdStr);
        // Reverses the encode mask: bit i set means allPerms[i] is granted, and allPerms is reused
        // for role masks below.
        EnumSet<NationPermission> ownPermissions = EnumSet.noneOf(NationPermission.class);
        NationPermission[] allPerms = NationPermission.values();
        for (int i = 0; i < allPerms.length; i++) {
            if ((permMask & (1 << i)) != 0) ownPermissions.add(allPerms[i]);
        }

        int memberCount = buf.readVarInt();
        List<WnClientState.MemberEntry> members = new ArrayList<>(memberCount);
        for (int i = 0; i < memberCount; i++) {
            UUID pid = buf.readUUID();
            String pname = buf.readUtf();
            boolean memberLeader = buf.readBoolean();
            // Leaders keep these defaults, since encode sends no role fields for them.
            UUID memberRoleId = null; String memberRoleName = ""; int memberRank = -1;
            if (!memberLeader) {
                memberRoleId = buf.readUUID();
                memberRoleName = buf.readUtf();
                memberRank = buf.readVarInt();
            }
            long joinedAt = buf.readLong();
            members.add(new WnClientState.MemberEntry(pid, pname, memberLeader, memberRoleId, memberRoleName, memberRank, joinedAt));
        }

        int nationCount = buf.readVarInt();
        List<WnClientState.NationEntry> nations = new ArrayList<>(nationCount);
        for (int i = 0; i < nationCount; i++) {
            UUID nid = buf.readUUID();
            String nm = buf.readUtf();
            int mem = buf.readVarInt();
            int cl = buf.readVarInt();
            int color = buf.readVarInt();
            String desc = buf.readUtf();
            boolean hasHome = buf.readBoolean();
            // Home coordinates and dimension are read even when hasHome is false, matching the
            // placeholders encode writes.
            int hx = buf.readVarInt();
            int hz = buf.readVarInt();
            String hdim = buf.readUtf();
            NationTier[] tiers = NationTier.values();
            // floorMod keeps the index inside the tier table. With N tiers, a value of N maps to
            // index 0, and a negative value wraps from the end.
            NationTier tier = tiers[Math.floorMod(buf.readVarInt(), tiers.length)];
            int claimCap = buf.readVarInt();
            int warsWon = buf.readVarInt();
            int warsLost = buf.readVarInt();
            String joinPolicy = buf.readUtf();
            int xp = buf.readVarInt();
            long foundedAt = buf.readLong();
            int roleCount = buf.readVarInt();
            List<WnClientState.RoleEntry> roles = new ArrayList<>(roleCount);
            for (int r = 0; r < roleCount; r++) {
                UUID roleId = buf.readUUID();
                String roleName = buf.readUtf();
                int roleMask = buf.readVarInt();
                EnumSet<NationPermission> rolePerms = EnumSet.noneOf(NationPermission.class);
                for (int p = 0; p < allPerms.length; p++) {
                    if ((roleMask & (1 << p)) != 0) rolePerms.add(allPerms[p]);
                }
                int roleColor = buf.readVarInt();
                roles.add(new WnClientState.RoleEntry(roleId, roleName, rolePerms, roleColor));
            }
            boolean allowAllyBuild = buf.readBoolean();
            boolean hasBanner = buf.readBoolean();
            int[] nBanner = null;
            if (hasBanner) {
                // The pixel count is fixed by Nation.BANNER_PIXEL_COUNT because the payload
                // carries no length.
                nBanner = new int[Nation.BANNER_PIXEL_COUNT];
                for (int bi = 0; bi < nBanner.length; bi++) nBanner[bi] = buf.readInt();
            }
            String nTag = buf.readUtf();
            nations.add(new WnClientState.NationEntry(nid, nm, mem, cl, color, desc, hx, hz, hdim, hasHome,
                    tier, claimCap, warsWon, warsLost, joinPolicy, xp, foundedAt, roles, allowAllyBuild,
                    nBanner, nTag));
        }

        int memberMapSize = buf.readVarInt();
        // If a player UUID appears twice, the later nation wins.
        Map<UUID, UUID> nationOfPlayer = new HashMap<>(memberMapSize);
        for (int i = 0; i < memberMapSize; i++) {
            UUID memberId = buf.readUUID();
            UUID memberNationId = buf.readUUID();
            nationOfPlayer.put(memberId, memberNationId);
        }

        List<UUID> relIds = readUUIDList(buf);
        List<String> relStrs = readStringList(buf);
        List<UUID> pendOut = readUUIDList(buf);
        List<UUID> pendIn = readUUIDList(buf);
        List<WnClientState.RelationEntry> relations = new ArrayList<>();
        for (int i = 0; i < relIds.size(); i++) {
            // Pairs the two parallel lists by index; RelationState.valueOf throws on an unknown
            // name.
            relations.add(new WnClientState.RelationEntry(relIds.get(i), RelationState.valueOf(relStrs.get(i))));
        }

        int warCount = buf.readVarInt();
        List<WnClientState.WarEntry> wars = new ArrayList<>(warCount);
        for (int i = 0; i < warCount; i++) {
            UUID wid = buf.readUUID();
            UUID att = buf.readUUID();
            UUID def = buf.readUUID();
            String an = buf.readUtf();
            String dn = buf.readUtf();
            String phase = buf.readUtf();
            int ticks = buf.readVarInt();
            int as = buf.readVarInt();
            int ds = buf.readVarInt();
            String model = buf.readUtf();
            boolean hasPeace = buf.readBoolean();
            int objCount = buf.readVarInt();
            List<WnClientState.ObjectiveEntry> objectives = new ArrayList<>(objCount);
            for (int o = 0; o < objCount; o++) {
                String odim = buf.readUtf();
                int ocx = buf.readVarInt();
                int ocz = buf.readVarInt();
                UUID oowner = buf.readUUID();
                objectives.add(new WnClientState.ObjectiveEntry(odim, ocx, ocz, oowner));
            }
            wars.add(new WnClientState.WarEntry(wid, att, def, an, dn, phase, ticks, as, ds, model, hasPeace, objectives));
        }

        int claimCount = buf.readVarInt();
        // LinkedHashMap keeps the wire order. Keys are "dimension:chunkX:chunkZ"; for dimension
        // "d" and chunk (3, -2) the key is "d:3:-2".
        Map<String, UUID> claimMap = new LinkedHashMap<>(claimCount);
        for (int i = 0; i < claimCount; i++) {
            String dim = buf.readUtf();
            int cx = buf.readVarInt();
            int cz = buf.readVarInt();
            UUID nid = buf.readUUID();
            claimMap.put(dim + ":" + cx + ":" + cz, nid);
        }

        int capCount = buf.readVarInt();
        List<WnClientState.CaptureEntry> captures = new ArrayList<>(capCount);
        for (int i = 0; i < capCount; i++) {
            String dim = buf.readUtf();
            int cx = buf.readVarInt();
            int cz = buf.readVarInt();
            UUID nid = buf.readUUID();
            float frac = buf.readFloat();
            captures.add(new WnClientState.CaptureEntry(dim, cx, cz, nid, frac));
        }

        int warHistCount = buf.readVarInt();
        List<WarRecord> warHistory = new ArrayList<>(warHistCount);
        for (int i = 0; i < warHistCount; i++) {
            // History entries are rebuilt as full WarRecord values, with null winner or loser
            // wherever the presence flag was false.
            WarId rwid = new WarId(buf.readUUID());
            NationId ratt = NationId.of(buf.readUUID());
            String ratn = buf.readUtf();
            NationId rdef = NationId.of(buf.readUUID());
            String rdfn = buf.readUtf();
            NationId winner = buf.readBoolean() ? NationId.of(buf.readUUID()) : null;
            NationId loser = buf.readBoolean() ? NationId.of(buf.readUUID()) : null;
            // Both enum names must exist on the client, or valueOf throws and the whole payload
            // fails to decode.
            WarModel rmodel = WarModel.valueOf(buf.readUtf());
            WarEndReason rreason = WarEndReason.valueOf(buf.readUtf());
            int chunksAnnexed = buf.readVarInt();
            long endedAt = buf.readLong();
            warHistory.add(new WarRecord(rwid, ratt, ratn, rdef, rdfn, winner, loser, rmodel, rreason, chunksAnnexed, endedAt));
        }

        int inviteCount = buf.readVarInt();
        List<WnClientState.InviteEntry> invites = new ArrayList<>(inviteCount);
        for (int i = 0; i < inviteCount; i++) {
            UUID inviteNation = buf.readUUID();
            String inviteNationName = buf.readUtf();
            invites.add(new WnClientState.InviteEntry(inviteNation, inviteNationName));
        }

        int appliedCount = buf.readVarInt();
        List<UUID> appliedNations = new ArrayList<>(appliedCount);
        for (int i = 0; i < appliedCount; i++) {
            appliedNations.add(buf.readUUID());
        }

        // An empty own-nation name becomes null before the snapshot is built, just as an empty id
        // string became a null id.
        return WnClientState.build(inNation, ownId, ownName.isEmpty() ? null : ownName, ownLeader, ownRoleId, ownRoleName, ownRank,
                ownColor, members, nations, relations, pendOut, pendIn, wars, claimMap, captures,
                nationOfPlayer, invites, ownPermissions, ownMotd, warHistory, ownActivityLog,
                ownApplicants, appliedNations);
    }

    // ── List helpers ──────────────────────────────────────────────────────

    private static void writeUUIDList(FriendlyByteBuf buf, List<UUID> list) {
        // Count prefix then the elements, which is the shape readUUIDList expects.
        buf.writeVarInt(list.size());
        for (UUID id : list) buf.writeUUID(id);
    }
    private static List<UUID> readUUIDList(FriendlyByteBuf buf) {
        // Reads the count and then exactly that many UUIDs; a count of zero gives an empty list.
        int n = buf.readVarInt();
        List<UUID> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(buf.readUUID());
        return out;
    }
    private static void writeStringList(FriendlyByteBuf buf, List<String> list) {
        // Count prefix then each string, which is the shape readStringList expects.
        buf.writeVarInt(list.size());
        for (String s : list) buf.writeUtf(s);
    }
    private static List<String> readStringList(FriendlyByteBuf buf) {
        // Reads the count and then exactly that many strings; a count of zero gives an empty list.
        int n = buf.readVarInt();
        List<String> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(buf.readUtf());
        return out;
    }

}
