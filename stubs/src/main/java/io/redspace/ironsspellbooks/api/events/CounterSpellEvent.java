// Stand-in of another mod (io.redspace.ironsspellbooks.api.events.CounterSpellEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.api.events;

public class CounterSpellEvent {
}
