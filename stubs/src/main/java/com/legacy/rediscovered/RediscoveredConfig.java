// Stand-in of another mod (com.legacy.rediscovered.RediscoveredConfig), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered;

public class RediscoveredConfig {
}
