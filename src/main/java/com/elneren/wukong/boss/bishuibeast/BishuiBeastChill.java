package com.elneren.wukong.boss.bishuibeast;

import com.elneren.wukong.spell.form.FormLogic;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Bishui beast's frost build-up. Its ice adds to the creature's frozen ticks (the
 * vanilla freeze bar serves as the Chill bar), and once the bar is full the creature is
 * frozen stiff for the configured time, hurt by the cold, and then can't be chilled again
 * for a grace period. Players get a message too. Disabled when the stiff time is 0.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BishuiBeastChill {
    /** After a freeze runs out: how long that creature is immune to being chilled. */
    public static final int GRACE = 40;

    /**
     * Both maps hold game-time deadlines. Weak keys let removed entities drop out without explicit
     * cleanup.
     */
    private static final Map<LivingEntity, Long> STIFF_UNTIL = new WeakHashMap<>();
    private static final Map<LivingEntity, Long> GRACE_UNTIL = new WeakHashMap<>();

    private BishuiBeastChill() {
    }

    /**
     * Adds frost to this creature. When its Chill bar fills up, it freezes stiff and this
     * returns true.
     */
    public static boolean add(BishuiBeastEntity beast, LivingEntity target, float amount) {
        // Server only. Dead targets, a non-positive amount, targets failing m_142079_ and
        // frost-immune forms never gain frost.
        if (target.m_9236_().f_46443_ || !target.m_6084_() || amount <= 0
                || !target.m_142079_() || FormLogic.frostImmune(target)) {
            return false;
        }
        long now = target.m_9236_().m_46467_();
        // No frost builds while stiff or during the grace after, so a freeze can't be chained
        // straight into another.
        if (isStiff(target) || GRACE_UNTIL.getOrDefault(target, -1L) > now) {
            return false;
        }
        int max = target.m_146891_();
        // Extra frost only tops the bar up to at most a second past full.
        int ceiling = Math.min(max + 20, target.m_146888_() + Math.round(amount));
        target.m_146917_(ceiling);
        // This returns true whenever the bar reaches full, even if freeze() bails out because the
        // stiff time is 0.
        if (ceiling >= max) {
            freeze(beast, target, now);
            return true;
        }
        return false;
    }

    public static boolean isStiff(LivingEntity target) {
        Long until = STIFF_UNTIL.get(target);
        return until != null && until > target.m_9236_().m_46467_();
    }

    private static void freeze(BishuiBeastEntity beast, LivingEntity target, long now) {
        int ticks = BishuiBeastConfig.chillStiffTicks();
        if (ticks <= 0) {
            return; // chilling can never freeze anything
        }
        STIFF_UNTIL.put(target, now + ticks);
        // Grace counts from the freeze, not from its end. With a 30-tick stiff time, no frost
        // builds for 70 ticks.
        GRACE_UNTIL.put(target, now + ticks + GRACE);
        // Two hidden effects hold the creature in place for the stiff time.
        target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, ticks, 6, false, false, true), beast);
        target.m_147207_(new MobEffectInstance(MobEffects.f_19603_, ticks, -7, false, false, false), beast);
        target.m_6858_(false);
        target.m_5810_();
        if (target.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_(), 40, 0.5, 0.7, 0.5, 0.08);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                    target.m_20185_(), target.m_20186_() + 0.8, target.m_20189_(), 30, 0.5, 0.6, 0.5, 0.15);
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_144205_, target.m_5720_(), 1.5f, 0.7f);
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_11986_, target.m_5720_(), 1.5f, 0.6f);
        }
        if (target instanceof Player player) {
            player.m_5661_(Component.m_237115_(
                    "message.wukong.bishui_golden_eyed_beast.chilled").m_130940_(ChatFormatting.AQUA), true);
        }
        // Clear the hurt cooldown so the cold damage always lands.
        target.f_19802_ = 0;
        // The cold damage is 30% of the beast's attack attribute. At the default 23 that is 6.9.
        target.m_6469_(target.m_269291_().m_269109_(), (float) (beast.m_21133_(Attributes.f_22281_) * 0.3));
    }

    /**
     * While stiff: the Chill bar is held full and horizontal and upward motion is stopped
     * every tick (falling still goes on), with a few frost particles now and then.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity target = event.getEntity();
        // The empty-map check is a cheap exit, since this runs for every living entity on every
        // tick.
        if (target.m_9236_().f_46443_ || STIFF_UNTIL.isEmpty() || !isStiff(target)) {
            return;
        }
        // The bar is held at least 2 past full, so it can't drain while stiff.
        target.m_146917_(Math.max(target.m_146888_(), target.m_146891_() + 2));
        // Horizontal motion is zeroed and any upward speed is dropped; only a downward speed is
        // kept.
        target.m_20334_(0, Math.min(0, target.m_20184_().f_82480_), 0);
        // Marks the entity so the changed motion is sent to clients.
        target.f_19864_ = true;
        if (target.f_19797_ % 5 == 0 && target.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6,
                    target.m_20189_(), 3, 0.4, 0.5, 0.4, 0.01);
        }
    }
}
