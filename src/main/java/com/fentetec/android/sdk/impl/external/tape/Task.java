/*
 * Declares a serializable unit of work that runs against a context object.
 */
package com.fentetec.android.sdk.impl.external.tape;

import java.io.Serializable;

public interface Task<T> extends Serializable {
    void execute(T context);
}
