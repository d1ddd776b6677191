// Stand-in of another mod (io.redspace.ironsspellbooks.api.backwards_compat.AttributeHelper), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.backwards_compat;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class AttributeHelper {
    /** A stable UUID for a modifier id. */
    public static UUID uuidFromId(ResourceLocation id) {
        return UUID.nameUUIDFromBytes(id.toString().getBytes(StandardCharsets.UTF_8));
    }
}
