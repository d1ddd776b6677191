// Stand-in of another mod (com.gametechbc.traveloptics.entity.visual.end_portal_visual.EndPortalVisualEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.visual.end_portal_visual;

public class EndPortalVisualEntity {
}
