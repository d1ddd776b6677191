// Stand-in of Minecraft 1.20.1 (net.minecraft.client.CameraType), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;
}
