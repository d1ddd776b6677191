package com.elneren.wukong.spell.form;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.spell.CloudDecoyEntity;
import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.SpellConfig;

import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The shared mechanics under the melee Forms: what counts as a foe, what a blow is worth, the two shapes a swing
 * can take (a cone and a line), the single strike every blow lands through, and the scorch build-up that
 * detonates into fire.
 */
public final class FormHits {

    /** The accrued burn units on a target. */
    private static final String SCORCH = "wukong.scorch";
    /** The game time the scorch total was last added to — it fades once this goes stale ({@link #SCORCH_FADE}). */
    private static final String SCORCH_AT = "wukong.scorchAt";
    /** A scorch not added to within this many ticks (5s) starts over from zero. */
    private static final int SCORCH_FADE = 100;
    /** Burn units at which the scorch detonates. */
    public static final float SCORCH_FULL = 4.0f;

    /**
     * This also serves as the entity-query filter in arc and along, so non-foes never reach
     * strike.
     */
    public static boolean foe(ServerPlayer player, LivingEntity e) {
        if (!RuyiJinguBangItem.canStrike(player, e) || !e.m_5789_()) return false;
        if (e instanceof CloudDecoyEntity) return false;                                  // not at decoys
        return !(e instanceof HairCloneEntity clone) || !clone.isSparedBy(player);        // not at clones the player spares
    }

    /** One Form blow's damage: the staff cfg {@code staff_damage} × the balance {@code spells.form_damage}, × the
     *  active form's damage multiplier and the blow's strength, plus a 10% bonus while emboldened. */
    public static float damage(ServerPlayer player, FormRuntime run, float mult) {
        FormState fs = FormState.get(player);
        float formMul = fs == null ? 1.0f : fs.form().damageMultiplier();
        // The boost lasts while the game time is strictly before emboldenedUntil; on that tick it
        // is already over.
        float embolden = player.m_9236_().m_46467_() < run.emboldenedUntil ? 1.1f : 1.0f;
        // Example: staff 8 × form 0.5 × formMul 1.2 × mult 1.0 × 1.1 = 5.28.
        return (float) (double) (WukongConfig.STAFF_DAMAGE.get() * SpellConfig.FORM_DAMAGE.get() * formMul * mult * embolden);
    }

    /** One swing: strikes each foe within {@code reach} and within {@code cone} degrees of the flat facing.
     *  Strikes run through {@link #strike}, so a target is hit at most once per run. {@code onHit} fires on each
     *  target that was really struck. Returns how many were struck. */
    public static int arc(ServerPlayer player, FormRuntime run, Vec3 fwdVec, double reach, double cone, float mult,
                          Consumer<LivingEntity> onHit) {
        int count = 0;
        Vec3 eye = player.m_20182_();
        Vec3 fwd = new Vec3(fwdVec.f_82479_, 0, fwdVec.f_82481_);
        // The facing is flattened so looking up or down doesn't narrow the cone. With no
        // horizontal facing (looking straight up or down) it falls back to +Z.
        fwd = fwd.m_82556_() < 1e-6 ? new Vec3(0, 0, 1) : fwd.m_82541_();
        // The cone is the angle on each side of the facing: cone 60 gives cos 0.5, a 120° swing in
        // total.
        double cosMin = Math.cos(Math.toRadians(cone));
        // The box is padded one block past reach so wide targets whose centre lies beyond reach
        // are still found.
        AABB box = player.m_20191_().m_82377_(reach + 1, 1.5, reach + 1);
        for (LivingEntity e : player.m_9236_().m_6443_(LivingEntity.class, box, e -> foe(player, e))) {
            Vec3 toE = e.m_20182_().m_82546_(eye);
            double flatLen = new Vec3(toE.f_82479_, 0, toE.f_82481_).m_82553_();
            // Half the target's width is subtracted, so large targets are reached by their edge:
            // width 2 with reach 3 allows a centre up to 4 away.
            if (flatLen - e.m_20205_() * 0.5 > reach) continue;
            if (toE.f_82480_ > 3.0 || toE.f_82480_ < -2.5) continue;
            // Targets within 0.5 blocks horizontally (squared 0.25) skip the cone test and are
            // always in.
            if (cone < 180 && new Vec3(toE.f_82479_, 0, toE.f_82481_).m_82556_() > 0.25
                    && new Vec3(toE.f_82479_, 0, toE.f_82481_).m_82541_().m_82526_(fwd) < cosMin) continue;
            if (strike(player, run, e, mult)) { count++; onHit.accept(e); }
        }
        return count;
    }

