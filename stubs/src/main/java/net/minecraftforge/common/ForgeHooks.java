// Stand-in of Forge (net.minecraftforge.common.ForgeHooks), for building and running the mod without the real product.
package net.minecraftforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

public class ForgeHooks {
    /** Whether the entity may break the block there: the mobGriefing rule, then LivingDestroyBlockEvent. */
    public static boolean canEntityDestroy(Level level, BlockPos pos, LivingEntity entity) {
        // Unlike Forge, no unloaded-position check, no EntityMobGriefingEvent and no
        // BlockState.canEntityDestroy check happen here.
        BlockState state = level.m_8055_(pos);
        return level.m_46469_().m_46207_(GameRules.f_46132_) && ForgeEventFactory.onEntityDestroyBlock(entity, pos, state);
    }

    public static LivingKnockBackEvent onLivingKnockBack(LivingEntity target, float strength, double ratioX, double ratioZ) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(target, strength, ratioX, ratioZ);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }
}
