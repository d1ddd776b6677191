package com.elneren.wukong.spell.form.group1;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Frost gauge on hit mobs: landed blows build a gauge that fades when not fed.
 * When the gauge reaches FULL the mob is chilled for CHILL_TICKS. A chilled
 * mob can be shattered, which ends the chill at once.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class FrostBane {
    /**
     * Static helpers only. All state lives in the mob's persistent data and in CHILLED.
     */
    private FrostBane() {}

    /** Gauge value that chills the mob. */
    public static final float FULL = 100f;
    /** Gauge added per unit of multiplier at full share. */
    public static final float PER_MULTIPLIER = 30f;
    /** Most gauge a single blow can add. */
    public static final float MAX_BLOW = 60f;
    /** Chill duration in ticks. */
    public static final int CHILL_TICKS = 120;

    /**
     * Ticks without a build before the gauge counts as empty. At 20 ticks a second that is 10
     * seconds.
     */
    private static final int FADE = 200;
    private static final String GAUGE = "wukong.frostBane";
    private static final String GAUGE_AT = "wukong.frostBaneAt";
    private static final String CHILLED_UNTIL = "wukong.chilledUntil";

    /** Chilled mobs with the tick their chill ends, so the level tick can keep them frozen. */
    private static final Map<LivingEntity, Long> CHILLED = new WeakHashMap<>();

    /**
     * Built once and shared by the chill and shatter bursts.
     */
    private static final BlockParticleOption ICE = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_());

    /** Gauge amount for a blow of the given multiplier at the given share. */
    public static float of(float multiplier, float share) {
        // Example: multiplier 2 at share 0.5 gives 2 * 0.5 * 30 = 30 gauge.
        return multiplier * share * PER_MULTIPLIER;
    }

    /**
     * Fold a landed blow into the mob's frost gauge. When the gauge
     * reaches FULL the mob is chilled and its gauge resets. Every blow
     * that builds the gauge shows a few particles.
     *
     * @return true iff this hit chilled the mob
     */
    public static boolean build(ServerPlayer player, LivingEntity victim, float amount) {
        if (amount <= 0f || !victim.m_6084_() || !(victim.m_9236_() instanceof ServerLevel sl)) return false;
        // MAX_BLOW is below FULL, so no single blow can chill from empty. It takes at least two,
        // for example 60 + 40.
        amount = Math.min(amount, MAX_BLOW);

        CompoundTag data = victim.getPersistentData();
        long now = sl.m_46467_();
        long lastBuild = data.m_128454_(GAUGE_AT);
        float g = data.m_128457_(GAUGE);
        if (now - lastBuild > FADE) g = 0f;  // gauge fades after FADE ticks of not being built
        // The timestamp is refreshed before the chilled check, so hits on a chilled mob still keep
        // its gauge from fading. The gauge is zeroed there anyway.
        data.m_128356_(GAUGE_AT, now);

        // Already chilled: the gauge does not build.
        if (chilled(victim)) { data.m_128350_(GAUGE, 0f); return false; }

        g += amount;
        // particle hint so building frost is tactile
        sl.m_8767_(ParticleTypes.f_175821_, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(), 4 + (int)(amount/6f), 0.3, 0.4, 0.3, 0.02);
        // The small tolerance lets float sums that land just under 100, such as ten blows of 10,
        // still count as full.
        if (g >= FULL - 0.001f) {
            // The gauge is zeroed before chilling, so the next build after the chill starts fresh.
            data.m_128350_(GAUGE, 0f);
            chill(sl, victim, now);
            return true;
        }
        data.m_128350_(GAUGE, g);
        return false;
    }

    public static float gauge(LivingEntity victim) {
        CompoundTag data = victim.getPersistentData();
        long lastBuild = data.m_128454_(GAUGE_AT);
        // Uses the same fade rule as build, so a stale gauge reads 0 even though the tag still
        // holds the old value.
        if (victim.m_9236_().m_46467_() - lastBuild > FADE) return 0f;
        return data.m_128457_(GAUGE);
    }

    public static boolean chilled(LivingEntity victim) {
        // The chill ends once the game time reaches the stored tick. CHILL_TICKS 120 is 6 seconds.
        return victim.getPersistentData().m_128454_(CHILLED_UNTIL) > victim.m_9236_().m_46467_();
    }

    /** Chill: two effects for CHILL_TICKS, an ice burst and sounds. */
    private static void chill(ServerLevel sl, LivingEntity victim, long now) {
        // The tag is what chilled() reads. The map entry only drives the per-tick upkeep, and both
        // get the same end tick.
        victim.getPersistentData().m_128356_(CHILLED_UNTIL, now + CHILL_TICKS);
        CHILLED.put(victim, now + CHILL_TICKS);
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, CHILL_TICKS, 3, false, true, true));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19599_, CHILL_TICKS, 1, false, false, false));
        sl.m_8767_(ICE, victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(), 30, 0.4,0.6,0.4, 0.15);
        sl.m_8767_(ParticleTypes.f_175821_, victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(), 30, 0.5,0.7,0.5, 0.05);
        sl.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), SoundEvents.f_144205_, SoundSource.PLAYERS, 1.2f, 0.8f);
        sl.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), SoundEvents.f_11986_, SoundSource.PLAYERS, 1f, 0.6f);
    }

    /** Ends an already-chilled mob's chill at once, with an ice burst and a sound. */
    public static boolean shatter(LivingEntity victim) {
        if (!chilled(victim)) return false;
        if (!(victim.m_9236_() instanceof ServerLevel sl)) return false;
        // The tag is cleared first, so chilled() is false at once and the level tick drops any
        // entry it still meets.
        victim.getPersistentData().m_128473_(CHILLED_UNTIL);
        CHILLED.remove(victim);
        victim.m_21195_(MobEffects.f_19597_);
        victim.m_21195_(MobEffects.f_19599_);
        if (victim.m_142079_()) {
            victim.m_146917_(0);
        }
        sl.m_8767_(ICE, victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(), 50, 0.5,0.7,0.5, 0.3);
        sl.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.6f, 0.7f);
        return true;
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // The map is shared by all levels, so each level's tick touches only the mobs in that
        // level.
        if (!(event.level instanceof ServerLevel sl) || CHILLED.isEmpty()) return;
        long now = sl.m_46467_();
        Iterator<Map.Entry<LivingEntity, Long>> it = CHILLED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LivingEntity, Long> entry = it.next();
            LivingEntity mob = entry.getKey();
            if (mob.m_9236_() != sl) continue;
            // An entry goes once the mob is dead, past its end tick, or no longer chilled by its
            // tag, for example after shatter.
            if (!mob.m_6084_() || now >= entry.getValue() || !chilled(mob)) {
                it.remove();
                continue;
            }
            // Keep the freeze counter up and emit periodic particles on the body.
            if (mob.m_142079_()) {
                // The max never lowers a value that is already higher.
                mob.m_146917_(Math.max(mob.m_146888_(), mob.m_146891_() + 4));
            }
            // Every 4th tick gives 5 bursts a second, sized to the mob's width and height.
            if (now % 4 == 0) sl.m_8767_(ParticleTypes.f_175821_, mob.m_20185_(), mob.m_20227_(0.5), mob.m_20189_(), 2, mob.m_20205_()*0.4, mob.m_20206_()*0.35, mob.m_20205_()*0.4, 0);
        }
    }
}
