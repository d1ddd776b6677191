// Stand-in of another mod (io.redspace.ironsspellbooks.capabilities.magic.SummonedEntitiesCastData), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.capabilities.magic;

import java.util.UUID;

import io.redspace.ironsspellbooks.api.magic.ICastData;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.entity.Entity;

/** The summons one cast made. */
public class SummonedEntitiesCastData implements ICastData {
    private final Set<UUID> summons = new HashSet<>();

    public void add(Entity entity) {
        summons.add(entity.m_20148_());
    }

    public Set<UUID> getSummons() {
        return summons;
    }

    @Override
    public void reset() {
        summons.clear();
    }
}
