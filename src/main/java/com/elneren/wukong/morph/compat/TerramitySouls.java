package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphTools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.mcreator.terramity.init.TerramityModEntities;
import net.mcreator.terramity.init.TerramityModMobEffects;
import net.mcreator.terramity.init.TerramityModParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Stygian souls released by a transformed player's moves: each homes in on the nearest foe
 * until it hits one or runs out of life.
 */
final class TerramitySouls {

    /**
     * A soul that has touched no foe keeps flying while its step age is under this value; at that
     * age it bursts and is dropped.
     */
    static final int LIFE = 150;

    /**
     * Radius searched for a foe to steer toward; BURST is the particle count of each burst, and
     * SIZE is the soul's box width and height for the player-proximity check.
     */
    private static final double REACH = 32.0;
    private static final int BURST = 30;
    private static final double SIZE = 0.7;

    /**
     * Releases a soul from each of {@code starts}. Each flies toward the nearest foe, bursts
     * with Blood Boiling on the first foe it touches, and that foe takes further damage a second
     * later if it still lives.
     */
    static void release(ServerPlayer player, String power, List<Vec3> starts) {
        List<Soul> souls = new ArrayList<>();
        for (Vec3 start : starts) {
            Soul soul = new Soul(start);
            show(player, soul);
            souls.add(soul);
        }
        // Maps each struck foe to the step age at which its follow-up lands, in insertion order.
        Map<LivingEntity, Integer> hexed = new LinkedHashMap<>();
        // go first stops any earlier move of the same named power, whose end callback removes that
        // batch's looks.
        TerramityMoves.go(player, TerramityKit.named(power), 400, age -> {
            souls.removeIf(soul -> {
                boolean on = drift(player, soul, age, hexed);
                if (on) show(player, soul);
                else TerramityLooks.end(soul.look);
                return !on;
            });
            for (Map.Entry<LivingEntity, Integer> hex : new ArrayList<>(hexed.entrySet())) {
                // A foe touched at age 10 is due at 30, so it is skipped until the step at age 30.
                if (age < hex.getValue()) continue;
                hexed.remove(hex.getKey());
                // Only foes still alive take the extra 20 damage; one that died meanwhile is
                // simply dropped.
                if (hex.getKey().m_6084_()) hex.getKey()
                        .m_6469_(player.m_269291_().m_269425_(), 20.0F);
            }
            // The move goes on while souls fly or follow-ups wait, up to the 400-tick cap.
            return !souls.isEmpty() || !hexed.isEmpty();
        }, () -> souls.forEach(soul -> TerramityLooks.end(soul.look)));
    }

    private static void show(ServerPlayer player, Soul soul) {
        ServerLevel level = player.m_284548_();
        // Near a player the soul's mob is removed and not drawn, but the soul keeps flying and is
        // respawned once clear.
        if (TerramityLooks.touchesAPlayer(level, soul.at, SIZE, SIZE)) {
            TerramityLooks.end(soul.look);
            soul.look = null;
            return;
        }
        // A missing or removed look is respawned still at the soul's spot, and its hold callback
        // resets "timer" to zero every held tick.
        if (soul.look == null || soul.look.m_213877_()) {
            soul.look = TerramityLooks.spawn(player,
                    TerramityModEntities.STYGIAN_SOUL.get(), soul.at, false, true,
                    look -> look.getPersistentData().m_128347_("timer", 0.0));
        }
        // Moving also keeps the look, so it is not ended by the next hold.
        TerramityLooks.move(soul.look, soul.at);
    }

    /** Flies {@code soul} one step. Returns whether it is still flying. */
    private static boolean drift(ServerPlayer player, Soul soul, int age,
            Map<LivingEntity, Integer> hexed) {
        // Steer toward the nearest foe in reach.
        LivingEntity foe = nearest(foes(player, soul.at, REACH), soul.at);
        if (foe != null) {
            // Velocity is a twentieth of the offset to the foe: a foe 10 blocks away gives 0.5
            // blocks per step; with no foe in reach the soul keeps its last velocity, zero at
            // first.
            soul.velocity = foe.m_20182_().m_82546_(soul.at).m_82490_(0.05);
        }
        soul.at = soul.at.m_82549_(soul.velocity);
        // A foe counts as touched when it is found within a 1-block reach of the soul's new spot.
        LivingEntity touched = nearest(foes(player, soul.at, 1.0), soul.at);
        if (touched == null) {
            if (age < LIFE) return true;
            particles(player, soul.at, BURST, 0.1);
            return false;
        }
        burst(player, touched, soul.at, false);
        // merge keeps the later due age, so a foe hit by souls at ages 10 and 15 takes one
        // follow-up, at 35.
        hexed.merge(touched, age + 20, Integer::max);
        return false;
    }

    private static List<LivingEntity> foes(ServerPlayer player, Vec3 at, double reach) {
        List<LivingEntity> foes = new ArrayList<>(MorphTools.around(player, at, reach));
        foes.removeIf(TerramityStandIns::isStandIn);
        return foes;
    }

    /** Deals Blood Boiling damage from {@code player} to {@code foe}, optionally hexes it, and bursts particles. */
    static void burst(ServerPlayer player, LivingEntity foe, Vec3 at, boolean hexEffect) {
        // The player is recorded on the foe as its last player attacker, and the foe on the player
        // as its last target, before the 36 damage is dealt.
        foe.m_6598_(player);
        player.m_21335_(foe);
        foe.m_6469_(TerramityKit.source(player, TerramityKit.BLOOD_BOILING, null), 36.0F);
        if (hexEffect) {
            foe.m_7292_(new MobEffectInstance(
                    (MobEffect)
                            TerramityModMobEffects.HEXED.get(), 20, 0));
        }
        particles(player, at, BURST, 0.1);
    }

    private static void particles(ServerPlayer player, Vec3 at, int count, double speed) {
        player.m_284548_().m_8767_(
                (SimpleParticleType)
                        TerramityModParticleTypes.STYGIAN_PARTICLE.get(),
                at.f_82479_, at.f_82480_, at.f_82481_, count, 0.0, 0.0, 0.0, speed);
    }

    @Nullable
    private static LivingEntity nearest(List<LivingEntity> foes, Vec3 from) {
        // Compares squared distances, which order foes the same as true distances; an empty list
        // gives null.
        return foes.stream().min(Comparator.comparingDouble(foe -> foe.m_20182_().m_82557_(from)))
                .orElse(null);
    }

    /**
     * Per-soul state owned by one release step: position, per-step velocity, and its current look,
     * null while hidden near a player.
     */
    private static final class Soul {
        Vec3 at;
        Vec3 velocity = Vec3.f_82478_;
        @Nullable
        Entity look;

        Soul(Vec3 at) {
            this.at = at;
        }
    }

    private TerramitySouls() {}
}
