/*
 * Keeps a frost meter for each of the frog's victims in a weak-keyed map; add fills it, freezeNow
 * sets it full, and reaching FULL calls freeze, which sets the tick the ice lifts, spawns effects
 * and an ice shell, and deals a blow scaled by the frog's attack attribute. At the end of each
 * server level tick, an entry is held still while frozen, thawed into a THAW_GRACE window once its
 * time passes, or drained by DRAIN and dropped when idle. While a victim is frozen, the
 * living-tick, attack and interact handlers cancel or damp what it does, and thawAll ends every
 * active freeze at the current tick.
 */
package com.elneren.wukong.boss.langliguhhlang;

import com.elneren.wukong.gourd.GourdStats;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lang-Li-Guhh-Lang's signature track: FROST. Its ice and freezing mist fill a frost meter on
 * whatever it hits; fill it to 100% and the victim is FROZEN SOLID — locked still for a while,
 * encased in ice and struck by a freezing blow. The meter drains on its own when it isn't topped up.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LangLiGuhhLangFrost {

    /**
     * The meter runs from 0 to FULL; draining DRAIN per level tick, a full meter empties in 200
     * ticks (100 / 0.5).
     */
    public static final float FULL = 100f;
    public static final float DRAIN = 0.5f;
    /**
     * Number of ticks after a thaw during which add refuses to build frost.
     */
    public static final int THAW_GRACE = 30;
    public static final int FROZEN_TICKS_MARK = 170;

    /**
     * A frozenUntil of -1 means no freeze; a value of 0 or more is the game tick the ice lifts,
     * and it stays set until the level tick runs the thaw. A graceUntil of -1 means no grace
     * period.
     */
    private static final class State {
        float frost;
        long frozenUntil = -1;
        long graceUntil = -1;
    }

    /**
     * Weak keys let an entry vanish once its entity is otherwise unreachable; the level tick also
     * removes entries for entities that fail m_6084_ or pass m_213877_.
     */
    private static final Map<LivingEntity, State> STATES = new WeakHashMap<>();

    private LangLiGuhhLangFrost() {}

    public static float frostOf(LivingEntity victim) {
        State state = STATES.get(victim);
        return state == null ? 0f : state.frost;
    }

    /**
     * The check is strictly after the current game time, so a freeze that has expired but not yet
     * been thawed already counts as not frozen.
     */
    public static boolean isFrozen(LivingEntity victim) {
        State state = STATES.get(victim);
        return state != null && state.frozenUntil > victim.m_9236_().m_46467_();
    }

    /**
     * Reads m_146888_ directly rather than the map, so it is true for any entity whose value is
     * over 150, whatever set it.
     */
    public static boolean looksFrozen(LivingEntity entity) {
        return entity.m_146888_() > 150;
    }

    /**
     * Fill a victim's frost meter; a full meter freezes them on the spot. Returns true when this
     * blow froze them solid.
     */
    public static boolean add(LangLiGuhhLangEntity frog, LivingEntity victim, float amount) {
        // The negated comparison also rejects NaN amounts; victims failing m_142079_ pass only if
        // they are players, and chill- or frost-immune victims are always skipped.
        if (victim.m_9236_().f_46443_ || !victim.m_6084_() || !(amount > 0)
                || !(victim.m_142079_() || victim instanceof Player)
                || GourdStats.isChillImmune(victim) || FormLogic.frostImmune(victim)) {
            return false;
        }
        // Example: amount 20 with frostBuildup 1.5 gives a gain of 30; a buildup of 0 returns here
        // before any State is created.
        float gain = amount * (float) LangLiGuhhLangConfig.frostBuildup();
        if (gain <= 0) {
            return false;
        }
        State state = STATES.computeIfAbsent(victim, v -> new State());
        long now = victim.m_9236_().m_46467_();
        // A frozenUntil of 0 or more also covers a freeze whose time has passed but which has not
        // been thawed yet, so no frost lands in that gap.
        if (state.frozenUntil >= 0 || state.graceUntil > now) {
            return false; // already frozen, or just thawed
        }
        // Example: frost 90 plus a gain of 30 clamps to 100, which reaches FULL and freezes the
        // victim.
        state.frost = Math.min(FULL, state.frost + gain);
        if (state.frost >= FULL) {
            freeze(frog, victim, state, now);
            return true;
        }
        return false;
    }

    /** Freeze a victim instantly, topped-up meter and all. */
    public static boolean freezeNow(LangLiGuhhLangEntity frog, LivingEntity victim) {
        if (victim.m_9236_().f_46443_ || !victim.m_6084_()
                || GourdStats.isChillImmune(victim) || FormLogic.frostImmune(victim)) {
            return false;
        }
        State state = STATES.computeIfAbsent(victim, v -> new State());
        long now = victim.m_9236_().m_46467_();
        // Unlike add, an expired but unthawed freeze or an active grace does not block this; the
        // grace is cleared and the freeze starts again.
        if (state.frozenUntil > now) {
            return false;
        }
        state.graceUntil = -1;
        state.frost = FULL;
        freeze(frog, victim, state, now);
        return true;
    }

    private static void freeze(LangLiGuhhLangEntity frog, LivingEntity victim, State state, long now) {
        int ticks = LangLiGuhhLangConfig.frozenTicks();
        // Math.max keeps a frozenTicks of 0 from ending the freeze at once: it lasts one tick, and
        // the shell gets the same length.
        state.frozenUntil = now + Math.max(1, ticks);
        state.frost = FULL;
        victim.m_146917_(172);
        victim.m_5810_();
        victim.m_6858_(false);
        if (victim.m_9236_() instanceof ServerLevel level) {
            Vec3 at = victim.m_20182_();
            level.m_8767_(ParticleTypes.f_175821_,
                    at.f_82479_, at.f_82480_ + victim.m_20206_() * 0.5, at.f_82481_, 40, 0.5, 0.7, 0.5, 0.08);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                    at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 30, 0.5, 0.6, 0.5, 0.15);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144205_, victim.m_5720_(),
                    1.5f, 0.8f);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11986_, victim.m_5720_(),
                    1.5f, 0.6f);
            LangLiGuhhLangIceEntity.shell(level, frog, victim, Math.max(1, ticks));
        }
        if (victim instanceof Player player) {
            player.m_5661_(
                    Component.m_237115_("message.wukong.lang_li_guhh_lang.frozen")
                            .m_130940_(ChatFormatting.AQUA), true);
        }
        // The freezing blow, scaled by its attack damage.
        float blow = (float) (frog.m_21133_(Attributes.f_22281_) * LangLiGuhhLangConfig.frozenDamage());
        // f_19802_ is zeroed just before m_6469_ with the frog's blowSource. Example: an attack
        // attribute of 15 times frozenDamage 0.6 gives a blow of 9.
        if (blow > 0) {
            victim.f_19802_ = 0;
            victim.m_6469_(frog.blowSource(), blow);
        }
    }

    /**
     * Moves each active freeze's end to the current tick; the next level tick then runs the normal
     * thaw, starting the grace and playing the effects.
     */
    public static void thawAll() {
        for (Map.Entry<LivingEntity, State> entry : STATES.entrySet()) {
            LivingEntity victim = entry.getKey();
            if (victim != null && entry.getValue().frozenUntil > victim.m_9236_().m_46467_()) {
                entry.getValue().frozenUntil = victim.m_9236_().m_46467_();
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per server level at the end phase; entries whose entity is in another level
        // are left for that level's own tick.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || STATES.isEmpty()) {
            return;
        }
        long now = level.m_46467_();
        // Iterates over a copy because the loop removes entries from STATES.
        for (Map.Entry<LivingEntity, State> entry : new ArrayList<>(STATES.entrySet())) {
            LivingEntity e = entry.getKey();
            State s = entry.getValue();
            if (e == null || e.m_9236_() != level) {
                continue;
            }
            if (!e.m_6084_() || e.m_213877_()) {
                STATES.remove(e);
                continue;
            }
            int max = e.m_146891_();
            // While frozen, m_146917_(172) and f_19789_ = 0 are written again every tick, and
            // particles appear every fifth game tick.
            if (s.frozenUntil > now) {
                e.m_146917_(172);
                e.f_19789_ = 0f;
                if (e.m_6117_()) {
                    e.m_5810_();
                }
                if (now % 5 == 0) {
                    level.m_8767_(ParticleTypes.f_175821_, e.m_20185_(),
                            e.m_20186_() + e.m_20206_() * 0.6, e.m_20189_(), 3, 0.4, 0.5, 0.4, 0.01);
                }
            } else if (s.frozenUntil >= 0) {
                // The ice lifts; a short grace follows before frost can build again.
                s.frozenUntil = -1;
                s.frost = 0;
                s.graceUntil = now + THAW_GRACE;
                e.m_146917_(0);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50126_.m_49966_()),
                        e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), 40, 0.5, 0.7, 0.5, 0.2);
                level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_11983_,
                        e.m_5720_(), 1.2f, 0.9f);
            } else {
                // Drain example: frost 50 with an m_146891_ of 140 gives round(0.5 × 140 × 0.95) =
                // 67, so 69 is written; at frost 0 it writes the smaller of m_146888_() and 2.
                s.frost = Math.max(0f, s.frost - DRAIN);
                int mark = Math.round((s.frost / FULL) * max * 0.95f);
                e.m_146917_(mark > 0 ? mark + 2 : Math.min(e.m_146888_(), 2));
                // An entry is dropped only once the meter is empty and any grace has ended, so the
                // grace stays in place for add to check.
                if (s.frost <= 0 && s.graceUntil <= now) {
                    STATES.remove(e);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || STATES.isEmpty() || !isFrozen(entity)) {
            return;
        }
        // Players keep ticking but lose all horizontal motion and any upward speed, while falling
        // speed is kept.
        if (entity instanceof Player) {
            Vec3 motion = entity.m_20184_();
            entity.m_20256_(new Vec3(0, Math.min(0, motion.f_82480_), 0));
            return;
        }
        // Other entities have their living tick canceled, and f_19802_ and f_20916_ are counted
        // down here by hand, one per tick, while it is.
        event.setCanceled(true);
        entity.m_20256_(Vec3.f_82478_);
        entity.m_146917_(172);
        if (entity.f_19802_ > 0) {
            entity.f_19802_--;
        }
        if (entity.f_20916_ > 0) {
            entity.f_20916_--;
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Cancels any attack made by a frozen player.
        if (isFrozen(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent event) {
        // Only cancelable interactions are blocked, and only on the server for a frozen player;
        // the result is set to FAIL as the event is canceled.
        if (!event.isCancelable() || event.getLevel().f_46443_ || !isFrozen(event.getEntity())) {
            return;
        }
        event.setCancellationResult(InteractionResult.FAIL);
        event.setCanceled(true);
    }
}
