// Nuxeo 5 stand-in: file content with a name.
package org.nuxeo.ecm.core.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public interface Blob {

    InputStream getStream() throws IOException;

    Reader getReader() throws IOException;

    String getFilename();

    void setFilename(String filename);

    Blob persist() throws IOException;
}
