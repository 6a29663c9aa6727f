// Nuxeo 5 stand-in: a document reference by id.
package org.nuxeo.ecm.core.api;

public class IdRef implements DocumentRef {

    public final String value;

    public IdRef(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
