/*
 * Stands in as the visible body of a form and only records which action to play and when it
 * started. playAction stores the action and bumps serial, so a replay of the same action id can
 * still be told apart. actionAge turns the stored start into elapsed ticks.
 */
package com.elneren.wukong.spell.form.group3;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** 分卷三形态的外观替身实体：只播放动作，不参与物理与交互。 */
public class Group3Puppet extends Mob {

    private int action;
    private int serial;
    /** 动作开始时按本实体 tickCount 计的时刻。 */
    private int actionStart;

    public Group3Puppet(EntityType<? extends Group3Puppet> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20225_(true);
        this.m_21557_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0);
    }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public boolean m_142391_() { return false; }

    /** 动作编号、已播放的偏移 tick、当前 tick；开始时刻据此倒推。 */
    public void playAction(int action, int progress, int nowTick) {
        this.action = action;
        this.serial++;
        // nowTick must be on this entity's tickCount clock, and negative progress counts as 0. For
        // example, now 100 and progress 5 give a start of 95, so at tickCount 100 with partialTick
        // 0.5, actionAge returns 5.5.
        this.actionStart = nowTick - Math.max(0, progress);
    }

    public int action() { return action; }
    public int serial() { return serial; }
    public float actionAge(float partialTick) {
        return Math.max(0f, (float) f_19797_ - actionStart + partialTick);
    }

    private int lookFlags;
    public int lookFlags() { return lookFlags; }

    public void setLookFlags(int flags) { this.lookFlags = flags; }

}
