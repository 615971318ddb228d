// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private float health = 20f;

    protected LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() { return health; }

    public void setHealth(float health) {
        this.health = Math.max(0f, health);
    }

    /** Asks the bus first (cancellable), then takes the damage and reports it. False if the hit was cancelled. */
    public boolean hurt(DamageSource source, float amount) {
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source)).isCanceled()) return false;
        setHealth(health - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
        return true;
    }
}
