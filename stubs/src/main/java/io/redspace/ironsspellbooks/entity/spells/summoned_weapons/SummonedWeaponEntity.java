// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedWeaponEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.summoned_weapons;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

import io.redspace.ironsspellbooks.entity.mobs.MagicSummon;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class SummonedWeaponEntity extends PathfinderMob implements MagicSummon {
    public SummonedWeaponEntity(EntityType<? extends SummonedWeaponEntity> type, Level level) {
        super(type, level);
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
