/*
 * Adapts the AshenSlumber puppet to FormLook. play and flags pass straight into the Group3Puppet
 * action and look-flag state, and acting reports whether the current action is still within its
 * AshenSlumber.LENGTH window. follow reads that same action and flag state each call to spawn
 * particles. showcase loops through the SHOW table by itself, setting the look flags that follow
 * later reads.
 */
package com.elneren.wukong.client.spell.ashenslumber;

import com.elneren.wukong.client.spell.FormLook;
import com.elneren.wukong.spell.form.ashenslumber.AshenSlumber;
import com.elneren.wukong.spell.form.group3.FormsGroup3Registry;
import com.elneren.wukong.spell.form.group3.Group3Puppet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Client puppet for {@link AshenSlumber}: spawns its particle effects and runs a scripted
 * showcase loop used for previews.
 */
public class AshenSlumberLook extends Group3Puppet implements FormLook {

    // {action, hold ticks, look flags} steps for the preview showcase.
    private static final int[][] SHOW = {
            {2, 14, 0}, {3, 14, 0}, {4, 24, 0},
            {0, 10, 0}, {5, 8, 0},
            {6, 30, 96},
            {7, 10, 0}, {0, 10, 0},
            {10, 24, 8}, {0, 24, 0}
    };

    /**
     * Starts at -1 so the first showcase call with an age of 0 or more plays step 0 at once.
     */
    private int showUntil = -1;
    private int showStep;

    public AshenSlumberLook(Level level) {
        super((EntityType) FormsGroup3Registry.ASHEN_SLUMBER_LOOK.get(), level);
    }

    @Override
    public void play(int action, int offset, int tickCount) {
        playAction(action, offset, tickCount);
    }

    @Override
    public void flags(int flags) {
        setLookFlags(flags);
    }

    @Override
    public boolean acting() {
        int action = action();
        // The bounds check keeps the LENGTH lookup in range; action 0 never counts as acting.
        return action != 0 && action >= 0 && action < AshenSlumber.LENGTH.length
                && actionAge(0) < AshenSlumber.LENGTH[action];
    }

    @Override
    public void follow(Player owner) {
        int flags = lookFlags();
        // 0.017453292 converts degrees to radians; forward is a horizontal unit direction built
        // from that angle.
        float yaw = f_20883_ * 0.017453292F;
        Vec3 forward = new Vec3(-Mth.m_14031_(yaw), 0.0, Mth.m_14089_(yaw));
        // Bits 5 and 6 give 0 to 3 maw particles per call; the SHOW flag 96 gives (96 >> 5) & 3 =
        // 3.
        int mode = (flags >> 5) & 3;
        if (action() == 6 && mode > 0) {
            // puffs pushing outward from the maw
            Vec3 maw = m_20182_().m_82520_(0, 1.5, 0).m_82549_(forward.m_82490_(0.75));
            for (int i = 0; i < mode; i++) {
                m_9236_().m_7106_(ParticleTypes.f_123744_, maw.f_82479_, maw.f_82480_, maw.f_82481_,
                        forward.f_82479_ * 0.3 + f_19796_.m_188583_() * 0.04, -0.02 + f_19796_.m_188583_() * 0.03,
                        forward.f_82481_ * 0.3 + f_19796_.m_188583_() * 0.04);
            }
        }
        // Bit 3 (flag value 8, as in SHOW's burst step) or action 10 turns on the body particles.
        if ((flags & 8) != 0 || action() == 10) {
            // puffs rising from the body, growing over the first 20 ticks of the action
            float t = Mth.m_14036_(actionAge(0) / 20.0f, 0.0f, 1.0f);
            // 1 particle at age 0, 3 at age 10 (t = 0.5) and 5 from age 20 on.
            int puffs = 1 + (int) (t * 4.0f);
            for (int i = 0; i < puffs; i++) {
                Vec3 spot = m_20182_().m_82520_(f_19796_.m_188583_() * 0.35,
                        0.4 + f_19796_.m_188500_() * 1.4, f_19796_.m_188583_() * 0.35);
                m_9236_().m_7106_(ParticleTypes.f_123744_, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                        f_19796_.m_188583_() * 0.04, 0.05, f_19796_.m_188583_() * 0.04);
            }
        }
    }

    @Override
    public void showcase(int age) {
        // Steps are switched only once the previous hold has passed, and the modulo wraps showStep
        // so the table repeats.
        if (age >= showUntil) {
            int[] step = SHOW[showStep % SHOW.length];
            playAction(step[0], 0, age);
            setLookFlags(step[2]);
            showUntil = age + step[1];
            showStep++;
        }
    }

    @Override
    public float previewScale() {
        return 0.95f;
    }
}
