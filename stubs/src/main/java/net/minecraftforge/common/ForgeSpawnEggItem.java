// Stand-in of Forge (net.minecraftforge.common.ForgeSpawnEggItem), for building and running the mod without the real product.
package net.minecraftforge.common;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A spawn egg whose entity type is looked up when used (so it may name a type registered later). */
public class ForgeSpawnEggItem extends Item {
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;
    private final int backgroundColor;
    private final int highlightColor;

    /**
     * Only props reach the superclass here, because this stub extends Item directly; real Forge's
     * class extends SpawnEggItem, so checks for SpawnEggItem miss this egg.
     */
    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Item.Properties props) {
        super(props);
        this.typeSupplier = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    /**
     * Always gives the supplier's type; the real getType takes the stack's tag, which can name
     * another type.
     */
    public EntityType<?> getType() {
        return typeSupplier.get();
    }

    /** The egg's two colours (0 the background, 1 the spots). */
    public int getColor(int tintIndex) {
        return tintIndex == 0 ? backgroundColor : highlightColor;
    }

    /**
     * The egg used on a block face (what the game's useOn does): the entity spawns on that face (in the block when it is
     * air), and the egg is used up unless the player is in creative.
     */ // host
    public InteractionResult hostUseOn(ServerLevel level, Player player, ItemStack stack, BlockPos pos, Direction face) {
        // Unlike the game's useOn, a spawner block is not set up here; the egg always tries to
        // spawn the mob.
        BlockPos at = level.m_8055_(pos).m_60795_() ? pos : pos.m_121945_(face);
        Entity spawned = getType().m_262496_(level, at, spawnReason());
        if (spawned == null) return InteractionResult.PASS;
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }

    private static MobSpawnType spawnReason() {
        for (MobSpawnType t : MobSpawnType.values()) if (t.name().equals("SPAWN_EGG")) return t;
        return MobSpawnType.TRIGGERED;
    }
}
