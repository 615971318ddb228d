package dev.zendenex.nationsandwars.api;

/**
 * Marker for every domain event. Aggregates and stores return these from their mutating methods;
 * the caller publishes them on the {@link DomainEventBus}.
 */
public interface DomainEvent {}
