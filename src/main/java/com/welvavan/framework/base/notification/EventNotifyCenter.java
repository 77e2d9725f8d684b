package com.welvavan.framework.base.notification;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Delivers events to registered {@link CallbackHandler}s. Handlers register under an events class
 * (ModuleEvents, DownloadEvents …); an event sent under that class reaches every method of those
 * handlers annotated with {@link MessageHandler} for the event id whose parameters accept the
 * arguments. Delivery always happens on the main looper, whatever thread sends the event.
 */
public class EventNotifyCenter {

    /**
     * Marks a CallbackHandler method as the receiver of the event whose id is message.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface MessageHandler {
        int message();
    }

    private static final Map<Class<?>, List<CallbackHandler>> handlers = new HashMap<>();

    /**
     * Registers the handler for events sent under the given class. Adding it twice has no effect.
     */
    public static void add(Class<?> events, CallbackHandler handler) {
        synchronized (handlers) {
            List<CallbackHandler> list = handlers.get(events);
            if (list == null) {
                list = new ArrayList<>();
                handlers.put(events, list);
            }
            if (!list.contains(handler)) {
                list.add(handler);
            }
        }
    }

    /**
     * Unregisters the handler from every events class. Events already posted to it but not yet
     * delivered are dropped.
     */
    public static void remove(CallbackHandler handler) {
        synchronized (handlers) {
            Iterator<List<CallbackHandler>> it = handlers.values().iterator();
            while (it.hasNext()) {
                List<CallbackHandler> list = it.next();
                list.remove(handler);
                if (list.isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Sends event id with args to the handlers registered under events. Each handler receives it
     * on the main looper.
     */
    public static void notifyEvent(final Class<?> events, final int id, final Object... args) {
        List<CallbackHandler> targets;
        synchronized (handlers) {
            List<CallbackHandler> list = handlers.get(events);
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (final CallbackHandler handler : targets) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isRegistered(events, handler)) {
                        handler.dispatch(id, args);
                    }
                }
            });
        }
    }

    /**
     * Same as {@link #notifyEvent}: delivery is on the main (UI) thread.
     */
    public static void notifyEventUiThread(Class<?> events, int id, Object... args) {
        notifyEvent(events, id, args);
    }

    private static boolean isRegistered(Class<?> events, CallbackHandler handler) {
        synchronized (handlers) {
            List<CallbackHandler> list = handlers.get(events);
            return list != null && list.contains(handler);
        }
    }
}
