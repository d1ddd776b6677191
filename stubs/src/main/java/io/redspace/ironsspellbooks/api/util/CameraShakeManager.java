// Stand-in of another mod (io.redspace.ironsspellbooks.api.util.CameraShakeManager), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.util;

import java.util.ArrayList;
import java.util.List;

public class CameraShakeManager {
    public static final List<CameraShakeData> cameraShakeData = new ArrayList<>();

    public static void addCameraShake(CameraShakeData data) {
        cameraShakeData.add(data);
    }
}
