// Stand-in of another mod (net.mcreator.terramity.procedures.GetRandomGnomeItemProcedure), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.mcreator.terramity.procedures;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class GetRandomGnomeItemProcedure {
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    public static ItemStack execute() {
        Item[] gifts = {Items.f_42415_, Items.f_42616_, Items.f_42417_};
        return new ItemStack(gifts[RANDOM.m_188503_(gifts.length)]);
    }
}
