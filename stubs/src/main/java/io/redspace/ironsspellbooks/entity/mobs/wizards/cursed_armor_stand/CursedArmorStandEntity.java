// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.wizards.cursed_armor_stand.CursedArmorStandEntity), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.entity.mobs.wizards.cursed_armor_stand;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class CursedArmorStandEntity extends Monster {
    private boolean armorStandFrozen;
    private float originalYRot;

    public CursedArmorStandEntity(EntityType<? extends CursedArmorStandEntity> type, Level level) {
        super(type, level);
    }

    public boolean isArmorStandFrozen() {
        return armorStandFrozen;
    }

    public void setArmorStandFrozen(boolean frozen) {
        this.armorStandFrozen = frozen;
        if (frozen) originalYRot = m_146908_();
    }
}
