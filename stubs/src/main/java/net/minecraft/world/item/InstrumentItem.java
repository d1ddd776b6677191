// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.InstrumentItem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

public class InstrumentItem extends Item {
    public InstrumentItem(Properties properties) {
        super(properties);
    }

    /** Picks a random instrument of the tag (as listed in the stand-in's tag table) into the stack's "instrument". */
    public static void m_220110_(ItemStack stack, TagKey<Instrument> tag, RandomSource random) {
        List<String> names = new ArrayList<>();
        // Only these eight goat horns can be picked, while Minecraft draws from every instrument
        // in the registry tag.
        for (String horn : new String[]{"ponder", "sing", "seek", "feel", "admire", "call", "yearn", "dream"}) {
            ResourceLocation id = new ResourceLocation("minecraft", horn + "_goat_horn");
            if (net.minecraft.core.HolderTags.hasLocation(tag, id)) names.add(id.toString());
        }
        if (!names.isEmpty()) stack.m_41784_().m_128359_("instrument", names.get(random.m_188503_(names.size())));
    }
}
