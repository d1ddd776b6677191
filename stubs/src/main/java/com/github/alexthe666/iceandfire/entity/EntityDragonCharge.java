// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityDragonCharge), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.level.block.state.BlockState;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import javax.annotation.Nullable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import net.minecraft.server.level.ServerPlayer;

import com.github.alexthe666.iceandfire.entity.util.IDragonProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;

public abstract class EntityDragonCharge extends AbstractHurtingProjectile implements IDragonProjectile {
    public EntityDragonCharge(EntityType<? extends EntityDragonCharge> type, Level level) {
        super(type, level);
    }

    protected EntityDragonCharge(EntityType<? extends EntityDragonCharge> type, double x, double y, double z, double accelX, double accelY, double accelZ, Level level) {
        super(type, x, y, z, accelX, accelY, accelZ, level);
    }
    public DamageSource causeDamage(@Nullable Entity cause) {
        return cause == null ? m_269291_().m_269425_() : m_269291_().m_269104_(this, cause);
    }
    public float getDamage() {
        return 4.0F;
    }
    /** Burns, freezes or breaks the blocks around the spot, as the dragon's griefing allows. */
    public void destroyArea(Level level, BlockPos center, EntityDragonBase destroyer) {
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-1, -1, -1), center.m_7918_(1, 1, 1))) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_() && state.m_60800_(level, pos) >= 0 && state.m_60800_(level, pos) < 5.0F) {
                level.m_46961_(pos, false);
            }
        }
    }
}
