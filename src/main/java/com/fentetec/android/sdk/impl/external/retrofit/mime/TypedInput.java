/*
 * Describes input data through its MIME type, its length and an input stream.
 */
package com.fentetec.android.sdk.impl.external.retrofit.mime;

import java.io.IOException;
import java.io.InputStream;

public interface TypedInput {
    String mimeType();

    long length();

    InputStream in() throws IOException;
}
