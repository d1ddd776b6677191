package com.elneren.wukong.morph.compat;

import com.benji.netherman.ModSounds;
import com.benji.netherman.NetherExp;
import com.benji.netherman.config.AzazelConfig;
import com.benji.netherman.entity.AzazelSpikeEntity;
import com.benji.netherman.entity.AzazelSpikesProjectileEntity;
import com.benji.netherman.entity.AzazelSplashEntity;
import com.benji.netherman.entity.LaserEntity;
import com.benji.netherman.entity.StatueBossunitEntity;
import com.elneren.wukong.morph.MorphTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Azazel's summons and projectiles as cast by a player: owned by that player, they spare whoever the player may not
 * hit.
 */
final class CultOfAzazelOwn {

    /**
     * This key holds the owner's UUID in the entity's saved data. onJoin refuses entities that
     * carry it but are neither in OWNED nor built here.
     */
    private static final String OWNER = "wukong.azazel_owner";

    /** entity -> the player who owns it, with weak keys so a removed entity drops out */
    private static final Map<Entity, ServerPlayer> OWNED = new WeakHashMap<>();

    /** the owner of the summon that is ticking right now */
    @Nullable
    private static ServerPlayer guarding;

    /** the summon that is ticking right now */
    @Nullable
    private static Entity ticking;

    /** fire ticks of entities spared during a guarded tick, restored afterwards */
    private static final Map<LivingEntity, Integer> SCORCHED = new HashMap<>();

