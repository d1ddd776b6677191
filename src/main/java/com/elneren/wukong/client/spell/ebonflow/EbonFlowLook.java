/*
 * Drives a yin tiger entity as the look of a player's form: flags unpacks a mask into swift and
 * charge, play starts an action as if begun earlier, and follow records the player's m_6047_ as
 * crouching and spawns particles around them. showcase plays a fixed list of clips in a loop by
 * itself, and the getters at the end hand the stored state on.
 */
package com.elneren.wukong.client.spell.ebonflow;

import com.elneren.wukong.boss.yintiger.YinTigerEntity;
import com.elneren.wukong.boss.yintiger.YinTigerRegistry;
import com.elneren.wukong.client.spell.FormLook;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

public class EbonFlowLook extends YinTigerEntity implements FormLook {

    public static final float SCALE = 0.85f;

    private static final DustParticleOptions LEAF =
            new DustParticleOptions(new Vector3f(0.72f, 0.78f, 0.42f), 0.8f);

    // {action, start tick within the action, end tick within the action}
    private static final int[][] SHOW = {
        {3, 3, 18},
        {3, 14, 29},
        {3, 25, 41},
        {10, 7, 29},
        {4, 0, 14},
        {5, 0, 18},
        {1, 0, 24},
        {2, 0, 26},
        {40, 0, 30},
        {42, 0, 22},
        {0, 0, 30},
    };

    private boolean swift;
    private boolean crouching;
    private int charge;
    /**
     * -1 lets the first showcase call with any tick of 0 or more play at once.
     */
    private int showUntil = -1;
    private int showStep;

    public EbonFlowLook(Level level) {
        super(YinTigerRegistry.BOSS.get(), level);
        this.f_19794_ = true;
        this.m_20225_(true);
        this.m_21557_(true);
    }

    @Override
    public void play(int action, int startTick, int now) {
        // The tick field is moved back by startTick (negatives count as 0) while showAction runs,
        // then restored to now.
        this.f_19797_ = now - Math.max(0, startTick);
        showAction(action, 200);
        this.f_19797_ = now;
    }

    @Override
    public void flags(int mask) {
        // Bit 0x08 is swift, and bits 5 and 6 hold the charge from 0 to 3: mask 0x68 gives swift
        // with charge 3.
        this.swift = (mask & 0x08) != 0;
        this.charge = (mask >> 5) & 0x03;
    }

    @Override
    public boolean acting() {
        return getAction() != 0;
    }

    @Override
    public void follow(Player player) {
        this.crouching = player.m_6047_();
        // About half the time a leaf appears at a random angle on a ring of radius 1.1, between
        // 0.3 and 2.7 above the feet, moving along the ring because (-sin, cos) is at right angles
        // to the radius.
        if (swift && player.m_217043_().m_188503_(2) == 0) {
            double ang = f_19796_.m_188500_() * Math.PI * 2.0;
            m_9236_().m_7106_(LEAF,
                    player.m_20185_() + Math.cos(ang) * 1.1,
                    player.m_20186_() + 0.3 + f_19796_.m_188500_() * 2.4,
                    player.m_20189_() + Math.sin(ang) * 1.1,
                    -Math.sin(ang) * 0.15, 0.04, Math.cos(ang) * 0.15);
        }
        if (getAction() == 43) {
            m_9236_().m_7106_(ParticleTypes.f_123796_,
                    player.m_20185_() + (f_19796_.m_188500_() - 0.5),
                    player.m_20186_() + f_19796_.m_188500_() * 2.2,
                    player.m_20189_() + (f_19796_.m_188500_() - 0.5),
                    0.0, 0.02, 0.0);
        }
    }

    @Override
    public EntityRenderer<LivingEntity> renderer() {
        return (EntityRenderer<LivingEntity>) (EntityRenderer<?>) EbonFlowRenderer.instance();
    }

    @Override
    public void showcase(int tick) {
        if (tick < showUntil) return;
        // Each clip starts at its start tick and lasts end minus start ticks: {3, 3, 18} plays
        // action 3 from tick 3, and the next clip follows 15 ticks later; the modulo wraps the
        // list.
        int[] clip = SHOW[showStep % SHOW.length];
        play(clip[0], clip[1], tick);
        charge = (clip[0] == 1 || clip[0] == 2) ? 3 : 0;
        showUntil = tick + clip[2] - clip[1];
        showStep++;
    }

    @Override public float previewScale() { return 1.0f; }
    @Override public float previewLift()  { return 0.05f; }

    boolean swift() { return swift; }
    boolean crouching() { return crouching; }
    int chargeLevel() { return charge; }
}
