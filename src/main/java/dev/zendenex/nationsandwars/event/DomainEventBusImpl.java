package dev.zendenex.nationsandwars.event;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.api.DomainEventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In-memory event bus. Typed subscribers registered through
 * {@code subscribe} only receive events whose exact class matches the
 * registration; {@code subscribeAny} subscribers receive every event.
 */
public final class DomainEventBusImpl implements DomainEventBus {

    private static final Logger LOGGER = LoggerFactory.getLogger(DomainEventBusImpl.class);

    // Keyed by event class; subscribers only ever receive events whose class
    // matches the registration.
    private final Map<Class<?>, List<Consumer<DomainEvent>>> handlers = new HashMap<>();

    // Immutable snapshot list for `subscribeAny`, replaced on every register so
    // publish can iterate it without copying.
    private volatile List<Consumer<DomainEvent>> anyHandlers = List.of();

    @Override
    @SuppressWarnings("unchecked")
    public <E extends DomainEvent> void subscribe(Class<E> type, Consumer<E> handler) {
        // Copy-on-write: every subscribe stores a fresh immutable list, so a dispatch loop already
        // iterating the old list is unaffected by a subscribe made from inside a handler.
        handlers.merge(type, List.of((Consumer<DomainEvent>) (Consumer<?>) handler), (oldList, add) -> {
            List<Consumer<DomainEvent>> copy = new ArrayList<>(oldList);
            copy.addAll(add);
            return List.copyOf(copy);
        });
    }

    @Override
    public void subscribeAny(Consumer<DomainEvent> handler) {
        List<Consumer<DomainEvent>> copy = new ArrayList<>(anyHandlers);
        copy.add(handler);
        anyHandlers = List.copyOf(copy);
    }

    @Override
    public void publish(DomainEvent event) {
        // Lookup is by the runtime class only, so a handler registered for a supertype or
        // interface never sees subclass events. Typed subscribers always run before subscribeAny
        // ones.
        dispatch(handlers.get(event.getClass()), event);
        dispatch(anyHandlers, event);
    }

    private void dispatch(List<Consumer<DomainEvent>> subs, DomainEvent event) {
        if (subs == null) return;
        for (Consumer<DomainEvent> sub : subs) {
            // A throwing subscriber is logged and the rest still run. Only Exception is caught; an
            // Error still propagates out of publish.
            try {
                sub.accept(event);
            } catch (Exception e) {
                LOGGER.error("Subscriber threw for event {}", event.getClass().getSimpleName(), e);
            }
        }
    }

    @Override
    public void publishAll(List<? extends DomainEvent> events) {
        // Events go out in list order, and each is fully dispatched before the next starts.
        for (DomainEvent e : events) {
            publish(e);
        }
    }

    /** Removes all subscribers. */
    public void clear() {
        handlers.clear();
        anyHandlers = List.of();
    }
}
