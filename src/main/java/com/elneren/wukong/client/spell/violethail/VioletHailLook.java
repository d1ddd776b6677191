/*
 * Cosmetic boss body kept in its worm form to serve as a spell look. Egg count comes from flags()
 * or a showcase clip and is read by follow(), which sheds particles near the body. play() starts
 * an action partway in by briefly rewinding the tick counter. showcase() walks the SHOW clips in a
 * loop, one clip per call once the previous clip has run out.
 */
package com.elneren.wukong.client.spell.violethail;

import com.elneren.wukong.boss.daoistmi.DaoistMiEntity;
import com.elneren.wukong.boss.daoistmi.DaoistMiPoisonEntity;
import com.elneren.wukong.boss.daoistmi.DaoistMiRegistry;
import com.elneren.wukong.client.spell.FormLook;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Cosmetic Daoist Mi body in its worm form, used as a spell look. Its
 * flags light up to four eggs, which shed particles while it follows
 * the player.
 */
public class VioletHailLook extends DaoistMiEntity implements FormLook {

    public static final float SCALE = 1.0F;

    /** Showcase clips: action, start offset, end tick. */
    private static final int[][] SHOW = {
        {14, 4, 16}, {14, 13, 25}, {11, 6, 18}, {14, 24, 44},
        {12, 0, 24}, {13, 27, 44}, {0, 0, 30}
    };

    private int eggs;
    private int showUntil = -1;
    private int showStep;

    public VioletHailLook(Level level) {
        super(DaoistMiRegistry.BOSS.get(), level);
        f_19794_ = true;
        m_20225_(true);
        m_21557_(true);
        becomeWorm();
    }

    @Override
    public void play(int action, int offset, int tickCount) {
        // The tick counter is moved back by the offset before the action starts, so it runs as if
        // already that many ticks in, then restored. A negative offset counts as zero.
        f_19797_ = tickCount - Math.max(0, offset);
        showAction(action, 200);
        f_19797_ = tickCount;
    }

    @Override
    public void flags(int flags) {
        // Bit 0x10 lights all four eggs; otherwise bits 5–6 give 0 to 3. For example, flags 0x40
        // gives (0x40 >> 5) & 3 = 2.
        eggs = (flags & 0x10) != 0 ? 4 : (flags >> 5 & 3);
    }

    @Override
    public boolean acting() {
        return getAction() != 0;
    }

    @Override
    public void follow(Player player) {
        // the more eggs are lit, the more often they shed particles
        if (eggs > 0 && f_19796_.m_188503_(5 - eggs) == 0) {
            Vec3 p = bodyPoint(-0.45 + f_19796_.m_188583_() * 0.1, 0.9 + f_19796_.m_188500_() * 0.5,
                    0.5 + f_19796_.m_188500_() * 0.6);
            m_9236_().m_7106_(ParticleTypes.f_123753_, p.f_82479_, p.f_82480_, p.f_82481_, 0, -0.02, 0);
            if (f_19796_.m_188503_(3) == 0) {
                m_9236_().m_7106_(DaoistMiPoisonEntity.DARK, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0.01, 0);
            }
        }
        if (f_19796_.m_188503_(6) == 0) {
            Vec3 p = bodyPoint(f_19796_.m_188583_() * 0.3, 1.6 + f_19796_.m_188500_() * 0.5,
                    0.4 + f_19796_.m_188500_() * 0.5);
            m_9236_().m_7106_(DaoistMiPoisonEntity.MIST, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0.02, 0);
        }
    }

    @Override
    public void showcase(int age) {
        // showUntil starts at -1, so the first call plays a clip at once.
        if (age >= showUntil) {
            int[] s = SHOW[showStep % SHOW.length];
            play(s[0], s[1], age);
            // action 12 shows all four eggs lit
            eggs = (s[0] == 12) ? 4 : 0;
            // A clip runs from its offset to its end tick, so {14, 4, 16} holds for 12 ticks.
            showUntil = age + s[2] - s[1];
            showStep++;
        }
    }

    @Override
    public float previewScale() {
        return 1.05F;
    }

    int eggs() {
        return eggs;
    }
}
