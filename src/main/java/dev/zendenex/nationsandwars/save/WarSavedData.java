/*
 * Saves the wars in progress held in the war registry, writing one compound per `WarSession` under
 * "wars". `load` clears the registry and rebuilds each session from its id, sides, phase, elapsed
 * ticks, model and score. It then adds the state that belongs to one model: the defender's home
 * and siege ticks for SIEGE, captured chunk objectives for OBJECTIVES, and the tier weights and
 * pending peace offer. `writeNbt` writes the same fields with the same model gates, so a round
 * trip keeps this state for the model it belongs to. Entries in the ENDED phase are never
 * restored.
 */
package dev.zendenex.nationsandwars.save;

import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationHome;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.war.WarId;
import dev.zendenex.nationsandwars.war.WarModel;
import dev.zendenex.nationsandwars.war.WarPhase;
import dev.zendenex.nationsandwars.war.WarRegistry;
import dev.zendenex.nationsandwars.war.WarScore;
import dev.zendenex.nationsandwars.war.WarSession;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WarSavedData implements WnPersistable {
    private static final Logger LOGGER = LoggerFactory.getLogger(WarSavedData.class);
    public static final String ID = "wn_wars";

    /**
     * Shared with the caller: `load` fills this registry, and `writeNbt` saves what it holds when
     * called.
     */
    private final WarRegistry registry;

    public WarSavedData(WarRegistry registry) { this.registry = registry; }

    public static WarSavedData load(CompoundTag root, WarRegistry registry) {
        registry.clear();
        // Without a "wars" list the registry is left empty.
        if (!root.contains("wars", Tag.TAG_LIST)) return new WarSavedData(registry);
        ListTag list = root.getList("wars", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            try {
                WarPhase phase = WarPhase.valueOf(t.getString("phase"));
                // Ended sessions are not put back into the registry, so the next save no longer
                // writes them.
                if (phase == WarPhase.ENDED) continue;
                WarModel model;
                // An unknown model name falls back to CHUNK_CAPTURE, while an unknown phase name
                // throws and skips the whole war.
                try { model = WarModel.valueOf(t.getString("model")); }
                catch (IllegalArgumentException e) { model = WarModel.CHUNK_CAPTURE; }
                // Missing score keys read as 0 each.
                WarScore score = new WarScore(t.getInt("atkScore"), t.getInt("defScore"));
                WarSession session = WarSession.restore(
                        new WarId(UUID.fromString(t.getString("warId"))),
                        NationId.of(UUID.fromString(t.getString("attacker"))),
                        NationId.of(UUID.fromString(t.getString("defender"))),
                        phase, t.getInt("ticksElapsed"), model, score);
                // Siege state is restored only when the home dimension key exists, and the siege
                // ticks are read together with it.
                if (model == WarModel.SIEGE && t.contains("defHomeDim")) {
                    session.setDefenderHome(NationHome.of(
                            t.getString("defHomeDim"),
                            t.getInt("defHomeBlockX"),
                            t.getInt("defHomeBlockY"),
                            t.getInt("defHomeBlockZ")));
                    session.restoreSiegeTicks(t.getInt("siegeTicks"));
                }
                if (model == WarModel.OBJECTIVES && t.contains("objectives", Tag.TAG_LIST)) {
                    ListTag objs = t.getList("objectives", Tag.TAG_COMPOUND);
                    for (int j = 0; j < objs.size(); j++) {
                        CompoundTag o = objs.getCompound(j);
                        // A bad owner UUID in any objective throws to the outer catch and drops
                        // the whole war, not just that objective.
                        ClaimKey chunk = ClaimKey.of(o.getString("dim"), o.getInt("cx"), o.getInt("cz"));
                        NationId owner = NationId.of(UUID.fromString(o.getString("owner")));
                        session.addObjective(chunk, owner);
                    }
                }
                // Both weights are restored together, keyed on the attacker's value alone; a
                // missing defender weight reads as 0.
                if (t.contains("attTierWeight")) {
                    session.setTierWeights(t.getInt("attTierWeight"), t.getInt("defTierWeight"));
                }
                if (t.contains("pendingPeaceBy")) {
                    session.restorePendingPeace(NationId.of(UUID.fromString(t.getString("pendingPeaceBy"))));
                }
                // The session is registered only after all its state has been restored.
                registry.add(session);
            } catch (Exception e) {
                LOGGER.error("Failed to load war entry: {}", e.getMessage());
            }
        }
        return new WarSavedData(registry);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag root) {
        ListTag list = new ListTag();
        for (WarSession w : registry.all()) {
            CompoundTag t = new CompoundTag();
            t.putString("warId", w.id().toString());
            t.putString("attacker", w.attacker().toString());
            t.putString("defender", w.defender().toString());
            t.putString("phase", w.phase().name());
            t.putInt("ticksElapsed", w.ticksElapsed());
            t.putString("model", w.model().name());
            t.putInt("atkScore", w.score().attackerScore());
            t.putInt("defScore", w.score().defenderScore());
            // The siege fields are written as one group, gated the same way `load` checks for
            // "defHomeDim".
            if (w.model() == WarModel.SIEGE && w.defenderHome() != null) {
                t.putString("defHomeDim", w.defenderHome().dimension());
                t.putInt("defHomeBlockX", w.defenderHome().blockX());
                t.putInt("defHomeBlockY", w.defenderHome().blockY());
                t.putInt("defHomeBlockZ", w.defenderHome().blockZ());
                t.putInt("siegeTicks", w.siegeTicks());
            }
            // An empty objectives map writes no key, and `load` then adds no objectives.
            if (w.model() == WarModel.OBJECTIVES && !w.objectives().isEmpty()) {
                ListTag objs = new ListTag();
                w.objectives().forEach((chunk, owner) -> {
                    CompoundTag o = new CompoundTag();
                    o.putString("dim", chunk.dimension());
                    o.putInt("cx", chunk.chunkX());
                    o.putInt("cz", chunk.chunkZ());
                    o.putString("owner", owner.toString());
                    objs.add(o);
                });
                t.put("objectives", objs);
            }
            // The weights are always written, so `load`'s "attTierWeight" check matters only for
            // tags written without them.
            t.putInt("attTierWeight", w.attackerTierWeight());
            t.putInt("defTierWeight", w.defenderTierWeight());
            if (w.pendingPeaceBy() != null) {
                t.putString("pendingPeaceBy", w.pendingPeaceBy().toString());
            }
            list.add(t);
        }
        root.put("wars", list);
        return root;
    }
}
