// Stand-in of another mod (io.redspace.ironsspellbooks.capabilities.magic.SummonManager), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.capabilities.magic;

import java.util.UUID;

import io.redspace.ironsspellbooks.api.events.SetSummonOwnerEvent;
import io.redspace.ironsspellbooks.entity.mobs.MagicSummon;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;

/** Who summoned what, and for how long. */
public class SummonManager {
    private static final Map<UUID, UUID> OWNERS = new HashMap<>();
    private static final Map<UUID, Integer> EXPIRY = new HashMap<>();

    public static void setOwner(Entity summon, Entity owner) {
        OWNERS.put(summon.m_20148_(), owner.m_20148_());
        if (summon instanceof MagicSummon magicSummon) magicSummon.setSummoner(owner);
        MinecraftForge.EVENT_BUS.post(new SetSummonOwnerEvent(owner, summon));
    }

    /** Owner, duration and cast data of a new summon; it expires after the duration. */
    public static void initSummon(Entity owner, Entity summon, int duration, SummonedEntitiesCastData castData) {
        setOwner(summon, owner);
        EXPIRY.put(summon.m_20148_(), summon.f_19797_ + duration);
        castData.add(summon);
    }

    @Nullable
    public static Entity getOwner(Entity summon) {
        if (summon instanceof MagicSummon magicSummon && magicSummon.getSummoner() != null) return magicSummon.getSummoner();
        UUID owner = OWNERS.get(summon.m_20148_());
        if (owner == null || !(summon.m_9236_() instanceof ServerLevel level)) return null;
        return level.m_8791_(owner);
    }

    /** Ticks left before the summon expires, -1 for none. */
    public static int remaining(Entity summon) {
        Integer until = EXPIRY.get(summon.m_20148_());
        return until == null ? -1 : Math.max(0, until - summon.f_19797_);
    }
}
