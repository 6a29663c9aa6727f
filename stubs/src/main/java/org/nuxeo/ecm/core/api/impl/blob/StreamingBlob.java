// Nuxeo 5 stand-in: a blob holding the bytes read from a stream.
package org.nuxeo.ecm.core.api.impl.blob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.nuxeo.ecm.core.api.Blob;

public class StreamingBlob implements Blob, Serializable {

    private final byte[] bytes;

    private String filename;

    private StreamingBlob(byte[] bytes) {
        this.bytes = bytes;
    }

    public static StreamingBlob createFromStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new StreamingBlob(out.toByteArray());
    }

    public InputStream getStream() {
        return new ByteArrayInputStream(bytes);
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Returns itself, unlike Nuxeo, which copies a stream that can be read once into a file-backed
     * blob; these bytes already lie in memory.
     */
    public Blob persist() {
        return this;
    }
}
