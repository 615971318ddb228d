// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's copy of a dimension: the other players in it, and the particles until they fade. */
public class ClientLevel extends Level {
    /** Ticks a particle stays visible. */
    public static final int PARTICLE_LIFETIME = 40;

    public record Particle(ParticleOptions options, double x, double y, double z,
                           double dx, double dy, double dz, int spawnedAt) {}

    private final List<Particle> particles = new ArrayList<>();
    private List<AbstractClientPlayer> players = List.of();
    private int time;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(options, x, y, z, dx, dy, dz, time));
    }

    /** The particles still visible. */
    public List<Particle> particles() {
        return List.copyOf(particles);
    }

    /** The other players the server shows in this dimension. */
    public List<AbstractClientPlayer> players() {
        return players;
    }

    public void setPlayers(List<AbstractClientPlayer> players) {
        this.players = List.copyOf(players);
    }

    public void tick() {
        time++;
        particles.removeIf(p -> time - p.spawnedAt() >= PARTICLE_LIFETIME);
    }
}
