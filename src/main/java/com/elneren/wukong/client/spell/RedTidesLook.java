/*
 * A GuangzhiEntity used only as a look. play() starts an action with the tick counter wound back
 * by fightTicks, then restores it. flags() reads bit value 4 to switch the fierce form.
 */
package com.elneren.wukong.client.spell;

import com.elneren.wukong.boss.guangzhi.GuangzhiEntity;
import com.elneren.wukong.boss.guangzhi.GuangzhiRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * 赤潮形态的外观：一只广智的壳，无碰撞、无敌、无 AI，
 * 只用来播放动作和切换疾态。
 */
public class RedTidesLook extends GuangzhiEntity implements FormLook {

    public RedTidesLook(Level level) {
        super((EntityType) GuangzhiRegistry.BOSS.get(), level);
        this.f_19794_ = true;
        m_20225_(true);
        m_21557_(true);
    }

    @Override
    public void play(int action, int fightTicks, int tickCount) {
        this.f_19797_ = tickCount - Math.max(0, fightTicks); // 按偏移回拨计时，让动作从对应进度开始
        showAction(action, 200);
        this.f_19797_ = tickCount;
    }

    public void fierce(boolean fierce) {
        // setForm runs only on a change, so repeated calls with the same bit leave the form
        // untouched.
        if (fierce() != fierce) setForm(fierce ? 1 : 0);
    }

    @Override
    public void flags(int flags) {
        fierce((flags & 4) != 0);
    }

    @Override
    public boolean acting() {
        return getAction() != 0;
    }
}
