/*
 * Shows the hoarfrost form as a body built on the sea monk boss entity and driven from outside
 * through play, flags, showcase and follow. play starts an action partway into its clip, and
 * showcase cycles through SHOW by age. follow copies the owner's crouch and scatters snow around
 * the owner while the ice flag is set. The crouch and scale are then read back through
 * package-level accessors.
 */
package com.elneren.wukong.client.spell.hoarfrost;

import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaEntity;
import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaRegistry;
import com.elneren.wukong.client.spell.FormLook;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * 冰侵的「神通形体」(见 {@link FormLook}):复用海上僧的实体与动作, 渲染交给 {@link HoarfrostRenderer}。
 */
public class HoarfrostLook extends MonkFromTheSeaEntity implements FormLook {

    public static final float SCALE = 0.85f;

    public HoarfrostLook(Level level) {
        super((EntityType) MonkFromTheSeaRegistry.BOSS.get(), level);
        this.f_19794_ = true;
        this.m_20225_(true);
        this.m_21557_(true);
    }

    @Override
    public void play(int action, int fromTick, int age) {
        // showAction runs while the tick counter reads age minus fromTick (for example, 77 for age
        // 100 and fromTick 23), and then the real age is put back; a negative fromTick counts as
        // 0.
        this.f_19797_ = age - Math.max(0, fromTick);
        showAction(action, 200);
        this.f_19797_ = age;
    }

    private boolean onIce;
    private boolean crouching;

    /** 第 4 位(值 8)表示站在冰面上 */
    @Override
    public void flags(int flags) {
        // Only bit 3 is read and other bits are ignored; follow uses the result.
        this.onIce = (flags & 0b1000) != 0;
    }

    @Override
    public boolean acting() {
        return this.getAction() != 0;
    }

    private int showUntil = -1;
    private int showStep;

    /** 展示台轮播:依次播放 SHOW 中的片段 */
    @Override
    public void showcase(int age) {
        // showUntil starts at -1, so the first call plays at once; later calls wait until the
        // current clip's span has passed.
        if (age < showUntil) return;
        int[] clip = SHOW[showStep % SHOW.length];
        play(clip[0], clip[1], age);
        // The span is the end tick minus the start tick; for example, {12, 23, 44} starts 23 ticks
        // in and holds for 21 ticks before the next entry.
        showUntil = age + clip[2] - clip[1];
        showStep++;
    }

    @Override
    public float previewScale() {
        return 0.8f;
    }

    /** {动作, 起始 tick, 结束 tick} */
    private static final int[][] SHOW = {
            {30, 0, 14},
            {31, 0, 14},
            {32, 0, 16},
            {12, 23, 44},
            {2, 12, 54},
            {13, 0, 40},
            {14, 5, 26},
            {0, 0, 30},
    };

    /** 跟随玩家的蹲姿;站在冰面上时在玩家周围随机飘落雪花粒子 */
    @Override
    public void follow(Player owner) {
        this.crouching = owner.m_6047_();
        // About one call in three spawns a particle within 0.7 blocks of the owner horizontally
        // and 0.2 to 2.2 blocks above the owner's feet, drifting upward at 0.01.
        if (this.onIce && owner.m_217043_().m_188503_(3) == 0) {
            m_9236_().m_7106_(ParticleTypes.f_175821_,
                    owner.m_20185_() + (f_19796_.m_188500_() - 0.5) * 1.4,
                    owner.m_20186_() + 0.2 + f_19796_.m_188500_() * 2.0,
                    owner.m_20189_() + (f_19796_.m_188500_() - 0.5) * 1.4,
                    0.0, 0.01, 0.0);
        }
    }

    boolean crouching() {
        return crouching;
    }

    float scale() {
        return SCALE;
    }

    @Override
    public EntityRenderer<LivingEntity> renderer() {
        // Casting through a wildcard type lets the shared instance be returned as a renderer of
        // LivingEntity.
        return (EntityRenderer<LivingEntity>) (EntityRenderer<?>) HoarfrostRenderer.instance();
    }
}
