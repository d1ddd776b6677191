// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.SummonedSkeleton), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.mobs;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Extends Monster in this stub, while the library's class extends the vanilla skeleton, so no
 * skeleton behaviour carries over.
 */
public class SummonedSkeleton extends Monster implements MagicSummon {
    public SummonedSkeleton(EntityType<? extends SummonedSkeleton> type, Level level) {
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
