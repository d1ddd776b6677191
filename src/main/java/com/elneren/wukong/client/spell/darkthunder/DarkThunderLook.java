/*
 * Acts as a client-only Ma Tianba entity that stands in for the Dark Thunder spell form. Callers
 * feed it actions, flag bits and the followed player, and it keeps the state that the model and
 * renderer read back through thrill(), dark() and crouching(). play() starts an action while the
 * tick counter is briefly set back by an offset. showcase() steps through a fixed clip table,
 * holding each step until its end tick. The thrill start tick is recorded only when the thrill
 * turns on, so the fade-in counts from that moment.
 */
package com.elneren.wukong.client.spell.darkthunder;

import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperRegistry;
import com.elneren.wukong.boss.flamingkeeper.MaTianbaEntity;
import com.elneren.wukong.client.spell.FormLook;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The spell look client-side: a {@link MaTianbaEntity} posed and
 * rendered by hand.
 */
public class DarkThunderLook extends MaTianbaEntity implements FormLook {

    public static final float SCALE = 0.62F;

    private boolean thrilled;
    private int thrilledAt = -1 << 30;
    private boolean crouching;

    public DarkThunderLook(Level level) {
        super((EntityType<? extends MaTianbaEntity>) FlamingKeeperRegistry.MA_TIANBA.get(), level);
        this.f_19794_ = true;
        this.m_20225_(true);
        this.m_21557_(true);
    }

    @Override
    public void play(int action, int offset, int tickCount) {
        // The tick counter is set back by the offset (negative offsets count as zero) only while
        // showAction runs, then restored. Any start tick read during that call is offset ticks
        // earlier: tickCount 100 with offset 6 gives 94.
        this.f_19797_ = tickCount - Math.max(0, offset);
        showAction(action, 200);
        this.f_19797_ = tickCount;
    }

    @Override
    public void flags(int flags) {
        // Bit 0x08 carries the thrill state. thrilledAt is set only on the off-to-on change, so
        // repeated calls with the bit held do not restart the fade-in.
        boolean on = (flags & 0x08) != 0;
        if (on && !this.thrilled) this.thrilledAt = this.f_19797_;
        this.thrilled = on;
    }

    @Override
    public boolean acting() {
        return getAction() != 0;
    }

    @Override
    public void follow(Player player) {
        this.crouching = player.m_6047_();
        // While thrilled, a particle spawns on about half the calls. It appears at a jittered body
        // point between 1.2 and 1.9 up and drifts outward with a fixed 0.05 upward speed.
        if (this.thrilled && this.f_19796_.m_188503_(2) == 0) {
            Vec3 at = bodyPoint(
                    this.f_19796_.m_188583_() * 0.4,
                    1.2 + this.f_19796_.m_188500_() * 0.7,
                    -0.2 + this.f_19796_.m_188583_() * 0.3);
            this.m_9236_().m_7106_(ParticleTypes.f_175830_,
                    at.f_82479_, at.f_82480_, at.f_82481_,
                    this.f_19796_.m_188583_() * 0.06, 0.05,
                    this.f_19796_.m_188583_() * 0.06);
        }
    }

    /** Current thrill fraction, from 0 to 1. */
    float thrill(float partialTick) {
        // Thrilled, the fraction ramps linearly over 6 ticks from the recorded start: 3 ticks in
        // with partial 0 gives 0.5. Otherwise only action 15 contributes, through
        // DarkThunderClips.window over its age.
        if (this.thrilled) {
            return Mth.m_14036_((this.f_19797_ - this.thrilledAt
                    + partialTick) / 6.0F, 0, 1);
        }
        if (getAction() == 15) {
            return DarkThunderClips.window(actionAge(partialTick),
                    12, 14, 100, 101);
        }
        return 0.0F;
    }

    boolean crouching() {
        return this.crouching;
    }

    boolean dark() {
        // Dark while thrilled, or during action 15 from action age 14 onward.
        return this.thrilled || (getAction() == 15
                && actionAge(0.0F) >= 14.0F);
    }

    @Override
    public EntityRenderer<LivingEntity> renderer() {
        // The double cast goes through a wildcard because the renderer is typed for
        // MaTianbaEntity, not LivingEntity.
        return (EntityRenderer<LivingEntity>) (EntityRenderer<?>) DarkThunderRenderer.instance();
    }

    // ---- showcase loop: action, start offset, end tick

    private static final int[][] SHOW = {
            {10, 0, 14},
            {11, 0, 14},
            {12, 0, 16},
            {13, 0, 18},
            {14, 6, 40},
            {15, 0, 26},
            {17, 0, 24},
            {0,  0, 30},
    };
    /**
     * Starts at -1 so the first showcase call at age 0 or later plays the first clip at once.
     */
    private int showUntil = -1;
    /**
     * Counts clips played; taking it modulo the table length loops the table.
     */
    private int showStep;

    @Override
    public void showcase(int age) {
        if (age < this.showUntil) return;
        int[] clip = SHOW[this.showStep % SHOW.length];
        play(clip[0], clip[1], age);
        // Only action 17 turns the thrill on and every other step turns it off. The start is
        // stamped with the showcase age, not the tick counter.
        boolean thrill = clip[0] == 17;
        if (thrill && !this.thrilled) this.thrilledAt = age;
        this.thrilled = thrill;
        // Each step lasts end minus offset ticks. For example, {14, 6, 40} starts six ticks into
        // the clip and holds for 34 ticks.
        this.showUntil = age + clip[2] - clip[1];
        this.showStep++;
    }

    @Override
    public float previewScale() {
        return SCALE;
    }

    @Override
    public float previewLift() {
        return 0.030F;
    }
}
