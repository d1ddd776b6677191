// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenBossEntity), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.entity.mobs.nightwarden_boss;

import com.gametechbc.traveloptics.init.TravelopticsEntities;
import io.redspace.ironsspellbooks.entity.mobs.IAnimatedAttacker;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

/** The Nightwarden: phases, resurgence built from damage taken, wings, and lifesteal scaled by resurgence. */
public class NightwardenBossEntity extends AbstractSpellCastingMob implements GeoEntity, IAnimatedAttacker {
    public enum Phase {
        PHASE_1, TRANSITION_TO_2, PHASE_2, TRANSITION_TO_3, PHASE_3
    }

    private static final EntityDataAccessor<Boolean> HAS_PENDING_RESURGENCE = SynchedEntityData.m_135353_(NightwardenBossEntity.class, EntityDataSerializers.f_135035_);
    public static final float MAX_RESURGENCE = 100.0F;

    private Phase phase = Phase.PHASE_1;
    private float resurgenceCounter;
    private boolean showWings;
    private int wingsTicks;
    private String animation = "";

    public NightwardenBossEntity(EntityType<? extends NightwardenBossEntity> type, Level level) {
        super(type, level);
    }

    public NightwardenBossEntity(Level level) {
        this(TravelopticsEntities.NIGHTWARDEN_BOSS.get(), level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(HAS_PENDING_RESURGENCE, false);
    }

    private void setPhase(Phase phase) {
        this.phase = phase;
    }

    public Phase getPhase() {
        return phase;
    }

    /** Resurgence grows by the amount; at the maximum it resets and a resurgence is pending. */
    public void addResurgence(float amount, boolean ignoreCap, boolean silent) {
        resurgenceCounter += amount;
        if (resurgenceCounter >= MAX_RESURGENCE && !ignoreCap) {
            resurgenceCounter = 0.0F;
            f_19804_.m_135381_(HAS_PENDING_RESURGENCE, true);
        }
    }

    public float getResurgenceCounter() {
        return resurgenceCounter;
    }

    public void setResurgenceCounter(float counter) {
        this.resurgenceCounter = counter;
    }

    public boolean hasPendingResurgence() {
        return f_19804_.m_135370_(HAS_PENDING_RESURGENCE);
    }

    /** The lifesteal raised by up to half again with the resurgence built. */
    public float getResurgenceScaledLifesteal(float lifesteal) {
        return lifesteal * (1.0F + 0.5F * Math.min(1.0F, resurgenceCounter / MAX_RESURGENCE));
    }

    public void setShouldShowWings(boolean show, int ticks) {
        this.showWings = show;
        this.wingsTicks = ticks;
    }

    public boolean shouldShowWings() {
        return showWings && wingsTicks > 0;
    }

    @Override
    public void playAnimation(String animationId) {
        this.animation = animationId;
    }

    public String getAnimation() {
        return animation;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (wingsTicks > 0 && --wingsTicks == 0) showWings = false;
    }

    private final AnimatableInstanceCache geoCache = new AnimatableInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
