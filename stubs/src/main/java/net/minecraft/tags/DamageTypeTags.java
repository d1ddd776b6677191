// Stand-in of Minecraft 1.20.1 (net.minecraft.tags.DamageTypeTags), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.tags;

import net.minecraft.core.HolderTags;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    public static final TagKey<DamageType> f_268745_ = create("is_fire", "in_fire", "on_fire", "lava", "hot_floor");
    public static final TagKey<DamageType> f_268419_ = create("is_freezing", "freeze");
    public static final TagKey<DamageType> f_268725_ = create("is_lightning", "lightning_bolt");
    /**
     * The game's is_projectile also takes in trident, fireball, unattributed_fireball and
     * wither_skull.
     */
    public static final TagKey<DamageType> f_268524_ = create("is_projectile", "arrow", "thrown", "mob_projectile");
    public static final TagKey<DamageType> f_268415_ = create("is_explosion", "explosion", "player_explosion");
    public static final TagKey<DamageType> f_268549_ = create("is_fall", "fall", "stalagmite");
    public static final TagKey<DamageType> f_268490_ = create("bypasses_armor", "on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill", "sonic_boom");
    public static final TagKey<DamageType> f_268738_ = create("bypasses_invulnerability", "out_of_world", "generic_kill");
    public static final TagKey<DamageType> f_268640_ = create("avoids_guardian_thorns", "magic", "thorns", "explosion", "player_explosion");
    public static final TagKey<DamageType> f_276146_ = create("bypasses_shield", "on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill", "sonic_boom");

    /** A vanilla tag holding the named minecraft entries. */
    private static TagKey<DamageType> create(String name, String... members) {
        TagKey<DamageType> tag = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name));
        // Members are fixed here when the class loads; the game fills tags from data pack files on
        // reload.
        for (String member : members) HolderTags.hostAdd(tag, new ResourceLocation("minecraft", member));
        return tag;
    }
}
