// Stand-in of Minecraft 1.20.1 (net.minecraft.client.animation.Keyframe), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.animation;

import org.joml.Vector3f;

public record Keyframe(float f_232283_, Vector3f f_232284_, AnimationChannel.Interpolation f_232285_) {
}
