// Nuxeo 5 stand-in: file content with a name.
package org.nuxeo.ecm.core.api;

import java.io.IOException;
import java.io.InputStream;

public interface Blob {

    InputStream getStream() throws IOException;

    String getFilename();

    void setFilename(String filename);

    Blob persist() throws IOException;
}
