// Stand-in of another mod (com.legacy.rediscovered.network.s_to_c.SendScreenShakePacket), for building and running the mod without the real product: only what the Wukong mod uses.
package com.legacy.rediscovered.network.s_to_c;

public record SendScreenShakePacket(float strength) {
}
