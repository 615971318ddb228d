package dev.zendenex.nationsandwars.api;

import java.util.List;
import java.util.function.Consumer;

/**
 * Synchronous in-process bus for {@link DomainEvent}s.
 *
 * <p>Typed subscribers registered through {@code subscribe} only receive events whose exact class
 * matches the registration; {@code subscribeAny} subscribers receive every event. Typed subscribers
 * always run before subscribeAny ones. A throwing subscriber is logged and the rest still run.
 * Handlers may publish again from inside a dispatch.</p>
 */
public interface DomainEventBus {

    <E extends DomainEvent> void subscribe(Class<E> type, Consumer<E> handler);

    void subscribeAny(Consumer<DomainEvent> handler);

    void publish(DomainEvent event);

    /** Events go out in list order, and each is fully dispatched before the next starts. */
    void publishAll(List<? extends DomainEvent> events);
}
