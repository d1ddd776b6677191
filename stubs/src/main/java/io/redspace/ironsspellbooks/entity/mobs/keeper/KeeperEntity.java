// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.keeper.KeeperEntity), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.entity.mobs.keeper;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class KeeperEntity extends AbstractSpellCastingMob {
    public enum AttackType {
        Double_Slash, Single_Upward, Lunge
    }

    private boolean summoned;
    private boolean restored;
    private int riseTime;

    public KeeperEntity(EntityType<? extends KeeperEntity> type, Level level) {
        super(type, level);
    }

    public KeeperEntity(Level level) {
        this(EntityRegistry.KEEPER.get(), level);
    }

    public boolean isSummoned() {
        return summoned;
    }

    public void setIsSummoned() {
        this.summoned = true;
    }

    public boolean isRestored() {
        return restored;
    }

    public void setIsRestored() {
        this.restored = true;
    }

    /** Starts the rise out of the ground. */
    public void triggerRise() {
        this.riseTime = 40;
    }

    public boolean isRising() {
        return riseTime > 0;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (riseTime > 0) riseTime--;
    }
}
