package com.quarovia.ipsmap.utils.KeyboardVisibilityEvent;

/**
 * Defines a listener interface to be notified when the soft keyboard visibility changes.
 */
public interface KeyboardVisibilityEventListener {

    /**
     * Called when the soft keyboard visibility changes.
     *
     * @param isOpen {@code true} if the keyboard is visible, {@code false} otherwise.
     */
    void onVisibilityChanged(boolean isOpen);

}
