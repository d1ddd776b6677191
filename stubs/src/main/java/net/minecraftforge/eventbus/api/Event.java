// Stand-in of Forge (net.minecraftforge.eventbus.api.Event), for building and running the mod without the real product.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result {
        DENY, DEFAULT, ALLOW
    }

    private static final ClassValue<boolean[]> KIND = new ClassValue<>() {
        @Override
        protected boolean[] computeValue(Class<?> type) {
            boolean cancelable = false, result = false;
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                cancelable |= c.isAnnotationPresent(Cancelable.class);
                result |= c.isAnnotationPresent(HasResult.class);
            }
            return new boolean[] {cancelable, result};
        }
    };

    private boolean canceled;
    private Result result = Result.DEFAULT;
    private EventPriority phase;

    public Event() {
    }

    public boolean isCancelable() {
        return KIND.get(getClass())[0];
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getCanonicalName());
        }
        canceled = cancel;
    }

    public boolean hasResult() {
        return KIND.get(getClass())[1];
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }

    public EventPriority getPhase() {
        return phase;
    }

    /**
     * Any value is taken here, null or an earlier phase included, while Forge's Event rejects null
     * and a phase earlier than the current one with an exception.
     */
    public void setPhase(EventPriority value) {
        phase = value;
    }
}
