/*
 * Describes output data by file name, MIME type and length, and writes its contents to a given
 * stream.
 */
package com.fentetec.android.sdk.impl.external.retrofit.mime;

import java.io.IOException;
import java.io.OutputStream;

public interface TypedOutput {
    String fileName();

    String mimeType();

    long length();

    void writeTo(OutputStream out) throws IOException;
}
