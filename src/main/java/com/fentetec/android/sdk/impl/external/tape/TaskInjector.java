/*
 * Declares a callback that receives a task so its members can be filled in.
 */
package com.fentetec.android.sdk.impl.external.tape;

public interface TaskInjector<T extends Task> {
    void injectMembers(T task);
}
