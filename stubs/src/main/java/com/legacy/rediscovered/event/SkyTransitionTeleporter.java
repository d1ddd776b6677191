// Stand-in of another mod (com.legacy.rediscovered.event.SkyTransitionTeleporter), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.event;

public class SkyTransitionTeleporter {
}