    static void register() {
        // HIGH priority lets the attack and join events be cancelled before normal-priority
        // listeners see them.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, CultOfAzazelOwn::onAttacked);
        MinecraftForge.EVENT_BUS.addListener(CultOfAzazelOwn::onEffect);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, CultOfAzazelOwn::onJoin);
    }

    /** Marks the entity as the player's, also in its saved data. */
    static <T extends Entity> T own(T entity, ServerPlayer player) {
        OWNED.put(entity, player);
        entity.getPersistentData().m_128362_(OWNER, player.m_20148_());
        return entity;
    }

    static boolean spared(ServerPlayer player, LivingEntity victim) {
        // The owner is never hit by its own summons.
        return victim == player || !MorphTools.canHit(player, victim);
    }

    /**
     * Runs a summon's tick with its owner's sparing rule in force; the outermost one then gives the
     * spared entities back the fire they had.
     */
    private static void guarded(Entity self, ServerPlayer player, Runnable tick) {
        // The previous guard is saved and restored, so a guarded tick nested inside another hands
        // the outer one back. finally restores it even if the tick throws.
        ServerPlayer was = guarding;
        Entity wasTicking = ticking;
        guarding = player;
        ticking = self;
        try {
            tick.run();
        } finally {
            guarding = was;
            ticking = wasTicking;
            if (was == null) {
                for (Map.Entry<LivingEntity, Integer> spared : SCORCHED.entrySet()) {
                    spared.getKey().m_7311_(spared.getValue());   // restore the fire they had before the tick
                }
                SCORCHED.clear();
            }
        }
    }

    /** whether the summon ticking right now must spare the victim */
    private static boolean guarded(LivingEntity victim) {
        // Hits on the ticking summon itself are never cancelled.
        return guarding != null && victim != ticking && spared(guarding, victim);
    }

    private static void onAttacked(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) {
            return;
        }
        if (guarded(victim)) {
            // remember its fire so any burning set by the cancelled hit can be undone
            SCORCHED.putIfAbsent(victim, victim.m_20094_());
            event.setCanceled(true);
            return;
        }
        // Outside guarded ticks, a hit is checked against the owner of the entity that dealt it
        // directly.
        Entity direct = event.getSource().m_7640_();
        ServerPlayer owner = direct == null ? null : OWNED.get(direct);
        if (owner != null && spared(owner, victim)) {
            event.setCanceled(true);
        }
    }

    private static void onEffect(MobEffectEvent.Applicable event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        if (guarded(event.getEntity())) {
            // During a guarded tick, spared entities also get no new effects.
            event.setResult(Event.Result.DENY);
        }
    }

    private static void onJoin(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        // Client side and untagged entities are let through untouched.
        if (event.getLevel().m_5776_() || !entity.getPersistentData().m_128403_(OWNER)) {
            return;
        }
        if (OWNED.containsKey(entity) || entity instanceof Own) {
            return;
        }
        // an owned summon coming back without its owner is not let in
        event.setCanceled(true);
    }

    /**
     * Marks the summons built by this class.
     */
    private interface Own {
    }

    static final class Splash extends AzazelSplashEntity implements Own {

        private final ServerPlayer player;

        Splash(Level level, ServerPlayer player) {
            super(NetherExp.SPLASH_ENTITY.get(), level);
            this.player = player;
            own(this, player);
            m_5602_(player);
        }

        @Override
        protected void m_5790_(EntityHitResult result) {
            if (!m_9236_().m_5776_() && result.m_82443_() instanceof LivingEntity living
                    && spared(player, living)) {
                return;   // pass through spared entities
            }
            super.m_5790_(result);
        }
    }

    /** How close a mob must be for a flying spike to hit it. */
    private static final double FLYING_SPIKE_REACH = 0.2;

    static final class Spike extends AzazelSpikeEntity implements Own {

        private final ServerPlayer player;

        Spike(Level level, ServerPlayer player) {
            super(NetherExp.SPIKE_ENTITY.get(), level);
            this.player = player;
            own(this, player);
            m_5602_(player);
        }

        @Override
        public void m_8119_() {
            if (m_9236_().m_5776_()) {
                super.m_8119_();
            } else {
                CultOfAzazelOwn.guarded(this, player, super::m_8119_);
            }
        }
    }

    static final class FlyingSpike extends AzazelSpikesProjectileEntity implements Own {

        private final ServerPlayer player;

        FlyingSpike(Level level, ServerPlayer player) {
            super(NetherExp.SPIKE_PROJECTILE_ENTITY.get(), level);
            this.player = player;
            own(this, player);
            m_5602_(player);
        }

        // Hits mobs it touches itself; players are left to the original projectile.
        @Override
        public void m_8119_() {
            // Hits mobs only while f_19797_ + 1 is at most 200.
            if (!m_9236_().m_5776_() && m_6084_() && f_19797_ + 1 <= 200) {
                List<LivingEntity> near = m_9236_().m_6443_(LivingEntity.class,
                        m_20191_().m_82400_(FLYING_SPIKE_REACH),
                        e -> !(e instanceof Player) && e.m_6084_() && !e.m_20147_() && !spared(player, e));
                if (!near.isEmpty()) {
                    // At most one mob is hit per tick: the first in the list.
                    m_5790_(new EntityHitResult(near.get(0)));
                }
            }
            if (m_6084_()) {
                super.m_8119_();   // a spike that has hit is already gone
            }
        }

        @Override
        protected void m_5790_(EntityHitResult result) {
            // A spared or non-living target is ignored and the spike flies on.
            if (m_9236_().m_5776_() || !(result.m_82443_() instanceof LivingEntity living) || spared(player, living)) {
                return;
            }
            if (living instanceof Player) {
                super.m_5790_(result);   // players take the original hit
                return;
            }
            if (living.m_20147_()) {
                return;
            }
            living.m_6469_(m_269291_().m_269299_(this, player),
                    ((Double) AzazelConfig.HUMAN_PROJECTILE_SPIKE_DAMAGE.get()).floatValue());
            int wither = (int) AzazelConfig.HUMAN_PROJECTILE_SPIKE_WITHER_DURATION.get();
            // A configured duration of 0 or less applies no effect.
            if (wither > 0) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19615_, wither, 1));
            }
            if (m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_(), m_20189_(), 15, 0.5, 0.5, 0.5, 0.1);
                level.m_8767_(ParticleTypes.f_123784_, m_20185_(), m_20186_(), m_20189_(), 15, 0.5, 0.5, 0.5, 0.1);
            }
            // The spike is removed after hitting a single mob.
            m_146870_();
        }
    }

    static final class Laser extends LaserEntity implements Own {

        private final ServerPlayer player;

        Laser(Level level, ServerPlayer player) {
            super(NetherExp.LASER.get(), level);
            this.player = player;
            own(this, player);
        }

        /**
         * The beam's own tick spares whoever the owner may not hit and keeps their fire as it was; every other tick it
         * burns and hurts the mobs it touches.
         */
        @Override
        public void m_8119_() {
            if (m_9236_().m_5776_()) {
                super.m_8119_();
                return;
            }
            // The guarded tick restores the spared entities' fire and empties the map afterwards.
            CultOfAzazelOwn.guarded(this, player, super::m_8119_);
            // Extra damage lands only on even values of f_19797_, which is at most 5 x 10 = 50
            // damage a second at 20 ticks a second.
            if (!m_6084_() || f_19797_ % 2 != 0) {
                return;
            }
            for (LivingEntity foe : m_9236_().m_6443_(LivingEntity.class, m_20191_(),
                    e -> !(e instanceof Player) && !((Object) e instanceof LaserEntity) && e.m_6084_()
                            && !spared(player, e))) {
                foe.m_6598_(player);
                foe.m_6469_(m_269291_().m_269425_(), 5.0F);
                foe.m_20254_(3);
            }
        }
    }

    static final class Beller extends StatueBossunitEntity implements Own {

        private static final MobEffect[] DEBUFFS = {
                MobEffects.f_19597_, MobEffects.f_19614_, MobEffects.f_19590_, MobEffects.f_19615_, MobEffects.f_216964_
        };

        private final ServerPlayer player;

        /**
         * Starts at 0, so the first curse comes on the first server tick with foes in range.
         */
        private int curseTimer;

        Beller(Level level, ServerPlayer player) {
            super(NetherExp.STATUE_BOSSUNIT.get(), level);
            this.player = player;
            own(this, player);
        }

        /**
         * Ticks under the owner's sparing rule, and now and then curses the mobs within 20 blocks with a random
         * debuff.
         */
        @Override
        public void m_8119_() {
            if (m_9236_().m_5776_()) {
                super.m_8119_();
                return;
            }
            CultOfAzazelOwn.guarded(this, player, super::m_8119_);
            // The timer runs only while the Beller is alive. It is 20 ticks after an empty search
            // and 200 after a curse.
            if (m_6084_() && --curseTimer <= 0) {
                List<LivingEntity> foes = m_9236_().m_6443_(LivingEntity.class,
                        m_20191_().m_82400_(20.0),
                        e -> !(e instanceof Player) && !((Object) e instanceof LaserEntity) && e != this
                                && e.m_6084_() && !spared(player, e));
                if (foes.isEmpty()) {
                    curseTimer = 20;   // look again soon
                    return;
                }

                m_5496_(ModSounds.SPINNING_WHEEL.get(), 1.0F, m_6100_());
                if (m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(ParticleTypes.f_123767_, m_20185_(), m_20186_() + 1.5, m_20189_(), 40, 1.0, 1.0, 1.0,
                            0.1);
                }
                for (LivingEntity foe : foes) {
                    // Each foe rolls its own debuff for 400 ticks at an amplifier of 0 to 2.
                    foe.m_7292_(new MobEffectInstance(DEBUFFS[f_19796_.m_188503_(DEBUFFS.length)], 400,
                            f_19796_.m_188503_(3)));
                }
                curseTimer = 200;
            }
        }
    }

    private CultOfAzazelOwn() {
    }
}
