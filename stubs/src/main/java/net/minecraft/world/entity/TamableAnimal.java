// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.TamableAnimal), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends net.minecraft.world.entity.animal.Animal implements OwnableEntity {
    /**
     * Plain fields here; vanilla keeps the owner and the tame flag in synced entity data.
     */
    @Nullable private UUID owner;
    private boolean tame, orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Nullable @Override public UUID m_21805_() { return owner; }
    public void m_21816_(@Nullable UUID owner) { this.owner = owner; }
    public boolean m_21824_() { return tame; }
    public void m_7105_(boolean tame) { this.tame = tame; }
    public boolean m_21825_() { return orderedToSit; }
    public void m_21837_(boolean sit) { this.orderedToSit = sit; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128379_("Sitting", orderedToSit);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) { owner = tag.m_128342_("Owner"); tame = true; }
        // Vanilla also puts the mob into its sitting pose here.
        orderedToSit = tag.m_128471_("Sitting");
    }
}
