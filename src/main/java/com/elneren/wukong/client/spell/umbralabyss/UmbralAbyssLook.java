package com.elneren.wukong.client.spell.umbralabyss;

import com.elneren.wukong.boss.macaquechief.MacaqueChiefEntity;
import com.elneren.wukong.boss.macaquechief.MacaqueChiefRegistry;
import com.elneren.wukong.client.spell.FormLook;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * Client-side look for the Umbral Abyss form, built on the Macaque Chief body.
 */
public class UmbralAbyssLook extends MacaqueChiefEntity implements FormLook {
    private static final DustParticleOptions MIST = new DustParticleOptions(
            new Vector3f(0.90F, 0.94F, 1.0F), 0.7F);

    public static final float SCALE = 0.9F;

    /** Action age until which the body stays hidden. */
    private static final float MIST_UNTIL = 8.5F;
    /** {action, start offset, end} for each showcase clip. */
    private static final int[][] SHOW = {
            {4, 5, 32},
            {13, 0, 32},
            {0, 0, 30},
    };

    /** Whether flag 8 is set; the renderer draws streaks while it is. */
    private boolean coldHearted;
    /**
     * Starts at -1 so the first showcase call with any age of 0 or more starts a clip at once.
     */
    private int showUntil = -1;
    private int showStep;
    /** Offset the running action was played from. */
    private int playedFrom;

    public UmbralAbyssLook(Level level) {
        super(MacaqueChiefRegistry.BOSS.get(), level);
        this.f_19794_ = true;
        this.m_20225_(true);
        this.m_21557_(true);
    }

    /**
     * The tick field is wound back by the offset only while showAction runs, then restored, so the
     * action starts as if it began offset ticks earlier. A negative offset counts as 0, but
     * playedFrom keeps the raw value.
     */
    @Override
    public void play(int action, int offset, int tickCount) {
        this.playedFrom = offset;
        this.f_19797_ = tickCount - Math.max(0, offset);
        this.showAction(action, 200);
        this.f_19797_ = tickCount;
    }

    @Override
    public void flags(int now) {
        // Only a change of flag 8 reaches setBurst; passing the same flags again does nothing.
        boolean cold = (now & 8) != 0;
        if (cold != this.coldHearted) {
            this.coldHearted = cold;
            this.setBurst(cold);
        }
    }

    @Override
    public boolean acting() {
        return this.getAction() != 0;
    }

    @Override
    public boolean isVanished(float age) {
        // Action 2 played from offset 4 hides the body between ages 4 and MIST_UNTIL.
        if (super.isVanished(age)) {
            return true;
        }
        // The inherited check runs first, so this only adds the window [4, 8.5) for action 2
        // started from an offset of exactly 4.
        return this.getAction() == 2 && age < MIST_UNTIL && age >= 4.0F
                && this.startedAt() == 4;
    }

    /** Offset the running action started at. */
    private int startedAt() {
        return this.playedFrom;
    }

    @Override
    public void follow(Player player) {
        // Wind-blown particles drifting past the player while cold-hearted.
        if (this.coldHearted) {
            // The wind direction turns 0.012 radians per player tick, one full turn in about 524
            // ticks.
            double wind = player.f_19797_ * 0.012;
            double wx = Math.cos(wind);
            double wz = Math.sin(wind);
            for (int i = 0; i < 8; i++) {
                double back = 2.0 + this.f_19796_.m_188500_() * 2.5;
                double side = (this.f_19796_.m_188500_() - 0.5) * 5.0;
                // Each particle starts 2 to 4.5 blocks upwind and up to 2.5 blocks to either side
                // along (-wz, wx). It then moves downwind at 0.22 to 0.32, so it drifts past the
                // player.
                double x = player.m_20185_() - wx * back - wz * side;
                double z = player.m_20189_() - wz * back + wx * side;
                double y = player.m_20186_() + 0.2 + this.f_19796_.m_188500_() * 3.2;
                double speed = 0.22 + this.f_19796_.m_188500_() * 0.1;
                this.m_9236_().m_7106_(ParticleTypes.f_175821_, x, y,
                        z, wx * speed, -0.03, wz * speed);
            }
        }

        // Mist around the player while the body is hidden.
        if (this.isVanished(this.actionAge(0.0F))) {
            // Six motes appear within 0.6 blocks horizontally and 0.2 to 2.2 above the feet,
            // rising slowly.
            for (int i = 0; i < 6; i++) {
                this.m_9236_().m_7106_(MIST,
                        player.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.2,
                        player.m_20186_() + 0.2 + this.f_19796_.m_188500_() * 2.0,
                        player.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.2,
                        (this.f_19796_.m_188500_() - 0.5) * 0.04,
                        0.02,
                        (this.f_19796_.m_188500_() - 0.5) * 0.04);
            }
        }
    }

    @Override
    public EntityRenderer<LivingEntity> renderer() {
        return (EntityRenderer<LivingEntity>) (EntityRenderer<?>) UmbralAbyssRenderer.instance();
    }

    @Override
    public boolean shadowless() {
        // No shadow while the body is hidden.
        return this.isVanished(this.actionAge(0.0F));
    }

    /** Whether the renderer should draw the streaks. */
    boolean coldHearted() {
        return this.coldHearted;
    }

    /**
     * Cycles through the {@link #SHOW} clips, starting the next one once the
     * current one has run out.
     */
    @Override
    public void showcase(int age) {
        if (age >= this.showUntil) {
            // showStep walks the clips in order and wraps back to the first.
            int[] clip = SHOW[this.showStep % SHOW.length];
            this.play(clip[0], clip[1], age);
            // A clip runs for its end minus its start offset in ticks, e.g. {4, 5, 32} lasts 27
            // ticks and {0, 0, 30} lasts 30.
            this.showUntil = age + clip[2] - clip[1];
            this.showStep++;
            this.setBurst(clip[0] == 13
                    || clip[0] == 2);
        }
    }

    @Override
    public float previewScale() {
        return 0.95F;
    }
}
