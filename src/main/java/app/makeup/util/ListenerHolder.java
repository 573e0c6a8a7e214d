/*
 * Keeps one process-wide ListenerHolder in a static field and forwards notifyListener calls to the
 * single Listener it holds. Companion.getInstance creates the holder on first use. setInstance can
 * replace the holder or clear it, after which the next Companion.getInstance builds a fresh holder
 * with no listener.
 */
package app.makeup.util;

import listener.Listener;

public final class ListenerHolder {

    public static final Companion companion = new Companion();
    private static ListenerHolder instance;

    public static final class Companion {
        private Companion() {
        }

        public final ListenerHolder getInstance() {
            if (getCurrentInstance() == null) {
                setCurrentInstance(new ListenerHolder());
            }
            return getCurrentInstance();
        }

        public final ListenerHolder getCurrentInstance() {
            return ListenerHolder.getInstance();
        }

        public final void setCurrentInstance(ListenerHolder listenerHolder) {
            ListenerHolder.setInstance(listenerHolder);
        }
    }

    private Listener listener;

    public final void notifyListener() {
        // With no listener set, the event is dropped silently.
        if (listener != null) {
            listener.onEvent();
        }
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public static final void setInstance(ListenerHolder listenerHolder) {
        instance = listenerHolder;
    }

    public static final ListenerHolder getInstance() {
        return instance;
    }
}
