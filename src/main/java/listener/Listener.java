/*
 * A single no-argument callback that returns nothing.
 */
package listener;

public interface Listener {
    void onEvent();
}
