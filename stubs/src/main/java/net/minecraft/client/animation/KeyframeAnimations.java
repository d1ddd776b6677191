// Stand-in of Minecraft 1.20.1 (net.minecraft.client.animation.KeyframeAnimations), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.animation;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import org.joml.Vector3f;

public class KeyframeAnimations {
    public static void m_232319_(HierarchicalModel<?> model, AnimationDefinition definition, long elapsedMillis, float scale,
                                 Vector3f cache) {
        float seconds = elapsedSeconds(definition, elapsedMillis);
        for (Map.Entry<String, List<AnimationChannel>> entry : definition.f_232257_().entrySet()) {
            Optional<ModelPart> part = model.m_233393_(entry.getKey());
            if (part.isEmpty()) continue;
            for (AnimationChannel channel : entry.getValue()) {
                Keyframe[] keyframes = channel.f_232212_();
                int last = 0;
                for (int i = 0; i < keyframes.length; i++) if (keyframes[i].f_232283_() <= seconds) last = i;
                int next = Math.min(keyframes.length - 1, last + 1);
                Keyframe a = keyframes[last];
                Keyframe b = keyframes[next];
                float delta = seconds - a.f_232283_();
                float alpha = next != last ? Math.max(0.0F, Math.min(1.0F, delta / (b.f_232283_() - a.f_232283_()))) : 0.0F;
                b.f_232285_().m_232222_(cache, alpha, keyframes, last, next, scale);
                channel.f_232211_().m_232247_(part.get(), cache);
            }
        }
    }

    private static float elapsedSeconds(AnimationDefinition definition, long millis) {
        float seconds = (float) millis / 1000.0F;
        return definition.f_232256_() ? seconds % definition.f_232255_() : seconds;
    }

    public static Vector3f m_253126_(float x, float y, float z) {
        return new Vector3f(x, -y, z);
    }

    public static Vector3f m_253186_(float x, float y, float z) {
        return new Vector3f(x * ((float) Math.PI / 180F), y * ((float) Math.PI / 180F), z * ((float) Math.PI / 180F));
    }

    public static Vector3f m_253004_(double x, double y, double z) {
        return new Vector3f((float) (x - 1.0), (float) (y - 1.0), (float) (z - 1.0));
    }
}
