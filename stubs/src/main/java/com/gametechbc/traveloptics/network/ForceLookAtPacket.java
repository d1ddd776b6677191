// Stand-in of another mod (com.gametechbc.traveloptics.network.ForceLookAtPacket), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.network;

public class ForceLookAtPacket {
}
