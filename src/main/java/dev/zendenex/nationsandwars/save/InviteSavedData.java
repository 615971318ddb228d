/*
 * Saves and restores the PendingInviteStore's map from player UUID to a set of inviting nations,
 * stored under "invites". The map is flattened into one (player, nation) pair per invite. For
 * example, a player invited by two nations produces two entries, and on load two store.add calls
 * group them back under that player. load clears the store before replaying the entries, and
 * writeNbt reads the map from store.entries().
 */
package dev.zendenex.nationsandwars.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.PendingInviteStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists outstanding nation invites (player UUID -> pending invites).
 * Raw NBT handled only through codecs.
 */
public final class InviteSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(InviteSavedData.class);
    public static final String ID = "wn_invites";

    /**
     * One record per single invite, with both ids kept as UUID strings.
     */
    private record SerialInvite(String playerId, String nationId) {}

    private static final Codec<SerialInvite> INVITE_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("player").forGetter(SerialInvite::playerId),
            Codec.STRING.fieldOf("nation").forGetter(SerialInvite::nationId)
    ).apply(i, SerialInvite::new));

    private final PendingInviteStore store;

    public InviteSavedData(PendingInviteStore store) {
        this.store = store;
    }

    /**
     * @param tag  saved tag; may lack the {@code invites} list.
     * @param store cleared then repopulated.
     */
    public static InviteSavedData load(CompoundTag tag, PendingInviteStore store) {
        // Clearing first makes the saved invites replace the current ones instead of adding to
        // them.
        store.clear();
        if (tag.contains("invites")) {
            INVITE_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("invites"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode invites: {}", e))
                    .ifPresent(list -> {
                        for (SerialInvite si : list) {
                            // A bad UUID in either field skips and logs only that invite, so the
                            // rest still load.
                            try {
                                UUID player = UUID.fromString(si.playerId());
                                NationId nation = NationId.of(UUID.fromString(si.nationId()));
                                // Repeated player ids in the list regroup under one key through
                                // add, which is how the flattened pairs become a set again.
                                store.add(player, nation);
                            } catch (Exception e) {
                                LOGGER.error("Failed to load invite entry: {}", e.getMessage());
                            }
                        }
                    });
        }
        return new InviteSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<SerialInvite> list = new ArrayList<>();
        // A player whose invite set is empty adds no entries here, so that player is absent from
        // the store after reload.
        for (Map.Entry<UUID, Set<NationId>> e : store.entries().entrySet()) {
            for (NationId nation : e.getValue()) {
                list.add(new SerialInvite(e.getKey().toString(), nation.toString()));
            }
        }
        // If encoding fails with no partial result, the "invites" key is not written.
        INVITE_CODEC.listOf().encodeStart(NbtOps.INSTANCE, list)
                .resultOrPartial(e -> LOGGER.error("Failed to encode invites: {}", e))
                .ifPresent(encoded -> tag.put("invites", encoded));
        return tag;
    }
}
