// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.SummonedVex), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.mobs;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Extends Monster in this stub, while the library's class extends the vanilla vex, so no vex
 * behaviour carries over.
 */
public class SummonedVex extends Monster implements MagicSummon {
    public SummonedVex(EntityType<? extends SummonedVex> type, Level level) {
        super(type, level);
    }

    public SummonedVex(Level level, LivingEntity shooter) {
        this(EntityRegistry.SUMMONED_VEX.get(), level);
        setSummoner(shooter);
        m_146884_(shooter.m_20182_());
    }

    @Nullable
    private Entity summoner;

    @Override
    @Nullable
    public Entity getSummoner() {
        return summoner;
    }

    @Override
    public void setSummoner(@Nullable Entity summoner) {
        this.summoner = summoner;
    }
}
