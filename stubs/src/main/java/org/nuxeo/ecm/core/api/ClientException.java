// Nuxeo 5 stand-in: the checked error of the platform's calls.
package org.nuxeo.ecm.core.api;

public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(Throwable cause) {
        super(cause);
    }
}
