// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.MagicSummon), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.entity.mobs;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public interface MagicSummon {
    @Nullable
    Entity getSummoner();

    void setSummoner(@Nullable Entity summoner);
}
