/*
 * Checks that the loaded mod instance and its registrations are complete. It checks registry
 * contents, counts the entity types of every boss registry found on the class path, makes sure
 * each living type has attributes, and compares the creative tab's contents with the registered
 * items. It also checks the config and channel registrations, the size of the morph compat list
 * and the raised maximum-health bound.
 */
package com.elneren.wukong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.client.music.MusicConfig;
import com.elneren.wukong.morph.compat.MorphCompat;
import com.elneren.wukong.registry.ModCreativeTabs;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.weapon.beast.BeastStaves;
import com.elneren.wukong.weapon.stone.StoneStaves;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 1: the loader constructs the mod and everything it registers is in place. */
class WukongModTest {

    private static List<ResourceLocation> registered(Host host, String registry) {
        // Only ids in the mod's namespace are kept, with an empty list when the registry has no
        // entries.
        return host.registered().getOrDefault(new ResourceLocation("minecraft", registry), List.of()).stream()
                .filter(id -> id.m_135827_().equals(WukongMod.MODID)).toList();
    }

    @Test
    void loadsEverything() throws Exception {
        Host host = TestHost.host();
        assertInstanceOf(WukongMod.class, host.modInstance());

        List<ResourceLocation> items = registered(host, "item");
        assertFalse(registered(host, "block").isEmpty());
        assertTrue(registered(host, "mob_effect").contains(ModEffects.IMMOBILIZED.getId()));
        assertFalse(registered(host, "particle_type").isEmpty());

        // The boss entity types: every entity register of boss/ filled.
        int bossTypes = 0;
        // The compiled classes folder is found from WukongMod's code source, then walked for every
        // class under boss/ whose name ends in Registry.
        Path classes = Path.of(WukongMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Path> registries;
        try (Stream<Path> walk = Files.walk(classes.resolve("com/elneren/wukong/boss"))) {
            registries = walk.filter(p -> p.toString().endsWith("Registry.class")).toList();
        }
        for (Path file : registries) {
            // A class file path becomes a class name: com/elneren/wukong/boss/a/ARegistry.class
            // becomes com.elneren.wukong.boss.a.ARegistry.
            String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Only static DeferredRegister fields are read. setAccessible lets private ones be
                // read, and f.get(null) works because the field is static.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == DeferredRegister.class) {
                    f.setAccessible(true);
                    DeferredRegister<?> register = (DeferredRegister<?>) f.get(null);
                    // Registers for anything other than entity types are skipped. Each entity-type
                    // entry must be present and adds one to the count.
                    if (register.getRegistryKey().equals(ForgeRegistries.Keys.ENTITY_TYPES)) {
                        for (RegistryObject<?> o : register.getEntries()) {
                            assertTrue(o.isPresent(), o.getId().toString());
                            bossTypes++;
                        }
                    }
                }
            }
        }
        // The total over all boss registries must be exactly 332, so adding or removing a boss
        // entity type changes this number.
        assertEquals(332, bossTypes);

        // Every living type has its attributes; made without them it would not even stand.
        List<ResourceLocation> types = registered(host, "entity_type");
        // More registered types than boss types shows that non-boss entity types were counted as
        // well.
        assertTrue(types.size() > bossTypes);
        List<String> without = new ArrayList<>();
        for (ResourceLocation id : types) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            // One instance of each type is created in the overworld, only to find out whether it
            // is a LivingEntity.
            Entity entity = type.m_20615_(host.overworld());
            if (entity instanceof LivingEntity && !host.attributes().containsKey(type)) without.add(id.toString());
        }
        assertEquals(List.of(), without);

        // The creative tab holds every item but the three companion items the staves keep out of it on purpose.
        Set<ResourceLocation> inTab = host.creativeTabContents().get(ModCreativeTabs.WUKONG_TAB.getKey()).stream()
                .map(ItemStack::m_41720_).map(ForgeRegistries.ITEMS::getKey).collect(Collectors.toSet());
        // The registered items missing from the tab must be exactly these three, no more and no
        // fewer.
        assertEquals(Set.of(BeastStaves.MOUNTAIN_AXE_ITEM.getId(), StoneStaves.QING_GROUND_SPIKE.getId(),
                StoneStaves.QING_MALLET_HEAD.getId()), items.stream().filter(id -> !inTab.contains(id)).collect(Collectors.toSet()));

        // Configs, channels, morph compat, the raised health ceiling.
        assertEquals(List.of(ModConfig.Type.COMMON, ModConfig.Type.CLIENT), host.configs().stream().map(ModConfig::getType).toList());
        // The configs are checked in order: COMMON first with WukongConfig.SPEC, then CLIENT with
        // MusicConfig.SPEC.
        assertEquals(WukongConfig.SPEC, host.configs().get(0).getSpec());
        assertEquals(MusicConfig.SPEC, host.configs().get(1).getSpec());
        for (String channel : List.of("main", "gourd", "weapon", "spells", "jingubang")) {
            assertTrue(host.channels().containsKey(new ResourceLocation(WukongMod.MODID, channel)), channel);
        }
        // KNOWN is private and is read through reflection, so renaming it breaks this test.
        Field known = MorphCompat.class.getDeclaredField("KNOWN");
        known.setAccessible(true);
        assertEquals(11, ((List<?>) known.get(null)).size());
        // The attribute is cast to RangedAttribute to read its upper bound, which must be 10000.0.
        assertEquals(10000.0, ((RangedAttribute) Attributes.f_22276_).m_147362_());
    }
}
