// Nuxeo 5 stand-in: keeps the documents it accepts.
package org.nuxeo.ecm.core.api;

public interface Filter {

    boolean accept(DocumentModel doc);
}
