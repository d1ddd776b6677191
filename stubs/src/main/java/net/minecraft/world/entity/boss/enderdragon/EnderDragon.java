// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.boss.enderdragon.EnderDragon), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;

public class EnderDragon extends Mob implements Enemy {
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
    }

    /**
     * Head only; Minecraft's dragon also has neck, body, tail and wings.
     */
    public final net.minecraft.world.entity.boss.EnderDragonPart f_31080_ = new net.minecraft.world.entity.boss.EnderDragonPart(this, "head", 1.0F, 1.0F);
}
