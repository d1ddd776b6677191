/*
 * A clone of the stone monkey that another StoneMonkeyEntity spawns with split, using the clone
 * health and damage from StoneMonkeyConfig, form 1, element 2 and a blue bar. split records the
 * owner's UUID, enlists the clone under him, adds it to the level and plays the tearing effects.
 * On every server call of m_8119_ the clone looks the owner up again through owner(). If he can't
 * be found it vanishes; otherwise it takes his target whenever it has no living target of its own.
 * The same lookup makes blowSource credit the owner. Both its death and an ownerless tick end in
 * vanish.
 */
package com.elneren.wukong.boss.stonemonkey;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * The stone monkey's clone, split off from him: it wields ice to the original's fire.
 * It fights in the original's name (its blows credit him) but skips his phases, and
 * vanishes as soon as he is gone.
 */
public class StoneMonkeyCloneEntity extends StoneMonkeyEntity {

    /**
     * Only split sets this. A clone made any other way keeps null, owner() then yields null, and
     * its first server m_8119_ makes it vanish.
     */
    @Nullable private UUID ownerId;

    public StoneMonkeyCloneEntity(EntityType<? extends StoneMonkeyCloneEntity> type, Level level) {
        // Form 1, element 2 and the blue bar are fixed here for every clone, whatever path creates
        // it.
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.setForm(1);
        this.setElement(2);             // ice, where the original wields fire
    }

    /**
     * Returns null only when the CLONE type yields no entity. Owner id, target and enlist are all
     * set before m_7967_, so the clone enters the level already tied to him. A null target is
     * allowed: the clone then takes the owner's target on its first server tick.
     */
    @Nullable
    public static StoneMonkeyCloneEntity split(
            ServerLevel level, StoneMonkeyEntity owner, Vec3 at,
            @Nullable LivingEntity target) {
        StoneMonkeyCloneEntity clone = StoneMonkeyRegistry.CLONE.get().m_20615_(level);
        if (clone == null) return null;

        // All three yaw calls use the owner's yaw and the pitch is 0, so the clone faces the same
        // way he does.
        float yaw = owner.m_146908_();
        clone.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        clone.m_5616_(yaw);
        clone.m_5618_(yaw);
        // Only the UUID is stored, never the owner object, so every later use resolves him again.
        clone.ownerId = owner.m_20148_();
        clone.m_6710_(target);
        ChapterBossEntity.enlist(clone, owner);
        level.m_7967_(clone);
        clone.holdMoves(20);

        // the split: a bloom of his dust, as if the stone were tearing
        Vec3 mid = at.m_82520_(0.0, 1.8, 0.0);
        level.m_8767_(
                new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                mid.f_82479_, mid.f_82480_, mid.f_82481_, 80, 0.8, 1.4, 0.8, 0.2);
        level.m_8767_(ParticleTypes.f_175821_,
                mid.f_82479_, mid.f_82480_, mid.f_82481_, 80, 0.9, 1.4, 0.9, 0.08);
        level.m_8767_(FROST, mid.f_82479_, mid.f_82480_, mid.f_82481_, 30,
                0.8, 1.2, 0.8, 0.0);
        DivineLightEntity.burst(level, at.m_82520_(0.0, 0.2, 0.0),
                new Vec3(0.0, 1.0, 0.0), 5.0, 0xBEE8FF, 0.6F, 12);
        // Both sounds use the owner's m_5720_ and pitch 0.5.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11983_, owner.m_5720_(), 1.6F, 0.5F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_144205_, owner.m_5720_(), 2.0F, 0.5F);
        return clone;
    }

    @Nullable
    private StoneMonkeyEntity owner() {
        if (ownerId != null && m_9236_() instanceof ServerLevel server
                && server.m_8791_(ownerId) instanceof StoneMonkeyEntity boss
                && boss.m_6084_()) {
            return boss;
        }
        return null;
    }

    @Nullable
    public UUID ownerId() {
        return ownerId;
    }

    @Override
    public boolean isClone() {
        return true;
    }

    @Override
    protected double configuredHealth() {
        return StoneMonkeyConfig.cloneHealth();
    }

    @Override
    protected double configuredDamage() {
        return StoneMonkeyConfig.cloneDamage();
    }

    @Override
    protected boolean dropsRelicNow() {
        return false;
    }

    // --- AI: no targeting of its own (it takes the original's); only ChapterBossEntity's goals stay ---

    @Override
    protected void m_8099_() {
        super.m_8099_();
        this.f_21346_.m_262460_(goal -> true);
        this.f_21345_.m_262460_(
                goal -> goal.getClass().getEnclosingClass() != ChapterBossEntity.class);
    }

    @Override
    public DamageSource blowSource() {
        StoneMonkeyEntity boss = owner();
        return boss != null ? boss.m_269291_().m_269333_(boss) : super.blowSource();
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        return false;   // phases are the original's
    }

    @Override
    protected void addOptions(List<int[]> options, double gap) {
        if (gap < 3.6) {
            add(options, 2, 4);
            add(options, 3, 3);
            add(options, 5, 2);
            add(options, 6, 1);
        } else if (gap < 9.0) {
            add(options, 4, 3);
            add(options, 7, 2);
            add(options, 8, 3);
            // a third of the time it holds off at mid range
            if (this.f_19796_.m_188503_(3) == 0) {
                // This clear empties the whole list, including any entries the caller passed in.
                options.clear();
            }
        } else {
            add(options, 8, 4);
            add(options, 4, 2);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only on the server and only while the clone is alive.
        if (m_9236_().f_46443_ || !this.m_6084_()) return;
        StoneMonkeyEntity boss = owner();
        // With the owner gone it returns right after vanish, so no target is borrowed.
        if (boss == null) {
            vanish();
            return;
        }
        // no living target: take the original's
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) {
            // The owner's target may itself be null; the next tick then tries again.
            this.m_6710_(boss.m_5448_());
        }
    }

    /**
     * The effects and cleanUp run only on a server level while m_213877_ is false. m_146870_ runs
     * in every case, including on the client.
     */
    public void vanish() {
        if (m_9236_() instanceof ServerLevel server && !this.m_213877_()) {
            Vec3 mid = this.m_20182_().m_82520_(0.0, 1.8, 0.0);
            server.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                    mid.f_82479_, mid.f_82480_, mid.f_82481_, 100, 0.8, 1.4, 0.8, 0.25);
            server.m_8767_(ParticleTypes.f_175821_,
                    mid.f_82479_, mid.f_82480_, mid.f_82481_, 60, 0.9, 1.4, 0.9, 0.08);
            server.m_8767_(ParticleTypes.f_123796_,
                    mid.f_82479_, mid.f_82480_, mid.f_82481_, 20, 0.6, 1.0, 0.6, 0.03);
            server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11983_, this.m_5720_(), 2.0F, 0.4F);
            server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12442_, this.m_5720_(), 1.6F, 0.5F);
            cleanUp(server);
        }
        this.m_146870_();
    }

    @Override
    public void m_6667_(DamageSource source) {
        // no death of its own: it just vanishes
        this.m_20242_(false);
        // super is never called, so none of StoneMonkeyEntity's version runs. On the server it
        // sends the grey clone_gone message, then vanishes.
        if (!m_9236_().f_46443_) {
            tellNearby("message.wukong.stone_monkey.clone_gone", ChatFormatting.GRAY);
            vanish();
        }
    }

    @Override
    protected void m_6153_() {
        // Replaces the base behaviour with m_146870_ alone.
        this.m_146870_();
    }

    @Override
    protected boolean m_8028_() {
        return true;
    }
}
