package in.bravebex;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects every event of one type posted on the EventBus, from any thread.
 */
public class EventCollector<T> {
    private final Class<T> type;
    private final List<T> events = new ArrayList<>();

    public EventCollector(Class<T> type) {
        this.type = type;
        EventBus.getDefault().register(this);
    }

    /**
     * Greenrobot EventBus picks handlers by the name onEvent and their parameter type, so Object
     * receives every posted event. Posts can come from any thread, hence the lock.
     */
    public void onEvent(Object event) {
        if (type.isInstance(event)) {
            synchronized (events) {
                events.add(type.cast(event));
            }
        }
    }

    public List<T> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /**
     * Waits for an event that is not a loading one (type 0 for the app's events), and returns the
     * last one.
     */
    public T awaitLast(java.util.function.Predicate<T> done) {
        // Returns the latest event collected, which need not be the one that satisfied done.
        StandIn.await(() -> events().stream().anyMatch(done));
        List<T> all = events();
        return all.get(all.size() - 1);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }
}
