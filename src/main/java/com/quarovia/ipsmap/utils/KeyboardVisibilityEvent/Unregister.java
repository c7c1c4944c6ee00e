/*
 * Contract with one method for undoing a previous registration.
 */
package com.quarovia.ipsmap.utils.KeyboardVisibilityEvent;

public interface Unregister {

    void unregister();

}
