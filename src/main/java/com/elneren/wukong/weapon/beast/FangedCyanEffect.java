package com.elneren.wukong.weapon.beast;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.weapon.StaffEffect;
import com.elneren.wukong.weapon.Stance;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Staff effect of the Fanged-Cyan staff. With at least {@link #BANE_POINTS} points a heavy
 * blow does more:
 *
 * <ul>
 *   <li><b>PILLAR</b> - burns every struck target and grants the fire enchant.</li>
 *   <li><b>THRUST</b> - shocks the target before the blow and grants the lightning enchant.</li>
 *   <li><b>SMASH</b> - drops a mountain-splitting axe on the nearest struck target, else on
 *       the nearest strikeable foe around the wielder, else on the impact point.</li>
 * </ul>
 *
 * <h2>Enchants</h2>
 * While an enchant is live, light hits show its color; every {@link #ENCHANT_COMBOS} completed
 * combos (step 5) the next light hit burns (fire) or shocks (lightning) the target.
 * A shocked target takes {@link #SHOCK_MORE} more damage; a burning one loses
 * {@link #BURN_FRACTION} of its max health per second.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class FangedCyanEffect implements StaffEffect {

    /** Points needed for the heavy-blow effects. */
    public static final int BANE_POINTS = 4;
    /** The falling axe's damage as a multiple of the wielder's attack damage. */
    public static final float AXE_MULTIPLIER = 6.0F;
    /** The axe's own radius. */
    public static final double AXE_RADIUS = 2.5;
    /** How far around the wielder the axe looks for a mark when nothing was struck. */
    public static final double AXE_SEEK = 8.0;

    /** Slowness duration applied by {@link #chill}. */
    public static final int CHILL_TICKS = 120;

    /** Fraction of max health a burning target loses per second. */
    public static final float BURN_FRACTION = 0.01F;
    /** A burn lasts this long once applied. */
    public static final int BURN_TICKS = 200;

    /** Heavy multiplier of the PILLAR stance at four points. */
    public static final float PILLAR_FOUR = 1.1818181F;

    /** Fire enchant window. */
    public static final int FIRE_ENCHANT_TICKS = 600;
    /** Extra incoming damage taken while shocked. */
    public static final float SHOCK_MORE = 0.2F;
    /** A shock lasts this long once applied. */
    public static final int SHOCK_TICKS = 400;

    /** Heavy multiplier of the THRUST stance at four points. */
    public static final float THRUST_FOUR = 1.1666666F;
    /** Lightning enchant window. */
    public static final int LIGHTNING_ENCHANT_TICKS = 900;
    /** Completed combos needed before a light hit burns or shocks. */
    public static final int ENCHANT_COMBOS = 2;

    /** The color of every bolt this staff draws. */
    public static final int RED_LIGHTNING = 0xFF3030;
    private static final DustParticleOptions RED_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.2F, 0.2F), 0.8F);

    /** The kind of a live enchant. */
    public enum Enchant { FIRE, LIGHTNING }

    /**
     * One live window per wielder. A new heavy blow replaces the whole Charm, which restarts the
     * window and resets combos to 0, and can switch fire to lightning or back.
     */
    private static final class Charm {
        final Enchant kind;
        final long until;
        int combos;
        Charm(Enchant kind, long until) { this.kind = kind; this.until = until; }
    }

    /** Shocked targets and the game time their shock ends. */
    private static final Map<LivingEntity, Long> SHOCKED = new WeakHashMap<>();
    /** Burning targets and the game time their burn ends. */
    private static final Map<LivingEntity, Long> BURNING = new WeakHashMap<>();
    /** Enchant windows per wielder. */
    private static final Map<Player, Charm> CHARMS = new WeakHashMap<>();

    // === heavy blows ==========================================================

    @Override
    public float heavyMultiplier(Player player, Stance stance, int points) {
        // Below four points every stance keeps 1.0. SMASH keeps 1.0 even at four, since its payoff
        // is the axe.
        if (points < BANE_POINTS) return 1.0F;
        return switch (stance) {
            case PILLAR -> PILLAR_FOUR;
            case THRUST -> THRUST_FOUR;
            default -> 1.0F; // SMASH: the axe is the move
        };
    }

    /**
     * Runs before the blow lands, so a THRUST target is already shocked when its own heavy hit
     * reaches onHurt and takes the extra damage.
     */
    @Override
    public void beforeHeavyBlow(ServerPlayer player, Stance stance, int points, LivingEntity target) {
        if (points < BANE_POINTS || stance != Stance.THRUST) return;
        // Every window here is measured in this level game time, the same clock the is-checks
        // read.
        shock(target, player.m_9236_().m_46467_()); // shocked before the blow lands
    }

    @Override
    public void onHeavy(ServerPlayer player, Stance stance, int points, Vec3 at, List<LivingEntity> hit) {
        // Below BANE_POINTS no stance does anything here, not even grant an enchant.
        if (points < BANE_POINTS) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        switch (stance) {
            case PILLAR -> {
                // An empty hit list burns nothing, but the fire enchant is still granted.
                for (LivingEntity foe : hit) burn(foe, now);
                CHARMS.put(player, new Charm(Enchant.FIRE, now + FIRE_ENCHANT_TICKS));
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 0.8F);
                Vec3 head = head(player); // flame burst on the wielder: the enchant took
                level.m_8767_(ParticleTypes.f_123744_, head.f_82479_, head.f_82480_, head.f_82481_, 24, 0.3, 0.3, 0.3, 0.05);
            }
            case THRUST -> {
                CHARMS.put(player, new Charm(Enchant.LIGHTNING, now + LIGHTNING_ENCHANT_TICKS));
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 0.7F, 1.6F);
                level.m_8767_(RED_DUST, player.m_20185_(), player.m_20227_(1.0), player.m_20189_(), 30, 0.5, 0.6, 0.5, 0.05);
                // a vertical bolt through the wielder's hand
                Vec3 hand = hand(player);
                DivineLightEntity.bolt(level, hand.m_82520_(0, 1.2, 0), hand.m_82520_(0, -0.6, 0), RED_LIGHTNING, 0.08F, 8);
            }
            case SMASH -> axe(player, at, hit);
            default -> { }
        }
    }

    /** The falling axe picks the nearest struck target first, then the nearest foe in reach. */
    private static void axe(ServerPlayer player, Vec3 at, List<LivingEntity> hit) {
        ServerLevel level = player.m_284548_();
        LivingEntity mark = null;
        // Starts at Double.MAX_VALUE so the first candidate always wins; on ties the earlier one
        // stays.
        double best = Double.MAX_VALUE;
        for (LivingEntity foe : hit) {
            double d = foe.m_20238_(at);
            if (d < best) { best = d; mark = foe; }
        }
        // Only searched when nothing was struck. The box is built around the wielder, but d is
        // measured from the impact point and must also be at most 8.0 * 8.0 = 64.
        if (mark == null) {
            for (LivingEntity foe : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(AXE_SEEK), e -> RuyiJinguBangItem.canStrike(player, e))) {
                double d = foe.m_20238_(at);
                if (d < best && d <= 8.0 * 8.0) { best = d; mark = foe; }
            }
        }
        // With no mark at all the axe falls on the impact point, so SMASH at four points always
        // summons one.
        Vec3 fall = mark != null ? mark.m_20182_() : at;
        float base = (float) player.m_21133_(Attributes.f_22281_);
        // Example: a base of 5 gives 5 × 6 = 30 damage.
        float damage = base * AXE_MULTIPLIER;
        MountainAxeEntity.summon(level, player, fall, damage);
    }

    // === chill, shock and burn ================================================

    /** Freezes a target that can freeze and isn't frost-immune, and slows it. */
    public static void chill(LivingEntity foe, long now) {
        // The next line's slow is applied even when this freeze step is skipped.
        if (foe.m_142079_() && !FormLogic.frostImmune(foe)) foe.m_146917_(foe.m_146891_() + 240);
        foe.m_7292_(new MobEffectInstance(MobEffects.f_19597_, CHILL_TICKS, 2, false, true, true));
    }

    /** Marks {@code foe} burning until {@code now + BURN_TICKS}. */
    public static void burn(LivingEntity foe, long now) {
        // A new burn replaces the end time rather than adding to it. Burned at 1000 it ends at
        // 1200; burned again at 1100 it ends at 1300, not 1400.
        BURNING.put(foe, now + BURN_TICKS);
        if (foe.m_9236_() instanceof ServerLevel l) {
            l.m_8767_(ParticleTypes.f_123744_, foe.m_20185_(), foe.m_20227_(0.6), foe.m_20189_(), 20, 0.4, 0.5, 0.4, 0.04);
            l.m_6263_(null, foe.m_20185_(), foe.m_20186_(), foe.m_20189_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 0.8F, 1.0F);
        }
    }

    /** Marks {@code foe} shocked until {@code now + SHOCK_TICKS} and strikes it with a red bolt. */
    public static void shock(LivingEntity foe, long now) {
        // Same replacement rule as burn: a repeat shock restarts the 400-tick window.
        SHOCKED.put(foe, now + SHOCK_TICKS);
        if (foe.m_9236_() instanceof ServerLevel l) {
            l.m_8767_(RED_DUST, foe.m_20185_(), foe.m_20227_(0.6), foe.m_20189_(), 16, 0.4, 0.5, 0.4, 0.05);
            DivineLightEntity.bolt(l, foe.m_20182_().m_82520_(0, foe.m_20206_() + 1.5, 0),
                    foe.m_20182_().m_82520_(0, foe.m_20206_() * 0.5, 0), RED_LIGHTNING, 0.1F, 8);
        }
    }

    /** Is {@code foe} shocked right now? */
    public static boolean isShocked(LivingEntity foe) {
        // Expired entries stay in the map until overwritten or the entity is collected. Only this
        // end-time check ends a shock.
        Long until = SHOCKED.get(foe);
        return until != null && until > foe.m_9236_().m_46467_();
    }

    /** Is {@code foe} burning right now? */
    public static boolean isBurning(LivingEntity foe) {
        // Same rule as isShocked: the stored time only ends the burn through this check.
        Long until = BURNING.get(foe);
        return until != null && until > foe.m_9236_().m_46467_();
    }

    /** The wielder's live enchant, {@code null} once the window passed. */
    @Nullable
    public static Enchant enchantOf(Player player) {
        Charm c = CHARMS.get(player);
        // The comparison is strict. A fire enchant granted at 1000 lasts until 1600 and is live
        // through 1599, gone at 1600.
        return c != null && c.until > player.m_9236_().m_46467_() ? c.kind : null;
    }

    /** Ticks the enchant has left (0 if none). */
    public static int enchantLeft(Player player) {
        Charm c = CHARMS.get(player);
        // Clamped at 0, so an expired charm reads 0 here just as enchantOf reads null.
        return c == null ? 0 : (int) Math.max(0L, c.until - player.m_9236_().m_46467_());
    }

    /** Completed combos counted toward the next conversion. */
    public static int enchantCombos(Player player) {
        Charm c = CHARMS.get(player);
        return c == null ? 0 : c.combos;
    }

    // === shock consequence ====================================================

    /** A shocked target takes {@link #SHOCK_MORE} more damage, applied at LOW priority. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity v = event.getEntity();
        // Client-side events are ignored, so damage is scaled once, on the server.
        if (v.m_9236_().f_46443_ || !isShocked(v)) return;
        // The factor is 1 + SHOCK_MORE. At LOW priority it scales the amount left by
        // normal-priority handlers: 10 becomes 12.
        event.setAmount(event.getAmount() * 1.2F);
        if (v.m_9236_() instanceof ServerLevel sl) sl.m_8767_(RED_DUST, v.m_20185_(), v.m_20227_(0.6), v.m_20189_(), 5, 0.3, 0.4, 0.3, 0.05);
    }

    // === burn consequence =====================================================

    /** Ticks burning targets on the server. */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity foe = event.getEntity();
        // Burn state and damage are handled only on the server.
        if (foe.m_9236_().f_46443_) return;
        if (isBurning(foe)) burnTick(foe);
    }

    /** Flame particles every other tick, burn damage once per second. */
    public static void burnTick(LivingEntity foe) {
        if (foe.m_9236_() instanceof ServerLevel sl && foe.f_19797_ % 2 == 0) {
            sl.m_8767_(ParticleTypes.f_123744_, foe.m_20185_(), foe.m_20227_(0.5), foe.m_20189_(), 2, foe.m_20205_() * 0.3, foe.m_20206_() * 0.3, foe.m_20205_() * 0.3, 0.01);
        }
        // Keyed to level game time, not to when the burn began, so all burning targets take damage
        // on the same tick. At 20 ticks per second a 200-tick burn gives 10 such ticks, about 10%
        // of max health.
        if (foe.m_9236_().m_46467_() % 20 == 0) burnSecond(foe);
    }

    /**
     * One second of burn: {@link #BURN_FRACTION} of max health, taken directly while the target
     * stays above half a heart, otherwise dealt as damage.
     */
    public static void burnSecond(LivingEntity foe) {
        // Example: max health 20 gives 0.2 per second.
        float dps = foe.m_21233_() * BURN_FRACTION;
        // Dead targets are skipped, so a burn that outlives its target does nothing.
        if (!foe.m_6084_()) return;
        // Health 3 with dps 0.2 leaves 2.8, above 0.5, so health is set directly. At 0.6 the
        // result 0.4 is not above 0.5, so the damage path below runs and can kill.
        if (foe.m_21223_() - dps > 0.5F) {
            foe.m_21153_(foe.m_21223_() - dps);
        } else {
            foe.f_19802_ = 0;
            foe.m_6469_(foe.m_269291_().m_269549_(), dps);
        }
        if (foe.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123744_, foe.m_20185_(), foe.m_20227_(0.6), foe.m_20189_(), 8, 0.3, 0.4, 0.3, 0.03);
            sl.m_8767_(ParticleTypes.f_123762_, foe.m_20185_(), foe.m_20227_(0.9), foe.m_20189_(), 3, 0.2, 0.3, 0.2, 0.01);
        }
    }

    // === the enchants =========================================================

    /** A light hit under an enchant: shows its color and, on conversion, burns or shocks. */
    @Override
    public void onLightHit(ServerPlayer player, LivingEntity target, int step, float damage) {
        Enchant e = enchantOf(player);
        if (e == null) return;
        // combos may still hold a count from an earlier window until a new Charm replaces it.
        Charm charm = CHARMS.get(player); // non-null: e came from it
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // each finished combo (step 5) counts; every ENCHANT_COMBOS of them converts
        boolean convert = false;
        // Only step-5 hits count. With ENCHANT_COMBOS at 2, the first finished combo leaves 1. The
        // second resets to 0 and converts on that same hit, against that hit's target.
        if (step == 5) {
            charm.combos++;
            if (charm.combos >= ENCHANT_COMBOS) { charm.combos = 0; convert = true; }
        }
        // Any enchant that is not FIRE takes the lightning branch below.
        if (e == Enchant.FIRE) {
            level.m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20227_(0.6), target.m_20189_(), 8, 0.3, 0.4, 0.3, 0.03);
            if (convert) burn(target, now);
        } else {
            // a thin bolt from the hand to the struck
            Vec3 hand = hand(player);
            DivineLightEntity.bolt(level, hand, target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0), RED_LIGHTNING, 0.06F, 5);
            level.m_8767_(RED_DUST, target.m_20185_(), target.m_20227_(0.6), target.m_20189_(), 6, 0.3, 0.4, 0.3, 0.05);
            if (convert) {
                shock(target, now);
                level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 0.5F, 1.8F);
            }
        }
    }

    /** Particles while the staff is held under an enchant. */
    @Override
    public void whileHeld(ServerPlayer player) {
        // Nothing is shown once the window has passed, even if a Charm is still stored.
        Enchant e = enchantOf(player);
        if (e == null) return;
        ServerLevel level = player.m_284548_();
        if (e == Enchant.FIRE) {
            Vec3 head = head(player);
            level.m_8767_(ParticleTypes.f_175834_, head.f_82479_, head.f_82480_, head.f_82481_, 2, 0.12, 0.16, 0.12, 0.01);
            if (player.f_19797_ % 4 == 0) level.m_8767_(ParticleTypes.f_123744_, head.f_82479_, head.f_82480_ + 0.2, head.f_82481_, 1, 0.06, 0.1, 0.06, 0.01);
        } else {
            // red dust at the hand and, every 8 ticks, a short vertical bolt through it
            Vec3 hand = hand(player);
            level.m_8767_(RED_DUST, hand.f_82479_, hand.f_82480_, hand.f_82481_, 2, 0.15, 0.45, 0.15, 0.0);
            if (player.f_19797_ % 8 == 0) {
                Vec3 src = hand.m_82520_((player.m_217043_().m_188500_() - 0.5) * 0.3, 0.8, (player.m_217043_().m_188500_() - 0.5) * 0.3);
                Vec3 dst = hand.m_82520_((player.m_217043_().m_188500_() - 0.5) * 0.3, -0.5, (player.m_217043_().m_188500_() - 0.5) * 0.3);
                DivineLightEntity.bolt(level, src, dst, RED_LIGHTNING, 0.04F, 4);
            }
        }
    }

    /** The main hand's position: in front of the wielder, on the main-arm side. */
    private static Vec3 hand(Player player) {
        Vec3 back = Vec3.m_82498_(0.0F, player.m_146908_());
        Vec3 side = Vec3.m_82498_(0.0F, player.m_146908_() + 90.0F);
        // Positive toward a right main arm, negative toward a left one, so effects sit on the
        // main-arm side.
        double s = player.m_5737_() == HumanoidArm.RIGHT ? 0.35 : -0.35;
        return player.m_20182_().m_82520_(0, player.m_20206_() * 0.55, 0).m_82549_(back.m_82490_(0.45)).m_82549_(side.m_82490_(s));
    }

    /** A point above the hand, at head height. */
    private static Vec3 head(Player player) {
        // 0.62 of the same value the hand height uses, added on top of the hand point.
        return hand(player).m_82520_(0, player.m_20206_() * 0.62, 0);
    }

    /** Test/reset hook: drops every shock, burn and enchant entry. */
    public static void clearForTests() {
        // These maps are static and shared across all wielders and levels, so this drops every
        // entry at once.
        SHOCKED.clear();
        BURNING.clear();
        CHARMS.clear();
    }
}
