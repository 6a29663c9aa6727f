// Nuxeo 5 stand-in: holds one blob.
package org.nuxeo.ecm.core.api.blobholder;

import org.nuxeo.ecm.core.api.Blob;

public class SimpleBlobHolder implements BlobHolder {

    private final Blob blob;

    public SimpleBlobHolder(Blob blob) {
        this.blob = blob;
    }

    public Blob getBlob() {
        return blob;
    }
}
