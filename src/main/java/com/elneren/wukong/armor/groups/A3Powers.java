package com.elneren.wukong.armor.groups;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.armor.ArmorEffect;
import com.elneren.wukong.armor.ArmorEffects;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.GiantRuyiEntity;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.spell.CloudDecoyEntity;
import com.elneren.wukong.spell.CloudStep;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.SpellConfig;
import com.elneren.wukong.spell.SpellData;
import com.elneren.wukong.spell.SpellSync;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * The A3 armour group's powers.
 *
 * <ul>
 *   <li><b>The crash</b>: a critical on an Immobilized target breaks the bind, hits
 *       harder and shatters; a second effect cuts the Immobilize cooldown instead.</li>
 *   <li><b>Unveiling</b>: the hit that breaks the mist lands harder if the mist
 *       lasted long enough.</li>
 *   <li><b>Black Wind</b>: while in mist, gusts hurt foes around the wearer and
 *       the decoy.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class A3Powers {
    /** Extra damage of a crash, in multiples of the wearer's attack damage. */
    public static final double CRASH_MULTIPLIER = 2.0;

    /** Ticks a crash cuts off a running Immobilize cooldown. */
    public static final int CRASH_COOLDOWN_CUT = 300;

    // -- Black Wind ---------------------------------------------------------------------------

    /** How often the black winds blow, in ticks. */
    public static final int WIND_EVERY = 10;

    /** Horizontal reach of a gust, in blocks. */
    public static final double WIND_RADIUS = 3.0;

    /** Share of the wearer's attack damage a gust deals around the wearer (at least 1). */
    public static final double WIND_DAMAGE = 0.3;

    /** The same around the cloud decoy. */
    public static final double WIND_DAMAGE_DECOY = 0.1;

    // -- Unveiling ----------------------------------------------------------------------------

    /** Ticks spent in mist before the hit that breaks it is boosted. */
    public static final int GAITERS_AFTER = 40;

    /** Damage multiplier of that hit. */
    public static final double GAITERS_BONUS = 1.15;

    /** Immobilize cooldown in seconds while the config is not loaded. */
    private static final double DEFAULT_IMMOBILIZE_COOLDOWN = 50.0;

    private static final DustParticleOptions WIND =
            new DustParticleOptions(new Vector3f(0.09F, 0.08F, 0.11F), 1.7F);

    private static final DustParticleOptions WIND_GREY =
            new DustParticleOptions(new Vector3f(0.22F, 0.21F, 0.25F), 1.3F);

    // -- crash --------------------------------------------------------------------------------

    /**
     * A critical on a bound target, remembered for the hurt event of the same tick. Each of
     * the two crash effects uses it once.
     */
    private static final class Crash {
        /**
         * Target and tick are stored as an entity id and a game time, so the mark holds no
         * reference to the entity.
         */
        final int target;
        final long tick;
        /**
         * These two flags let each crash effect fire at most once per mark, even when more hurt
         * events arrive in the same tick.
         */
        boolean blow;
        boolean cooldown;

        Crash(int target, long tick) {
            this.target = target;
            this.tick = tick;
        }
    }

    /**
     * One mark per player, and the latest mark replaces the older one; the weak keys let entries
     * go once a player object is no longer referenced.
     */
    private static final Map<Player, Crash> CRASHES = new WeakHashMap<>();

    /**
     * A hit struck while in mist: the victim, the tick, and how many ticks the mist had lasted.
     */
    private record MistHit(int victim, long tick, int inMist) {}

    /**
     * One record per player, overwritten by that player's next hit in mist.
     */
    private static final Map<Player, MistHit> MIST_HITS = new WeakHashMap<>();

    /**
     * A critical on an Immobilized target breaks the bind, deals extra damage and shatters.
     */
    public static ArmorEffect crashBlow(String id) {
        return new ArmorEffects.Basic(id) {

            // -- the mark -----------------------------------------------------------------------

            @Override
            public void landedCritical(Player wearer, Entity target, ArmorEffect.State state) {
                // The mark must be set before the hurt event of the same tick, or crashOn finds
                // nothing to match.
                mark(wearer, target);
            }

            /**
             * The wearer's own blow on the marked target in the same tick; a crash counts once.
             */
            @Override
            public void dealtDamage(LivingEntity wearer, LivingEntity target, LivingHurtEvent event,
                    ArmorEffect.State state) {
                // Null unless this hurt is the wearer's own qualifying blow on the target marked
                // in this very tick.
                var crash = crashOn(wearer, target, event);
                if (crash == null || crash.blow) return;
                crash.blow = true;

                // Break the bind.
                target.m_21195_(ModEffects.IMMOBILIZED.get());

                // Adds CRASH_MULTIPLIER times the wearer's attack damage.
                double base = wearer.m_21133_(Attributes.f_22281_);
                // With an attack damage of 6 the hit gains 12.
                event.setAmount((float) (event.getAmount() + CRASH_MULTIPLIER * base));

                shatter(wearer, target);
            }
        };
    }

    /**
     * The cooldown half: a critical on something bound cuts the Immobilize cooldown.
     */
    public static ArmorEffect crashCooldown(String id) {
        return new ArmorEffects.Basic(id) {

            @Override
            public Component detail() {
                // The lang string receives the cooldown in whole seconds as its argument.
                return Component.m_237110_("armor.wukong.effect." + id + ".detail",
                        immobilizeCooldownSeconds());
            }

            @Override
            public void landedCritical(Player wearer, Entity target, ArmorEffect.State state) {
                mark(wearer, target);
            }

            @Override
            public void dealtDamage(LivingEntity wearer, LivingEntity target, LivingHurtEvent event,
                    ArmorEffect.State state) {
                var crash = crashOn(wearer, target, event);
                if (crash == null || crash.cooldown) return;
                crash.cooldown = true;
                // The cast holds because crashOn returns null for any wearer that is not a player.
                cutImmobilizeCooldown((Player) wearer);
            }
        };
    }

    // -- the mark -----------------------------------------------------------------------------

    /**
     * Remembers a critical on a bound target for the current tick.
     */
    static void mark(Player wearer, Entity struck) {
        // A hit on a part counts for the whole entity.
        Entity target = struck instanceof PartEntity<?> p ? p.getParent() : struck;
        // Only living targets that are bound get a mark; criticals on anything else leave the
        // existing mark as it is.
        if (!(target instanceof LivingEntity living) || !Immobilize.isBound(living)) return;

        // A repeated critical on the same target in the same tick keeps the existing mark.
        long now = wearer.m_9236_().m_46467_();
        Crash had = CRASHES.get(wearer);
        // Keeping the existing mark also keeps its used flags, so a repeated critical cannot make
        // either effect fire twice.
        if (had == null || had.target != target.m_19879_() || had.tick != now) {
            CRASHES.put(wearer, new Crash(target.m_19879_(), now));
        }
    }

    /**
     * The mark, if this hurt is the wearer's own melee or Giant Ruyi blow on the marked
     * target in the same tick.
     */
    @Nullable
    private static Crash crashOn(LivingEntity wearer, LivingEntity target, LivingHurtEvent event) {
        // Only players carry marks.
        if (!(wearer instanceof Player player)) return null;

        var source = event.getSource();

        // The blow itself, dealt directly by the wearer.
        boolean theBlow = source.m_7640_() == player
                && (source.m_276093_(DamageTypes.f_268464_) || GiantRuyiEntity.isBlow(source));
        // Any other kind of damage, such as damage dealt through another entity, never consumes
        // the mark.
        if (!theBlow) return null;

        Crash crash = CRASHES.get(player);
        // A mark from an earlier tick or on another target is ignored but stays in the map until
        // the next mark replaces it.
        if (crash == null || crash.target != target.m_19879_()
                || crash.tick != player.m_9236_().m_46467_()) return null;

        return crash;
    }

    /**
     * The Immobilize cooldown in whole seconds, read from the config that sets it.
     */
    public static int immobilizeCooldownSeconds() {
        // The default keeps tooltips working while the config is not loaded.
        double s = WukongConfig.SPEC.isLoaded()
                ? WukongConfig.IMMOBILIZE_COOLDOWN.get() : DEFAULT_IMMOBILIZE_COOLDOWN;
        // Math.round rounds halves up, so 42.5 seconds shows as 43.
        return (int) Math.round(s);
    }

    /**
     * Cuts {@link #CRASH_COOLDOWN_CUT} ticks off a running Immobilize cooldown, never past now.
     * A cooldown that is already over is left alone.
     */
    public static void cutImmobilizeCooldown(Player player) {
        long now = player.m_9236_().m_46467_();
        long readyAt = SpellData.readyAt(player, GameSpells.IMMOBILIZE);
        // Nothing is changed or sent when the cooldown is already over.
        if (readyAt <= now) return;

        // With now at 1000, a cooldown ending at 1500 moves to 1200, and one ending at 1200 ends
        // at once, because the result is floored at now.
        SpellData.setReadyAt(player, GameSpells.IMMOBILIZE, Math.max(now, readyAt - CRASH_COOLDOWN_CUT));
        // Only a server player is sent the new cooldown.
        if (player instanceof ServerPlayer sp) SpellSync.send(sp);
    }

    private static void shatter(LivingEntity wearer, LivingEntity target) {
        // The bursts, particles and sounds are created only in a server level.
        if (!(target.m_9236_() instanceof ServerLevel level)) return;

        // The effects centre on the target's middle height.
        Vec3 at = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        // The size is never below 1.4; a target 0.6 wide and 1.8 tall gives 1.8 × 0.8 + 0.6 =
        // 2.04.
        double size = Math.max(1.4, Math.max(target.m_20205_(), target.m_20206_()) * 0.8 + 0.6);

        DivineLightEntity.burst(level, at, new Vec3(0, 1, 0), size * 1.5, 0xFFC23D, 0.14f, 10);
        Vec3 swung = wearer.m_146892_().m_82546_(at);
        // When the wearer and the centre nearly coincide, a fixed +Z direction is used instead of
        // normalizing an almost zero vector.
        swung = swung.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : swung.m_82541_();
        DivineLightEntity.burst(level, at, swung, size, 0xFFEDB0, 0.10f, 8);

        level.m_8767_(ParticleTypes.f_175828_, at.f_82479_, at.f_82480_, at.f_82481_, 40,
                size * 0.35, size * 0.45, size * 0.35, 0.8);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50074_.m_49966_()),
                at.f_82479_, at.f_82480_, at.f_82481_, 30, size * 0.3, size * 0.4, size * 0.3, 0.2);
        level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 24,
                size * 0.3, size * 0.4, size * 0.3, 0.5);

        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11983_,
                SoundSource.PLAYERS, 1.3f, 0.7f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11699_,
                SoundSource.PLAYERS, 1.0f, 0.6f);

        // Only a server player is sent the crash message.
        if (wearer instanceof ServerPlayer sp) {
            sp.m_5661_(Component.m_237115_("message.wukong.armor.crash")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    // -- Black Wind ---------------------------------------------------------------------------

    /**
     * While the wearer is in mist, dark wind swirls around them and their decoy, and a gust
     * blows every {@link #WIND_EVERY} ticks.
     */
    public static ArmorEffect blackWind(String id) {
        return new ArmorEffects.Basic(id) {

            @Override
            public void tick(LivingEntity wearer, ArmorEffect.State state) {
                // The counter is reset outside the mist, so every mist counts from zero: the first
                // swirl comes on its 2nd tick and the first gust on its 10th.
                if (!(wearer instanceof ServerPlayer sp) || !CloudStep.isMist(sp)) {
                    state.ticks = 0;
                    return;
                }

                state.ticks++;
                ServerLevel level = sp.m_284548_();
                CloudDecoyEntity decoy = CloudStep.decoyOf(sp);

                // Swirl every other tick, offset for the decoy.
                if (state.ticks % 2 == 0) {
                    swirl(level, sp.m_20182_(), state.ticks);
                    // The decoy's swirl runs 7 ticks ahead, so the two swirls do not turn in step.
                    if (decoy != null) swirl(level, decoy.m_20182_(), state.ticks + 7);
                }

                if (state.ticks % WIND_EVERY == 0) {
                    gust(sp, decoy);
                }
            }
        };
    }

    /**
     * One gust around the player and, if there is one, the decoy.
     *
     * <p>Returns the foes that were hurt.
     */
    public static List<LivingEntity> gust(ServerPlayer player, @Nullable CloudDecoyEntity decoy) {
        ServerLevel level = player.m_284548_();
        double attack = player.m_21133_(Attributes.f_22281_);

        // Foes in reach and the damage each takes.
        Map<LivingEntity, Float> struck = new LinkedHashMap<>();

        // The damage is never below 1: an attack of 2 gives 0.6, raised to 1, and an attack of 10
        // gives 3.
        gather(player, player.m_20182_(), (float) Math.max(1.0, WIND_DAMAGE * attack), struck);
        if (decoy != null) {
            // Near the decoy an attack of 10 gives 0.1 × 10 = 1.
            gather(player, decoy.m_20182_(), (float) Math.max(1.0, WIND_DAMAGE_DECOY * attack), struck);
        }

        List<LivingEntity> hit = new ArrayList<>();
        // One damage source is built once and shared by every foe in this gust.
        var wind = player.m_269291_().m_269104_(player, player);

        for (var entry : struck.entrySet()) {
            LivingEntity who = entry.getKey();

            // The gust hurts without knockback: the motion from before the hit is restored.
            Vec3 motion = who.m_20184_();
            // Motion is restored and the foe is listed only when the hurt succeeds; a refused hit
            // leaves its motion alone.
            if (who.m_6469_(wind, entry.getValue())) {
                who.m_20256_(motion);
                hit.add(who);
            }

            // Wind on everyone caught, hurt or not.
            level.m_8767_(WIND, who.m_20185_(), who.m_20227_(0.5), who.m_20189_(),
                    8, who.m_20205_() * 0.4, who.m_20206_() * 0.3, who.m_20205_() * 0.4, 0.0);
            level.m_8767_(ParticleTypes.f_123762_, who.m_20185_(), who.m_20227_(0.5), who.m_20189_(),
                    4, who.m_20205_() * 0.3, who.m_20206_() * 0.3, who.m_20205_() * 0.3, 0.02);
        }

        // Sound on only part of the gusts.
        if (player.f_19797_ % 20 < 10) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11893_, SoundSource.PLAYERS, 0.35f, 0.7f);
            if (decoy != null) {
                level.m_6263_(null, decoy.m_20185_(), decoy.m_20186_(), decoy.m_20189_(),
                        SoundEvents.f_11893_, SoundSource.PLAYERS, 0.35f, 0.7f);
            }
        }
        return hit;
    }

    /** Collects foes around a point; a foe caught twice keeps the higher damage. */
    private static void gather(ServerPlayer player, Vec3 from, float damage, Map<LivingEntity, Float> out) {
        // The box reaches 1 block below and 3 above the point, and the circle test below trims its
        // corners.
        AABB box = new AABB(from.f_82479_ - WIND_RADIUS, from.f_82480_ - 1, from.f_82481_ - WIND_RADIUS,
                from.f_82479_ + WIND_RADIUS, from.f_82480_ + 3, from.f_82481_ + WIND_RADIUS);

        for (LivingEntity e : player.m_284548_().m_6443_(LivingEntity.class, box,
                t -> isFoe(player, t))) {
            // Horizontal circle, widened by the target's half width.
            double dx = e.m_20185_() - from.f_82479_, dz = e.m_20189_() - from.f_82481_;
            // For a foe 0.6 wide the limit is 9 + 0.09 = 9.09, so it is reached at about 3.015
            // blocks.
            if (dx * dx + dz * dz > WIND_RADIUS * WIND_RADIUS + e.m_20205_() * e.m_20205_() * 0.25) continue;

            // A foe found near both the player and the decoy keeps the larger of the two damages.
            out.merge(e, damage, Math::max);
        }
    }

    /**
     * Whether the player may strike the entity and it is hostile, or a mob targeting the player
     * or the player's decoy. The player, decoys and spared hair clones are never foes.
     */
    static boolean isFoe(Player player, LivingEntity e) {
        // The exclusions come before the Enemy test, so a spared hair clone is never a foe, even
        // if it counts as hostile.
        if (e == player || e instanceof CloudDecoyEntity) return false;
        if (!RuyiJinguBangItem.canStrike(player, e)) return false;

        // Hair clones that spare the player are left alone.
        if (e instanceof HairCloneEntity hair && hair.isSparedBy(player)) return false;

        if (e instanceof Enemy) return true;
        if (e instanceof Mob mob) {
            LivingEntity aim = mob.m_5448_();
            // && binds tighter than ||: the aim is either the player, or a decoy owned by the
            // player.
            return aim == player || aim instanceof CloudDecoyEntity d
                    && player.m_20148_().equals(d.getOwnerId());
        }
        return false;
    }

    private static void swirl(ServerLevel level, Vec3 foot, int t) {
        for (int i = 0; i < 4; i++) {
            // Four particles a quarter turn apart, on a radius that swings between 0.3 and 1.5
            // blocks.
            double a = t * 0.45 + i * Math.PI / 2;
            double r = 0.9 + 0.6 * Math.sin(t * 0.3 + i);
            // The height climbs and wraps within 2 blocks above the foot, offset 0.15.
            double y = foot.f_82480_ + 0.15 + (t * 0.12 + i * 0.5) % 2.0;
            level.m_8767_(i % 2 == 0 ? WIND : WIND_GREY,
                    foot.f_82479_ + Math.cos(a) * r, y, foot.f_82481_ + Math.sin(a) * r,
                    1, 0.05, 0.05, 0.05, 0.0);
        }
        // The wearer's swirl is called on even ticks and the decoy's on odd ones, so only the
        // wearer's swirl ever reaches a multiple of 6.
        if (t % 6 == 0) {
            level.m_8767_(ParticleTypes.f_123755_, foot.f_82479_, foot.f_82480_ + 0.5, foot.f_82481_,
                    2, 0.7, 0.35, 0.7, 0.01);
        }
    }

    // -- Unveiling ----------------------------------------------------------------------------

    /**
     * Unveiling: the hit that breaks the mist deals {@link #GAITERS_BONUS} times the damage,
     * if the mist had lasted at least {@link #GAITERS_AFTER} ticks.
     */
    public static ArmorEffect unveilingBoost(String id) {
        return new ArmorEffects.Basic(id) {
            @Override
            public void dealtDamage(LivingEntity wearer, LivingEntity target, LivingHurtEvent event,
                    ArmorEffect.State state) {
                if (!(wearer instanceof Player player)) return;

                // The record comes from beforeTheMistBreaks, which runs at highest priority on the
                // same hurt event, before the mist can end.
                MistHit hit = MIST_HITS.get(player);
                if (hit == null || hit.victim() != target.m_19879_()
                        || hit.tick() != player.m_9236_().m_46467_()) return;

                // Still in mist: this hit did not break it.
                if (CloudStep.isMist(player)) return;

                // The record is used up once the mist is gone, even when the mist was too short
                // for the boost.
                MIST_HITS.remove(player);

                // 40 ticks is two seconds; a hit after 39 ticks in mist gets no boost.
                if (hit.inMist() < GAITERS_AFTER) return;

                // A hit of 10 becomes 11.5.
                event.setAmount((float) (event.getAmount() * GAITERS_BONUS));

                if (target.m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(WIND, target.m_20185_(), target.m_20227_(0.6), target.m_20189_(),
                            16, 0.4, 0.5, 0.4, 0.0);
                }
            }
        };
    }

    /** Records a hit struck from the mist before anything can end the mist. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void beforeTheMistBreaks(LivingHurtEvent event) {
        // Only hits credited to a server player who is still in mist are recorded.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (!CloudStep.isMist(player)) return;

        // Ticks already spent in mist: with a duration of 200 ticks and 150 left, this gives 50.
        int inMist = WukongConfig.ticks(SpellConfig.CLOUD_STEP_DURATION) - CloudStep.mistLeft(player);
        MIST_HITS.put(player, new MistHit(event.getEntity().m_19879_(), player.m_9236_().m_46467_(), inMist));
    }

    private A3Powers() {}
}
