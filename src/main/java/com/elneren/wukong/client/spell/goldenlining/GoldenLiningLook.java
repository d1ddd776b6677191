/*
 * Previews the golden-lining form in the form-select screen by reusing the YellowLoong boss entity
 * and driving it only through actions. A caller either replays one action with play or calls
 * showcase with a rising time, which steps through the SHOW table clip by clip. flags unpacks
 * fading, seeing and the lining level from one int. The shared fields level and seenAt connect the
 * parts: level scales bladeCharge and the particle rate in follow, and seenAt sets how electric
 * decays.
 */
package com.elneren.wukong.client.spell.goldenlining;

import com.elneren.wukong.boss.yellowloong.YellowLoongEntity;
import com.elneren.wukong.boss.yellowloong.YellowLoongRegistry;
import com.elneren.wukong.client.spell.FormLook;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Form-select preview of the golden-lining form, built on the YellowLoong
 * boss entity and posed only by action.
 */
public class GoldenLiningLook extends YellowLoongEntity implements FormLook {
    public static final float SCALE = 0.63F;

    /** [action, start, end]. */
    private static final int[][] SHOW = {
            {17, 7, 20}, {17, 19, 32}, {21, 13, 26}, {21, 37, 52}, {29, 0, 26},
            {16, 4, 22}, {7, 0, 12}, {9, 0, 12}, {2, 6, 24}, {4, 4, 22},
            {0, 0, 30},
    };

    private boolean fading, seeing;
    /** Lining level, read from bits 5-6 of the flags. */
    private int level;
    /**
     * Set far in the past so that electric reads 0 until a rising seeing edge during action 44
     * records a real time.
     */
    private int seenAt = -1 << 30;
    /**
     * Starting at -1 means the first showcase call with any at of -1 or more starts a clip.
     */
    private int showUntil = -1;
    private int showStep;

    public GoldenLiningLook(Level level) {
        super(YellowLoongRegistry.BOSS.get(), level);
        this.f_19794_ = true;
        this.m_20225_(true);
        this.m_21557_(true);
    }

    @Override
    public void play(int action, int offset, int at) {
        // showAction runs while f_19797_ is set back by offset ticks, with negative offsets
        // counting as zero. Afterwards f_19797_ is restored to at, so anything showAction takes
        // from f_19797_ lies offset ticks before at.
        f_19797_ = at - Math.max(0, offset);
        showAction(action, 200);
        f_19797_ = at;
    }

    @Override
    public void flags(int flags) {
        fading = (flags & 8) != 0;
        boolean see = (flags & 0x10) != 0;
        // Only a rising edge of bit 0x10 while action 44 plays restarts the decay. A bit that
        // stays set, or one that rises during another action, leaves the old seenAt in place.
        if (see && !seeing && getAction() == 44) {
            seenAt = f_19797_;
        }
        seeing = see;
        level = (flags >> 5) & 3;
    }

    @Override
    public boolean acting() {
        return getAction() != 0;
    }

    @Override
    public void follow(Player player) {
        // Level 0 gives no particles. The draw bound 4 - level shrinks as level rises and reaches
        // 1 at level 3, the highest value the two-bit field allows.
        if (level > 0 && f_19796_.m_188503_(4 - level) == 0) {
            Vec3 at = bodyPoint(f_19796_.m_188583_() * 0.4,
                    0.6 + f_19796_.m_188500_() * 2.4, f_19796_.m_188583_() * 0.4);
            m_9236_().m_7106_(ParticleTypes.f_175830_,
                    at.f_82479_, at.f_82480_, at.f_82481_, 0.0, 0.05, 0.0);
        }
    }

    /** How visible the blade stands for the current action. */
    @Override
    public float bladeCharge(float partialTicks) {
        float t = actionAge(partialTicks);
        return switch (getAction()) {
            case 3 -> 1.0F;
            // Level scales the window term from 0.4 at level 0 up to 1.6 at level 3.
            case 7 -> 0.3F + (0.4F + 0.4F * level) * window(t, 2, 9, 100, 101);
            case 16 -> Math.max(0.3F, 1.2F * window(t, 2, 10, 14, 20));
            case 9 -> Math.max(0.3F, (0.6F + 0.3F * level) * window(t, -1, 0, 2, 9));
            case 4 -> Math.max(0.3F, window(t, -1, 0, 6, 14));
            case 1 -> Math.max(0.3F, window(t, 34, 40, 46, 64));
            case 2 -> 0.4F;
            case 17, 21 -> 0.55F;
            // Ranges from 0.5 at level 0 to 1.55 at level 3.
            case 8, 10 -> 0.5F + 0.35F * level;
            case 44 -> 0.5F;
            case 29 -> 0.6F;
            default -> 0.3F;
        };
    }

    @Override
    public float handCharge(float partialTicks) {
        return 0;
    }

    @Override
    public float electric(float partialTicks) {
        if (seeing) {
            // Example: 7 ticks after the edge the result is 1 - 7/14 = 0.5. It is capped at 0.9
            // and falls to 0 after 14 ticks.
            float since = (f_19797_ - seenAt) + partialTicks;
            return Mth.m_14036_(1.0F - since / 14.0F, 0.0F, 0.9F);
        }
        return 0;
    }

    @Override
    public float fadeAlpha(float partialTicks) {
        return 1.0F;
    }

    @Override
    public int getCharge() {
        return 0;
    }

    @Override
    public boolean isPlanted() {
        return false;
    }

    @Override
    public boolean isEnchanted() {
        return false;
    }

    @Override
    public void showcase(int at) {
        if (at >= showUntil) {
            // The modulo wraps showStep, so the table loops forever.
            int[] clip = SHOW[showStep % SHOW.length];
            play(clip[0], clip[1], at);
            level = clip[0] == 7 || clip[0] == 9 ? 3 : 0; // actions 7 and 9 show at full level
            // The next clip starts once at reaches showUntil. A late call measures the new
            // deadline from its own at, not from the old deadline.
            showUntil = at + clip[2] - clip[1];
            showStep++;
        }
    }

    @Override
    public float previewScale() {
        // Holds the same number as the 0.63F passed when group 2 registers this look, but the two
        // are separate literals and must be changed together.
        return SCALE;
    }

    @Override
    public float previewLift() {
        return 0.03F;
    }
}
