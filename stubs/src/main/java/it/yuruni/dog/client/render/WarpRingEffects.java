// Stand-in of another mod (it.yuruni.dog.client.render.WarpRingEffects), for building and running the mod without the real product: a shell, filled as the mod needs.
package it.yuruni.dog.client.render;

public class WarpRingEffects {
}
