package com.elneren.wukong.boss.macaquechief;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * One of the Macaque Chief's clones. A clone is a {@link MacaqueChiefEntity} itself in a fixed form,
 * with its own (configured) health and damage, no phases, no boss bar and no relic drop. It follows
 * its chief: it takes over his target when it has none, credits its blows to him, is allied with
 * every Macaque Chief, and vanishes in a burst of feathers when beaten or when the chief is gone.
 */
public class MacaqueChiefCloneEntity extends MacaqueChiefEntity {

    /**
     * Kept as an id rather than a reference. chief() resolves it on each call, and a missing or
     * dead chief counts as gone.
     */
    @Nullable
    private UUID chiefId;

    public MacaqueChiefCloneEntity(EntityType<? extends MacaqueChiefCloneEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 0; // no experience
        setForm(1); // fixed form
    }

    /** Splits a clone off {@code chief} at {@code at}, aimed at {@code target}. */
    @Nullable
    public static MacaqueChiefCloneEntity split(ServerLevel level, MacaqueChiefEntity chief, Vec3 at,
            @Nullable LivingEntity target) {
        // A null result is passed on: split returns null and spawns nothing, not even the feather
        // burst.
        MacaqueChiefCloneEntity clone = MacaqueChiefRegistry.CLONE.get().m_20615_(level);
        if (clone == null) return null;
        float yaw = chief.m_146908_();
        clone.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        clone.m_5616_(yaw);
        clone.m_5618_(yaw);
        clone.chiefId = chief.m_20148_();
        clone.m_6710_(target);
        // joins the chief's fight
        ChapterBossEntity.enlist(clone, chief);
        level.m_7967_(clone);
        clone.holdMoves(16); // a beat of reforming
        MacaqueChiefFeatherEntity.burst(level, chief, at.m_82520_(0, 1.2, 0), 40, 1.1F, MacaqueChiefFeatherEntity.BLACK);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 20, 0.5, 0.8, 0.5, 0.02);
        return clone;
    }

    @Nullable
    private MacaqueChiefEntity chief() {
        // Gives null on a level that is not a ServerLevel, without an id, or when the id finds
        // nothing, finds no MacaqueChiefEntity, or finds one failing m_6084_. chiefId is only ever
        // set in split.
        if (chiefId == null || !(m_9236_() instanceof ServerLevel level)) return null;
        return level.m_8791_(chiefId) instanceof MacaqueChiefEntity c && c.m_6084_() ? c : null;
    }

    @Override
    public boolean isClone() {
        return true;
    }

    @Override
    protected double configuredHealth() {
        return MacaqueChiefConfig.cloneHealth();
    }

    @Override
    protected double configuredDamage() {
        return MacaqueChiefConfig.cloneDamage();
    }

    @Override
    protected boolean dropsRelicNow() {
        return false;
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // no targeting goals: the target comes from the chief
        this.f_21346_.m_262460_(g -> true);
        // keep only the goals declared inside ChapterBossEntity
        this.f_21345_.m_262460_(g ->
                g.getClass().getEnclosingClass() != ChapterBossEntity.class);
    }

    @Override
    public net.minecraft.world.damagesource.DamageSource blowSource() {
        MacaqueChiefEntity chief = chief(); // blow hits credit the chief
        // With no live chief, the clone's blows fall back to its own source.
        return chief != null ? chief.m_269291_().m_269333_(chief) : super.blowSource();
    }

    @Override
    public void m_6457_(ServerPlayer viewer) {
        // no boss bar for clones
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        return false; // no phases of their own
    }

    @Override
    protected void addOptions(java.util.List<int[]> options, double gap) {
        // Under 3.4 there are three close options. From 3.4 to under 9.0 there are two, and a coin
        // flip then clears the whole list, including anything added before. From 9.0 on, nothing
        // is added. super is never called, so the chief's own options never apply.
        if (gap < 3.4) {
            add(options, 3, 2);
            add(options, 4, 3);
            add(options, 5, 2);
        } else if (gap < 9.0) {
            add(options, 6, 3);
            add(options, 4, 1);
            if (this.f_19796_.m_188499_()) options.clear();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            MacaqueChiefEntity chief = chief();
            // The return skips retargeting once vanish() has removed the clone.
            if (chief == null) { // the chief is gone: vanish with him
                vanish();
                return;
            }
            // Only a missing or dead target is replaced, so a live target of its own is kept even
            // if the chief picks another. The chief's target may itself be null.
            if (m_5448_() == null || !m_5448_().m_6084_()) m_6710_(chief.m_5448_());
        }
    }

    /** Beaten, or the chief is gone. Leaves a small feather burst behind. */
    public void vanish() {
        // Effects play only on a ServerLevel and while m_6084_ holds. m_146870_ runs either way.
        if (m_9236_() instanceof ServerLevel level && m_6084_()) {
            // A null owner, so ownedBy matches no chief for this burst.
            MacaqueChiefFeatherEntity.burst(level, null, m_20182_().m_82520_(0, 1.2, 0), 30, 1.0F,
                    MacaqueChiefFeatherEntity.BLACK);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.0, m_20189_(), 16, 0.5, 0.8, 0.5, 0.02);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), net.minecraft.sounds.SoundEvents.f_12052_,
                    m_5720_(), 1.2F, 1.2F);
        }
        m_146870_();
    }

    @Override
    public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
        super.m_6667_(source);
        if (!m_9236_().f_46443_) vanish();
    }

    @Override
    public boolean isFoe(LivingEntity entity) {
        // never turns on the chief or the other clones
        return super.isFoe(entity) && !(entity instanceof MacaqueChiefEntity);
    }

    @Override
    public boolean m_7307_(Entity other) {
        // Pairs with isFoe: any Macaque Chief counts as an ally, whatever super says.
        return other instanceof MacaqueChiefEntity || super.m_7307_(other);
    }

    @Override
    protected boolean m_8028_() {
        return true;
    }

    @Override
    protected float m_6121_() {
        return 1.0F;
    }

    @Nullable
    public UUID chiefId() {
        return chiefId;
    }
}
