// Stand-in of another mod (com.gametechbc.traveloptics.entity.visual.attack_indicator.AttackIndicatorPathEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.visual.attack_indicator;

import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathBossEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AttackIndicatorPathEntity extends Entity {
    public AttackIndicatorPathEntity(EntityType<? extends AttackIndicatorPathEntity> type, Level level) {
        super(type, level);
    }

    public AttackIndicatorPathEntity(EntityType<? extends AttackIndicatorPathEntity> type, Level level, float yRot) {
        this(type, level);
        m_146922_(yRot);
    }
    private int duration;
    private ZaevorathBossEntity owner;
    public void setDimensions(float width, float length) {
        this.width = width;
        this.length = length;
    }
    public void setDuration(int value) {
        this.duration = value;
    }
    public void setFading(boolean fadeIn, boolean fadeOut) {
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
    }
    public void setOwner(ZaevorathBossEntity zaevorathBossEntity) {
        this.owner = zaevorathBossEntity;
    }
    public void setOwnerBehavior(boolean followOwner, boolean rotateWithOwner) {
        this.followOwner = followOwner;
        this.rotateWithOwner = rotateWithOwner;
    }
    private int color;
    public void setColor(int value) {
        this.color = value;
    }

    private float width;
    private float length;
    private boolean fadeIn;
    private boolean fadeOut;
    private boolean followOwner;
    private boolean rotateWithOwner;

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (followOwner && owner != null) m_146884_(owner.m_20182_());
        if (rotateWithOwner && owner != null) m_146922_(owner.m_146908_());
        if (!m_9236_().f_46443_ && f_19797_ > duration) m_146870_();
    }
}