    /** A LINE hit along {@code (from → to)}: every nearby foe whose horizontal distance to the segment is within
     *  {@code halfWidth} and whose height is near the line. Each is struck through {@link #strike}, then
     *  {@code onHit} fires on the ones that really connected. Returns how many were struck. */
    public static int along(ServerPlayer player, FormRuntime run, Vec3 from, Vec3 to, double halfWidth, float mult,
                            Consumer<LivingEntity> onHit) {
        AABB box = new AABB(from, to).m_82377_(halfWidth + 1, 2.0, halfWidth + 1);
        Vec3 d = to.m_82546_(from);
        double len2 = d.m_82556_();
        int count = 0;
        for (LivingEntity e : player.m_9236_().m_6443_(LivingEntity.class, box, x -> foe(player, x))) {
            Vec3 ec = e.m_20182_().m_82520_(0, e.m_20206_() * 0.4, 0);
            // The projection is clamped to [0,1], so a target past either end is measured from the
            // nearer endpoint. A near-zero segment measures from `from`.
            double t = len2 < 1e-6 ? 0 : Math.max(0, Math.min(1, ec.m_82546_(from).m_82526_(d) / len2));
            Vec3 pt = from.m_82549_(d.m_82490_(t));
            double ex = ec.f_82479_ - pt.f_82479_, ez = ec.f_82481_ - pt.f_82481_, ey = ec.f_82480_ - pt.f_82480_;
            if (Math.sqrt(ex * ex + ez * ez) - e.m_20205_() * 0.5 > halfWidth) continue;
            if (ey > 2.5 || ey < -2.0) continue;
            if (strike(player, run, e, mult)) { count++; onHit.accept(e); }
        }
        return count;
    }

    /** The one place a Form blow lands: the target's iframes zeroed, damage + knockback, the player's last hurt
     *  mob set, the active form's {@code onStrike} hook, and the impact. Once per target per run (a target is
     *  counted even when the damage doesn't go through). Returns whether it landed. */
    static boolean strike(ServerPlayer player, FormRuntime run, LivingEntity e, float mult) {
        // The target is recorded before the damage is tried, so a blow that doesn't go through
        // still uses up this run's hit on it.
        if (!run.struck.add(e.m_20148_())) return false;
        // Zeroed so blows in quick succession are not swallowed by the target's iframes.
        e.f_19802_ = 0;
        // Whatever the damage call does to the target's motion is undone, leaving the push below
        // as this blow's only change to it.
        Vec3 keptMotion = e.m_20184_();
        boolean hurt = e.m_6469_(player.m_269291_().m_269075_(player), damage(player, run, mult));
        // A failed hit gets no knockback, no hook and no impact.
        if (!hurt) return false;
        e.m_20256_(keptMotion);
        Vec3 away = e.m_20182_().m_82546_(player.m_20182_());
        // When the two are nearly on the same spot, there is no direction to normalise, so no push
        // is applied. The push strength is 0.25 + 0.15 × mult, e.g. 0.55 for mult 2.
        if (away.m_165925_() > 1e-4) {
            away = away.m_82542_(1, 0, 1).m_82541_();
            e.m_147240_(0.25 + mult * 0.15, -away.f_82479_, -away.f_82481_);
        }
        player.m_21335_(e);
        // The active form's per-strike hook.
        FormState fs = FormState.get(player);
        if (fs != null) fs.form().moves().onStrike(player, run, e, fs.focusFull());
        // Impact: particles on the struck target and a hit sound.
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123797_, e.m_20185_(), e.m_20227_(0.6), e.m_20189_(), 6, 0.25, 0.35, 0.25, 0.2);
        level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_12316_,
                SoundSource.PLAYERS, 0.9f, 0.8f + level.f_46441_.m_188501_() * 0.2f);
        return true;
    }

    /** Adds {@code units} of burn to {@code e}. Once a recently scorched target reaches {@link #SCORCH_FULL} it
     *  detonates — set on fire with a burst of particles and a sound — and the total resets. A stale total
     *  (more than {@link #SCORCH_FADE} ticks since last added to) starts over from zero. */
    public static void scorch(ServerPlayer player, LivingEntity e, float units) {
        CompoundTag data = e.getPersistentData();
        long now = e.m_9236_().m_46467_();
        // Example: 1.5 units at tick 1000 and 1.5 at tick 1050 make 3.0. Adding 1.5 at tick 1160
        // instead starts over and gives 1.5.
        float acc = now - data.m_128454_(SCORCH_AT) > SCORCH_FADE ? 0f : data.m_128457_(SCORCH);
        acc += units;
        // The timestamp is refreshed on every addition, detonation included.
        data.m_128356_(SCORCH_AT, now);
        // The 0.001 margin lets float sums of fractional units that land just under 4 still
        // detonate.
        if (acc >= SCORCH_FULL - 0.001f) {
            // Any excess is discarded: 3.5 + 1.5 detonates and leaves 0, not 1.
            data.m_128350_(SCORCH, 0f);                                                    // detonate → the total resets
            e.m_20254_(6);
            ServerLevel level = player.m_284548_();
            level.m_8767_(ParticleTypes.f_123744_, e.m_20185_(), e.m_20227_(0.5), e.m_20189_(), 24, 0.35, 0.5, 0.35, 0.06);
            level.m_8767_(ParticleTypes.f_123756_, e.m_20185_(), e.m_20227_(0.5), e.m_20189_(), 4, 0.3, 0.3, 0.3, 0.0);
            level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0f, 0.7f);
        } else {
            data.m_128350_(SCORCH, acc);
        }
    }

    /** The stored burn units on {@code e}, as last written by {@link #scorch}. */
    public static float scorchOf(LivingEntity e) { return e.getPersistentData().m_128457_(SCORCH); }

    private FormHits() {}
}
