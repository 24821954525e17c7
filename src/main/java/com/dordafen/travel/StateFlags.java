/*
 * Holds one process-wide boolean flag, starting false; as an AtomicBoolean, its reads and updates
 * are seen across threads without locking.
 */
package com.dordafen.travel;

import java.util.concurrent.atomic.AtomicBoolean;

// ============================================================================
// StateFlags - Shared flag, initially false
// ============================================================================
public final class StateFlags {

    public static final AtomicBoolean flag = new AtomicBoolean(false);
}
