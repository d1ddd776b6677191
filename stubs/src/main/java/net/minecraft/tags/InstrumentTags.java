// Stand-in of Minecraft 1.20.1 (net.minecraft.tags.InstrumentTags), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.tags;

import net.minecraft.core.HolderTags;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Instrument;

public class InstrumentTags {
    private static final ResourceKey<Registry<Instrument>> INSTRUMENT = ResourceKey.m_135788_(new ResourceLocation("minecraft", "instrument"));
    public static final TagKey<Instrument> f_215856_ = create("goat_horns", "ponder_goat_horn", "sing_goat_horn", "seek_goat_horn", "feel_goat_horn", "admire_goat_horn", "call_goat_horn", "yearn_goat_horn", "dream_goat_horn");

    /** A vanilla tag holding the named minecraft entries. */
    private static TagKey<Instrument> create(String name, String... members) {
        TagKey<Instrument> tag = TagKey.m_203882_(INSTRUMENT, new ResourceLocation("minecraft", name));
        // Members are fixed here when the class loads; the game fills tags from data pack files on
        // reload.
        for (String member : members) HolderTags.hostAdd(tag, new ResourceLocation("minecraft", member));
        return tag;
    }
}
