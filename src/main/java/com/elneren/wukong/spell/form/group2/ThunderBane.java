package com.elneren.wukong.spell.form.group2;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.spell.form.FormLogic;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Thunder gauge on hit mobs: landed blows build a gauge that fades when not
 * fed, the same way as FrostBane. When the gauge reaches FULL the mob is
 * shocked: it takes a lightning strike dealing SHOCK_BURST damage, is slowed
 * for SHOCK_TICKS, and takes SHOCK_BONUS damage from thunder-immune forms
 * while shocked.
 */
public final class ThunderBane {
    /**
     * Static helpers only. Shock state lives only in the mob's persistent data.
     */
    private ThunderBane() {}

    public static final float FULL = 100f;
    public static final float PER_MULTIPLIER = 30f;
    public static final float MAX_BLOW = 60f;
    /** Shock duration in ticks. */
    public static final int SHOCK_TICKS = 100;
    /** Damage multiplier against shocked mobs. */
    public static final float SHOCK_BONUS = 1.25f;
    /**
     * A multiplier passed to FormHits.damage, not a flat amount.
     */
    public static final float SHOCK_BURST = 0.8f;

    /**
     * Same fade window as FrostBane: 200 ticks, or 10 seconds.
     */
    private static final int FADE = 200;
    private static final String GAUGE = "wukong.thunderBane";
    private static final String GAUGE_AT = "wukong.thunderBaneAt";
    private static final String SHOCKED_UNTIL = "wukong.thunderShockedUntil";
    /** Colour of the lightning visuals. */
    public static final int LIGHTNING = 0xF2FCFF;

    public static float of(float multiplier, float share) {
        return multiplier * share * PER_MULTIPLIER;
    }

    /** @return true iff this blow shocked the mob */
    public static boolean build(ServerPlayer player, LivingEntity victim, float amount) {
        if (amount <= 0f || !victim.m_6084_() || !(victim.m_9236_() instanceof ServerLevel sl)) return false;
        amount = Math.min(amount, MAX_BLOW);
        CompoundTag data = victim.getPersistentData();
        long now = sl.m_46467_();
        // A gauge that has gone longer than FADE without a build restarts from 0.
        float g = now - data.m_128454_(GAUGE_AT) > FADE ? 0f : data.m_128457_(GAUGE);
        data.m_128356_(GAUGE_AT, now);
        // A shocked mob cannot build. The timestamp above is still refreshed.
        if (shocked(victim)) { data.m_128350_(GAUGE, 0f); return false; }
        g += amount;
        // A capped 60 blow shows 3 + 7 = 10 particles.
        sl.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(), 3 + (int) (amount / 8f), 0.3, 0.4, 0.3, 0.08);
        // The tolerance absorbs float rounding in summed blows.
        if (g >= FULL - 0.001f) {
            data.m_128350_(GAUGE, 0f);
            shock(player, sl, victim, now);
            return true;
        }
        data.m_128350_(GAUGE, g);
        return false;
    }

    public static float gauge(LivingEntity victim) {
        CompoundTag data = victim.getPersistentData();
        return victim.m_9236_().m_46467_() - data.m_128454_(GAUGE_AT) > FADE ? 0f : data.m_128457_(GAUGE);
    }

    public static boolean shocked(LivingEntity victim) {
        // SHOCK_TICKS 100 keeps the mob shocked for 5 seconds. There is no tick upkeep; the tag
        // alone decides.
        return victim.getPersistentData().m_128454_(SHOCKED_UNTIL) > victim.m_9236_().m_46467_();
    }

    /** Marks the mob shocked, slows it, strikes it for SHOCK_BURST damage
        and plays the bolt visuals and thunder sounds. */
    private static void shock(ServerPlayer player, ServerLevel sl, LivingEntity victim, long now) {
        // The mark is set before the strike, so the strike already counts as hitting a shocked
        // mob. A thunder-immune attacker gets the 1.25 bonus on it in onHurt.
        victim.getPersistentData().m_128356_(SHOCKED_UNTIL, now + SHOCK_TICKS);
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SHOCK_TICKS, 1, false, true, true));

        // The position is taken before the strike, so the visuals still have a spot if the strike
        // kills the mob.
        Vec3 foot = victim.m_20182_();
        // the strike ignores the victim's hurt cooldown
        victim.f_19802_ = 0;
        float dmg = FormHits.damage(player, FormLogic.run(player), SHOCK_BURST);
        // The damage is credited to the player, so kill credit and the onHurt bonus see the player
        // as attacker.
        victim.m_6469_(player.m_269291_().m_269075_(player), dmg);
        // The bolt starts 8 blocks up with a little random sideways offset, so repeated strikes do
        // not look identical.
        Vec3 top = foot.m_82520_(
                sl.f_46441_.m_188583_() * 0.3, 8.0, sl.f_46441_.m_188583_() * 0.3);
        // The bolt ends at 60% of the mob's height.
        Vec3 zap = foot.m_82520_(0, victim.m_20206_() * 0.6, 0);
        DivineLightEntity.bolt(sl, top, zap, LIGHTNING, 0.4f, 8);
        DivineLightEntity.burst(sl, foot.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), 2.2, LIGHTNING, 0.25f, 8);
        sl.m_8767_(ParticleTypes.f_175830_, foot.f_82479_, foot.f_82480_ + victim.m_20206_() * 0.5, foot.f_82481_, 30, 0.4, 0.6, 0.4, 0.2);
        sl.m_8767_(ParticleTypes.f_123747_, foot.f_82479_, foot.f_82480_ + 1.0, foot.f_82481_, 1, 0, 0, 0, 0);
        sl.m_6263_(null, foot.f_82479_, foot.f_82480_, foot.f_82481_, SoundEvents.f_12089_, SoundSource.PLAYERS, 1.2f, 1.5f);
        sl.m_6263_(null, foot.f_82479_, foot.f_82480_, foot.f_82481_, SoundEvents.f_12090_, SoundSource.PLAYERS, 0.8f, 1.6f);
    }

    /** Lightning strike visuals and sound at the given spot, without damage. */
    public static void boltLook(ServerLevel sl, Vec3 at, float width) {
        DivineLightEntity.bolt(sl, at.m_82520_(sl.f_46441_.m_188583_() * 0.5, 9.0, sl.f_46441_.m_188583_() * 0.5), at, LIGHTNING, width, 7);
        DivineLightEntity.burst(sl, at.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), 1.8, LIGHTNING, 0.2f, 7);
        sl.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 20, 0.4, 0.5, 0.4, 0.15);
        sl.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.8, at.f_82481_, 1, 0, 0, 0, 0);
        // The pitch varies between 1.3 and 1.6 so repeated bolts do not sound alike.
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_, SoundSource.PLAYERS, 1.0f, 1.3f + sl.f_46441_.m_188501_() * 0.3f);
    }
}
