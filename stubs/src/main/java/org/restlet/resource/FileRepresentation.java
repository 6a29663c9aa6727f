// Restlet 1.x stand-in: the content of a file.
package org.restlet.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.restlet.data.MediaType;

public class FileRepresentation extends Representation {

    private final File file;

    /**
     * Ignores timeToLive, from which Restlet sets expiration.
     */
    public FileRepresentation(File file, MediaType mediaType, int timeToLive) {
        super(mediaType);
        this.file = file;
    }

    @Override
    public InputStream getStream() throws IOException {
        return new FileInputStream(file);
    }
}
