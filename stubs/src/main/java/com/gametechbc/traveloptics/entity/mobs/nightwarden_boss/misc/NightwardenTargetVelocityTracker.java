// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.misc.NightwardenTargetVelocityTracker), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.misc;

public class NightwardenTargetVelocityTracker {
}
