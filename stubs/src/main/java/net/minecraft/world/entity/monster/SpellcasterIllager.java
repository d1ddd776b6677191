// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.SpellcasterIllager), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

import net.minecraft.network.syncher.SynchedEntityData;

import net.minecraft.network.syncher.EntityDataSerializers;

import net.minecraft.network.syncher.EntityDataAccessor;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class SpellcasterIllager extends Monster {
    protected SpellcasterIllager(EntityType<? extends SpellcasterIllager> type, Level level) {
        super(type, level);
    }

    private static final EntityDataAccessor<Byte> f_33720_ = SynchedEntityData.m_135353_(SpellcasterIllager.class, EntityDataSerializers.f_135027_);

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(f_33720_, (byte) 0);
    }
}
