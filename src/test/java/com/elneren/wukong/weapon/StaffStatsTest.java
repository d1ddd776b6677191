/*
 * Checks that every staff registered under the mod's namespace has exactly one JSON data file,
 * that the stats the item holds equal a fresh parse of that file and differ from the defaults, and
 * that they reach combat. The attack stat is checked twice: once as the main-hand attribute
 * modifier, and once as the health a real swing takes from a cow. The swing helper makes the cow
 * sturdy, waits for a full swing, and measures the health lost.
 */
package com.elneren.wukong.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.WukongMod;
import com.elneren.wukong.weapon.scale.ScaleStaves;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Every staff takes its numbers from its own data file, and they are the numbers it fights with. */
class StaffStatsTest {

    /** Health a sturdy cow (no armour) loses to one full swing of the staff. */
    private static float swing(Host host, StaffWeaponItem staff, double dx) {
        ServerPlayer player = TestHost.player();
        TestHost.hold(player, staff);
        // The cow stands dx blocks from the player; the test passes -1 and 1 so its two cows do
        // not share a spot.
        Cow cow = TestHost.spawn(EntityType.f_20557_, player, dx, 2);
        // Both values are set to 100 so that one swing cannot kill the cow, and the whole hit
        // shows in the health difference.
        cow.m_21051_(Attributes.f_22276_).m_22100_(100.0);
        cow.m_21153_(100.0F);
        // Twenty ticks pass before the hit so that the attack counts as a full swing rather than a
        // weakened one.
        host.ticks(20);
        float before = cow.m_21223_();
        host.attack(player, cow);
        return before - cow.m_21223_();
    }

    @Test
    void everyStaffHasItsOwnStats() throws IOException {
        Host host = TestHost.host();
        // Walks the item registry's ids, keeps those in the mod's namespace, and keeps only the
        // items that are staves.
        List<StaffWeaponItem> staves = host.registered().get(new ResourceLocation("minecraft", "item")).stream()
                .filter(id -> id.m_135827_().equals(WukongMod.MODID))
                .map(id -> (Item) ForgeRegistries.ITEMS.getValue(id))
                .filter(item -> item instanceof StaffWeaponItem).map(item -> (StaffWeaponItem) item).toList();
        Set<String> files;
        // The path is relative to the working directory, so the test expects to run one folder
        // below the project root.
        try (Stream<Path> list = Files.list(Path.of("../src/main/resources/data/wukong/staves"))) {
            // Each file name loses ".json", so "willow_wood_staff.json" gives "willow_wood_staff".
            // A file with any other extension keeps its full name and fails the comparison below.
            files = list.map(p -> p.getFileName().toString().replace(".json", "")).collect(Collectors.toCollection(TreeSet::new));
        }
        // Comparing whole sets fails both for a staff without a file and for a file without a
        // staff.
        assertEquals(files, staves.stream().map(StaffWeaponItem::id).collect(Collectors.toCollection(TreeSet::new)),
                "one data file for each registered staff");

        for (StaffWeaponItem staff : staves) {
            StaffStats stats = staff.stats();
            StaffStats own;
            // Reads from the classpath, which here must hold the same files as the folder listed
            // above.
            try (Reader reader = new InputStreamReader(StaffStatsTest.class.getResourceAsStream(
                    "/data/wukong/staves/" + staff.id() + ".json"), StandardCharsets.UTF_8)) {
                own = StaffStats.parse(staff.id(), JsonParser.parseReader(reader));
            }
            assertTrue(StaffStats.LOADED.contains(staff.id()), staff.id());
            assertEquals(own, stats, staff.id());
            // A staff whose file failed to load and fell back to the defaults is caught here.
            assertNotEquals(StaffStats.defaults(staff.id()).attack(), stats.attack(), staff.id());
            assertEquals(staff.effect() != StaffEffect.NONE, stats.hasEffect(), staff.id() + ": the tooltip's effect is the one it has");

            // Its attack is its main-hand modifier, over the player's base of 1.
            double modifier = staff.getAttributeModifiers(EquipmentSlot.MAINHAND, new ItemStack(staff)).get(Attributes.f_22281_)
                    .stream().mapToDouble(AttributeModifier::m_22218_).sum();
            // The player's base attack is 1, so an attack of 6 with a multiplier of 1 needs a
            // modifier of 5.
            assertEquals(stats.attack() * WeaponConfig.damageMultiplier() - 1.0, modifier, 1.0E-4, staff.id());
        }

        // And a full swing deals it: the stronger staff hits the harder, each by its own number.
        StaffWeaponItem willow = WeaponRegistry.WILLOW_WOOD_STAFF.get();
        StaffWeaponItem kangJin = ScaleStaves.KANG_JIN_STAFF.get();
        float weak = swing(host, willow, -1);
        float strong = swing(host, kangJin, 1);
        assertEquals(willow.hitDamage(), weak, 1.0E-4);
        assertEquals(kangJin.hitDamage(), strong, 1.0E-4);
        // Requires more than double, so a weak staff that hits only a little harder than expected
        // still fails.
        assertTrue(strong > weak * 2);
    }
}
