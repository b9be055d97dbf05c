/*
 * Callback contract that reports whether a newer app version was found.
 */
package com.vector.update_app;

public interface CheckUpdate {
    void isNewVersion(Boolean isNewVersion);
}
