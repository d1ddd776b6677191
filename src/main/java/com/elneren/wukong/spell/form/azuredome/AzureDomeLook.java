/*
 * Holds a display-only mob that mirrors a dome form's animation state for rendering, and exposes
 * that state through the AzureDomeBody getters. In combat, follow copies flags from a
 * SpellNetwork.Look packet, starts an animation when an evaluated pair is given, and turns the
 * body with the player while acting. When idle, showcase steps through the SHOWCASE table on a
 * timer. Both paths go through play, which bumps serial and back-dates actionStart; domeAge then
 * measures elapsed ticks from that start.
 */
package com.elneren.wukong.spell.form.azuredome;

import com.elneren.wukong.spell.SpellNetwork;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * 客户端虚像 Mob：无物理、无 AI，仅作展示。
 *
 * <p>实战中由 {@link #follow(Player, SpellNetwork.Look, int[])} 根据 {@link SpellNetwork.Look} 包驱动；
 * 空闲展示由 {@link #showcase(int)} 独立驱动。</p>
 */
public class AzureDomeLook extends Mob implements AzureDomeBody {

    /**
     * Current animation id; 0 means none, so acting() always reports false for it.
     */
    private int action;
    private int serial;
    private int actionStart;
    private int flags;
    private boolean preview;
    private int showStep;
    /**
     * Tick at which the next showcase step begins; -1 makes the first showcase call with a
     * non-negative age start step 0 at once.
     */
    private int showUntil = -1;

    public AzureDomeLook(EntityType<? extends AzureDomeLook> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20225_(true);
        this.m_21557_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0D);
    }

    /** 触发一段动画，起点按 preFrames 提前；重复触发同一动画也会重启（serial 递增）。 */
    public void play(int act, int preFrames, int playerAge) {
        this.action = act;
        this.serial++;
        // Back-dating lets an animation begin partway through: playerAge 100 with preFrames 3
        // gives actionStart 97, so the age reads 3 on that tick; negative preFrames are clamped to
        // 0.
        this.actionStart = playerAge - Math.max(0, preFrames);
    }

    public boolean acting() {
        return action != 0 && (this.f_19797_ - actionStart) < AzureDome.length(action);
    }

    /** 按 Look 包同步旗标；eval 非空时启动动画，动作中若包内无朝向则随玩家转向。 */
    public void follow(Player player, SpellNetwork.Look look, @Nullable int[] eval) {
        flags = look.flags();
        if (eval != null) {
            // eval[0] is the animation id and eval[1] its lead-in frames.
            play(eval[0], eval[1], player.f_19797_);
        }
        if (acting() && Float.isNaN(look.faceYaw())) {
            float yaw = player.m_146908_();
            this.f_20883_ = yaw;
            this.m_146922_(yaw);
        }
    }

    /**
     * 空闲态展示，按 {@link #SHOWCASE} 依次播放。
     * 动画年龄基于 {@code f_19797_ - actionStart}，故需同步 age。
     */
    public void showcase(int playerAge) {
        this.preview = true;
        // Syncing this entity's own counter to the player's age keeps it on the same clock that
        // play stamped into actionStart.
        this.f_19797_ = playerAge;
        if (playerAge >= showUntil) {
            // Modulo wraps the playlist: with 17 rows, showStep 17 replays row 0, and rows with
            // animation 0 act as pauses.
            int[] step = SHOWCASE[showStep % SHOWCASE.length];
            play(step[0], 0, playerAge);
            flags = step[2];
            showUntil = playerAge + step[1];
            showStep++;
        }
    }

    /** 空闲展示舞单：{动画, 持续 ticks, 旗标}。 */
    private static final int[][] SHOWCASE = {
            {2, 6, 0}, {3, 6, 0}, {4, 7, 0}, {5, 7, 0},
            {6, 18, 0}, {0, 14, 0},
            {7, 30, 384}, {8, 7, 512},
            {9, 16, 512}, {0, 10, 0},
            {13, 20, 8}, {2, 6, 8}, {3, 8, 8},
            {14, 24, 16}, {4, 7, 16}, {5, 10, 16},
            {0, 20, 0}
    };

    public void setLookFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public int domeAction() {
        return action;
    }

    @Override
    public int domeSerial() {
        return serial;
    }

    @Override
    public float domeAge(float partialTick) {
        // Clamped at zero so a start stamped later than the current counter never yields a
        // negative age.
        return Math.max(0.0F, (this.f_19797_ - actionStart) + partialTick);
    }

    @Override
    public int domeFlags() {
        return flags;
    }

    @Override
    public boolean domePreview() {
        return preview;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }
}
