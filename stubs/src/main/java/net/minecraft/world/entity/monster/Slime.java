// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.Slime), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Pose;

import net.minecraft.world.entity.EntityDimensions;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import net.minecraft.world.entity.Mob;

public class Slime extends Mob implements Enemy {
    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    public float f_33581_;
    private int size = 1;

    public int m_33632_() { return size; }

    @Override
    public EntityDimensions m_6972_(Pose pose) { return super.m_6972_(pose).m_20388_(size); }
}
