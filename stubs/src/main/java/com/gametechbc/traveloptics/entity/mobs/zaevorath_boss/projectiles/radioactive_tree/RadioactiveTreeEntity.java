// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.radioactive_tree.RadioactiveTreeEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.radioactive_tree;

import com.gametechbc.traveloptics.init.TravelopticsEntities;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class RadioactiveTreeEntity extends Projectile {
    public RadioactiveTreeEntity(EntityType<? extends RadioactiveTreeEntity> type, Level level) {
        super(type, level);
    }

    private float damage;
    private float hpDamage;

    public RadioactiveTreeEntity(Level level, LivingEntity owner, double x, double y, double z, float yRot, float damage, float hpDamage, float scale) {
        this(TravelopticsEntities.RADIOACTIVE_TREE.get(), level);
        m_5602_(owner);
        m_6034_(x, y, z);
        m_146922_(yRot);
        this.damage = damage;
        this.hpDamage = hpDamage;
    }

}
