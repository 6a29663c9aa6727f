// Nuxeo 5 stand-in: access to a document refused.
package org.nuxeo.ecm.core.api;

public class DocumentSecurityException extends ClientException {

    public DocumentSecurityException(String message) {
        super(message);
    }
}
