// Stand-in of another mod (com.legacy.rediscovered.entity.dragon.RedDragonOffspringEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity.dragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class RedDragonOffspringEntity extends Monster {
    public RedDragonOffspringEntity(EntityType<? extends RedDragonOffspringEntity> type, Level level) {
        super(type, level);
    }
    private boolean flying;
    private int stamina;
    private boolean tired;
    public void setFlying(boolean value) {
        this.flying = value;
    }
    public void setStamina(int value) {
        this.stamina = value;
    }
    public void setTired(boolean value) {
        this.tired = value;
    }
    public final RedDragonBossEntity.AnimState hoverAnim = new RedDragonBossEntity.AnimState();
    public final RedDragonBossEntity.AnimState reverseAnim = new RedDragonBossEntity.AnimState();

    @Override
    public void m_8119_() {
        super.m_8119_();
        hoverAnim.tick();
        reverseAnim.tick();
    }
}
