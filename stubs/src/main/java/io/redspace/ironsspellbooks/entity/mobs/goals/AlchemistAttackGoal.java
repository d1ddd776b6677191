// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.goals.AlchemistAttackGoal), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.mobs.goals;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

import java.util.List;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.Potions;

public class AlchemistAttackGoal {
    public static final List<MobEffect> ATTACK_POTIONS = List.of(MobEffects.f_19614_, MobEffects.f_19597_, MobEffects.f_19613_);
}
