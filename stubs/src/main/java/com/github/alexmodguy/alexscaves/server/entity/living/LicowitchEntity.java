// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.LicowitchEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.registries.RegistryObject;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.Mob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * createRandomPossessedMob picks one of four registry kinds by an index below the list size and
 * builds that mob. When the mob implements PossessedByLicowitch, it passes m_19879_ to
 * setPossessedByLicowitchId. The class also holds a potion stack and five 20-step animations,
 * which each m_8119_ call advances until their duration ends.
 */
public class LicowitchEntity extends Monster implements IAnimatedEntity {
    public LicowitchEntity(EntityType<? extends LicowitchEntity> type, Level level) {
        super(type, level);
    }
    public Mob createRandomPossessedMob() {
        List<RegistryObject<? extends EntityType<? extends Mob>>> kinds = List.of(ACEntityRegistry.GUMMY_BEAR, ACEntityRegistry.CARAMEL_CUBE, ACEntityRegistry.GUMBEEPER, ACEntityRegistry.GINGERBREAD_MAN);
        Mob mob = kinds.get(m_217043_().m_188503_(kinds.size())).get().m_20615_(m_9236_());
        mob.m_146884_(m_20182_());
        if (mob instanceof PossessedByLicowitch possessed) possessed.setPossessedByLicowitchId(m_19879_());
        return mob;
    }
    public static final ItemStack hungerPotion = PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43599_);
    public static final Animation ANIMATION_EAT = Animation.create(20);
    public static final Animation ANIMATION_SPELL_0 = Animation.create(20);
    public static final Animation ANIMATION_SPELL_1 = Animation.create(20);
    public static final Animation ANIMATION_SWING_LEFT = Animation.create(20);
    public static final Animation ANIMATION_SWING_RIGHT = Animation.create(20);

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    @Override
    public int getAnimationTick() {
        return animationTick;
    }

    @Override
    public void setAnimationTick(int tick) {
        this.animationTick = tick;
    }

    @Override
    public Animation getAnimation() {
        return animation;
    }

    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
        this.animationTick = 0;
    }

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_EAT, ANIMATION_SPELL_0, ANIMATION_SPELL_1, ANIMATION_SWING_LEFT, ANIMATION_SWING_RIGHT};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
}
