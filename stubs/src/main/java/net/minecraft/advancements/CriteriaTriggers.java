// Stand-in of Minecraft 1.20.1 (net.minecraft.advancements.CriteriaTriggers), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.advancements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class CriteriaTriggers {
    public static final SummonedEntityTrigger f_10580_ = new SummonedEntityTrigger();
    public static final KilledTrigger f_10568_ = new KilledTrigger(new ResourceLocation("minecraft", "player_killed_entity"));

    /** Awards every criterion of this trigger whose "entity" condition matches. */
    static void trigger(ServerPlayer player, ResourceLocation trigger, Entity entity) {
        for (Advancement a : player.f_8924_.m_129889_().m_136028_()) {
            for (Map.Entry<String, Advancement.Criterion> c : a.m_138325_().entrySet()) {
                if (c.getValue().trigger().equals(trigger) && matches(c.getValue().conditions().get("entity"), entity)) {
                    player.m_8960_().m_135988_(a, c.getKey());
                }
            }
        }
    }

    /** An entity predicate: an object ({"type": ...}) or a list of entity_properties conditions; only "type" is checked. */
    static boolean matches(JsonElement predicate, Entity entity) {
        if (predicate == null || predicate.isJsonNull()) return true;
        if (predicate.isJsonArray()) {
            for (JsonElement e : (JsonArray) predicate) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("predicate") && !matches(o.get("predicate"), entity)) return false;
            }
            return true;
        }
        JsonObject o = predicate.getAsJsonObject();
        if (!o.has("type")) return true;
        String type = o.get("type").getAsString();
        ResourceLocation id = net.minecraft.world.entity.EntityType.m_20613_(entity.m_6095_());
        // A tag never matches in this stub, unlike Minecraft, where an entity whose type is in the
        // tag matches.
        if (type.startsWith("#")) return false;
        return id != null && id.equals(new ResourceLocation(type));
    }

    public static class SummonedEntityTrigger {
        public void m_68256_(ServerPlayer player, Entity entity) { trigger(player, new ResourceLocation("minecraft", "summoned_entity"), entity); }
    }

    public static class KilledTrigger {
        private final ResourceLocation id;

        KilledTrigger(ResourceLocation id) { this.id = id; }
        /**
         * The damage source is ignored here, unlike Minecraft, which also tests the criterion's
         * killing_blow condition against it.
         */
        public void m_48104_(ServerPlayer player, Entity killed, DamageSource source) { trigger(player, id, killed); }
    }
}
