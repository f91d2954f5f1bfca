/*
 * Common contract for holders of system registrations that must be undone when finished.
 */
package com.melvabex.batterysaver;

public interface Releasable {

    void release();
}
