package com.elneren.wukong.weapon.scale;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.weapon.StaffEffect;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * The fifth light hit brings a lightning downpour on the target; every third downpour within the
 * window also shocks.
 */
public final class KangJinEffect implements StaffEffect {

    /** Bonus damage of a downpour, as a multiple of the player's attack damage. */
    public static final float DOWNPOUR = 1.5F;

    /** Downpours within {@link #WINDOW} needed to shock. */
    public static final int SHOCK_AFTER = 3;
    public static final int WINDOW = 300;   // 15s in ticks

    public static final String COUNT = "wukong.w3.kangjinDownpours";
    public static final String LAST = "wukong.w3.kangjinDownpourAt";

    @Override
    public void onLightHit(ServerPlayer player, LivingEntity target, int step, float damage) {
        // Only the fifth step of the light-hit chain triggers a downpour.
        if (step != 5) return;
        float attack = (float) player.m_21133_(Attributes.f_22281_);
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        CompoundTag data = target.getPersistentData();
        // The count restarts when the previous downpour is older than the window.
        int count = now - data.m_128454_(LAST) > WINDOW ? 1 : data.m_128451_(COUNT) + 1;
        data.m_128356_(LAST, now);
        boolean shocks = count >= SHOCK_AFTER;
        // After a shock the stored count resets to 0, so the next downpour within the window
        // counts 1 and every third one shocks.
        data.m_128405_(COUNT, shocks ? 0 : count);

        // The last argument is 500 for a shocking downpour and 0 otherwise.
        ScaleShock.bonus(player, target, 1.0F, attack * DOWNPOUR, shocks ? 500 : 0);
        downpourLooks(level, target);
    }

    public static int downpours(LivingEntity foe) {
        // Returns 0 for a foe never hit by a downpour and right after a shock reset.
        return foe.getPersistentData().m_128451_(COUNT);
    }

    /**
     * Two tilted lightning rings around the waist, a bolt down onto the head and one across the
     * body, with sparks and a sound.
     */
    static void downpourLooks(ServerLevel level, LivingEntity foe) {
        Vec3 waist = foe.m_20182_().m_82520_(0.0, foe.m_20206_() * 0.55, 0.0);
        // The radius is never below 0.99. A foe 2 wide gets 1.98.
        double r = Math.max(0.9, foe.m_20205_() * 0.9) * 1.1;
        int links = 6;
        for (int loop = 0; loop < 2; loop++) {
            double turn0 = loop * Math.PI / links;                   // the second ring is offset by half a link
            int colour = loop == 0 ? 0x4C9CFF : 0xBFE4FF;
            for (int k = 0; k < links; k++) {
                Vec3 a = ringPoint(waist, r, turn0 + k * Math.PI * 2 / links, loop);
                Vec3 b = ringPoint(waist, r, turn0 + (k + 1) * Math.PI * 2 / links, loop);
                DivineLightEntity.bolt(level, a, b, colour, 0.07F, 7);
            }
        }
        Vec3 head = foe.m_20182_().m_82520_(0.0, foe.m_20206_() + 0.1, 0.0);
        DivineLightEntity.bolt(level, head.m_82520_(0.4, 2.5, -0.3), head, 0xF2F8FF, 0.07F, 7);
        DivineLightEntity.bolt(level, waist.m_82520_(-0.3, 0.3, 0.2), waist.m_82520_(0.3, -0.2, -0.2), 0xF2F8FF, 0.06F, 6);
        level.m_8767_(ParticleTypes.f_175830_, waist.f_82479_, waist.f_82480_, waist.f_82481_,
                24, r * 0.5, foe.m_20206_() * 0.35, r * 0.5, 0.3);
        level.m_8767_(ScaleShock.BLUE_DUST, waist.f_82479_, waist.f_82480_, waist.f_82481_,
                10, r * 0.5, 0.4, r * 0.5, 0.02);
        level.m_6263_(null, waist.f_82479_, waist.f_82480_, waist.f_82481_,
                SoundEvents.f_12089_, SoundSource.PLAYERS, 0.6F, 1.7F);
    }

    /**
     * A point on one of the two rings: the first lies roughly horizontal with a slight wave, the
     * second is tilted upright.
     */
    private static Vec3 ringPoint(Vec3 centre, double r, double theta, int loop) {
        return loop == 0
                ? centre.m_82520_(Math.cos(theta) * r, 0.35 * Math.sin(2 * theta), Math.sin(theta) * r)
                : centre.m_82520_(Math.cos(theta) * r, Math.sin(theta) * r * 0.7, 0.25 * r * Math.sin(2 * theta));
    }
}
