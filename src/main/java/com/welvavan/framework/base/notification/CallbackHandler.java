/*
 * Dispatch walks the runtime class and its superclasses, stopping before this base class, and
 * reads each declared method's annotation id. For a matching id, accepts checks the arguments
 * against the parameter types, unboxing wrappers through PRIMITIVES and allowing the primitive
 * widenings ordered in WIDENING. Each accepted method is then invoked reflectively, and an
 * exception it throws is unwrapped.
 */
package com.welvavan.framework.base.notification;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every event receiver. Subclasses declare methods annotated with
 * {@link EventNotifyCenter.MessageHandler}; {@link EventNotifyCenter} posts events to this
 * handler, which runs on the main looper and calls each annotated method for the event id whose
 * parameter list accepts the arguments.
 */
public class CallbackHandler extends Handler {
    private static final String TAG = "CallbackHandler";

    /**
     * Maps each wrapper class to the primitive it unboxes to; a class missing here, such as
     * String, never fits a primitive parameter.
     */
    private static final Map<Class<?>, Class<?>> PRIMITIVES = new HashMap<>();

    static {
        PRIMITIVES.put(Boolean.class, boolean.class);
        PRIMITIVES.put(Character.class, char.class);
        PRIMITIVES.put(Byte.class, byte.class);
        PRIMITIVES.put(Short.class, short.class);
        PRIMITIVES.put(Integer.class, int.class);
        PRIMITIVES.put(Long.class, long.class);
        PRIMITIVES.put(Float.class, float.class);
        PRIMITIVES.put(Double.class, double.class);
    }

    /**
     * Numeric primitives in widening order: a value may go to any type after its own.
     */
    private static final Class<?>[] WIDENING = {byte.class, short.class, int.class, long.class,
            float.class, double.class};

    public CallbackHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Calls every method of this handler annotated for id whose parameters accept args. Runs on
     * the main looper; an exception thrown by a handler method is rethrown.
     */
    void dispatch(int id, Object[] args) {
        // A null array counts as one null argument, so it reaches a one-parameter method of
        // reference type; an empty array fits only methods without parameters.
        if (args == null) {
            args = new Object[]{null};
        }
        boolean delivered = false;
        boolean annotated = false;
        for (Class<?> cls = getClass(); cls != null && cls != CallbackHandler.class; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                EventNotifyCenter.MessageHandler mh = method.getAnnotation(EventNotifyCenter.MessageHandler.class);
                if (mh == null || mh.message() != id) {
                    continue;
                }
                // Set before the argument check, so the warning below fires only when the id has a
                // receiver but no signature fits.
                annotated = true;
                if (!accepts(method.getParameterTypes(), args)) {
                    continue;
                }
                // Needed because getDeclaredMethods also returns private handler methods.
                method.setAccessible(true);
                try {
                    method.invoke(this, args);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    // Rethrows the handler method's own exception and wraps checked ones; a throw
                    // ends the loop, so later matching methods miss this event.
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                }
                delivered = true;
            }
        }
        if (annotated && !delivered) {
            Log.w(TAG, getClass().getName() + " has no handler for message " + id
                    + " taking " + args.length + " arguments");
        }
    }

    /**
     * Parameter and argument counts must match exactly. An Integer fits an Object, Number, int or
     * long parameter but not Long or short, since isInstance does no boxing conversion.
     */
    private static boolean accepts(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            Class<?> param = params[i];
            Object arg = args[i];
            if (arg == null) {
                if (param.isPrimitive()) {
                    return false;
                }
            } else if (param.isPrimitive()) {
                Class<?> primitive = PRIMITIVES.get(arg.getClass());
                if (primitive == null || !widens(primitive, param)) {
                    return false;
                }
            } else if (!param.isInstance(arg)) {
                return false;
            }
        }
        return true;
    }

    /**
     * For example, short to float gives ranks 1 and 4, so true, while long to int gives 3 and 2,
     * so false. char is ranked as int, so it never reaches byte or short, and boolean matches only
     * itself.
     */
    private static boolean widens(Class<?> from, Class<?> to) {
        if (from == to) {
            return true;
        }
        if (from == char.class) {
            from = int.class;
            if (to == int.class) {
                return true;
            }
        }
        int fromRank = -1;
        int toRank = -1;
        for (int i = 0; i < WIDENING.length; i++) {
            if (WIDENING[i] == from) {
                fromRank = i;
            }
            if (WIDENING[i] == to) {
                toRank = i;
            }
        }
        return fromRank >= 0 && toRank > fromRank;
    }
}
