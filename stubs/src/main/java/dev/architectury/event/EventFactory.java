// Stand-in for Architectury (not served here), written from this mod's calls.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public final class EventFactory {
    private EventFactory() {
    }

    /** For a listener interface type known at the call site: {@code Event<Consumer<X>> E = EventFactory.createLoop();}. */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> Event<T> createLoop(T... typeGetter) {
        // In this stub the array's length is not checked. Architectury's createLoop throws an
        // IllegalStateException when any argument is passed instead of leaving the array empty.
        return createLoop((Class<T>) typeGetter.getClass().getComponentType());
    }

    /** {@code Event<Consumer<X>> E = EventFactory.createConsumerLoop();} */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> Event<Consumer<T>> createConsumerLoop(T... typeGetter) {
        return createLoop((Class<Consumer<T>>) (Class<?>) Consumer.class);
    }

    /** An event whose invoker calls each listener's single abstract method in registration order. */
    @SuppressWarnings("unchecked")
    public static <T> Event<T> createLoop(Class<T> type) {
        List<T> listeners = new ArrayList<>();
        T invoker = (T) Proxy.newProxyInstance(type.getClassLoader() != null ? type.getClassLoader() : EventFactory.class.getClassLoader(),
                new Class<?>[]{type}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) return objectMethod(proxy, method, args);
                    for (T l : new ArrayList<>(listeners)) {
                        try {
                            method.invoke(l, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                    return null;
                });
        return new Event<T>() {
            @Override public T invoker() { return invoker; }
            @Override public void register(T listener) { listeners.add(listener); }
            @Override public void unregister(T listener) { listeners.remove(listener); }
            @Override public boolean isRegistered(T listener) { return listeners.contains(listener); }
            @Override public List<T> listeners() { return Collections.unmodifiableList(listeners); }
            @Override public void clearListeners() { listeners.clear(); }
        };
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            default: return "EventInvoker";
        }
    }
}
