// Nuxeo 5 stand-in: gives the main blob of a document.
package org.nuxeo.ecm.core.api.blobholder;

import org.nuxeo.ecm.core.api.Blob;
import org.nuxeo.ecm.core.api.ClientException;

public interface BlobHolder {

    Blob getBlob() throws ClientException;
}
