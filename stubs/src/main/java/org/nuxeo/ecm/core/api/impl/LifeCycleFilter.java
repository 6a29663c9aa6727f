// Nuxeo 5 stand-in: accepts documents in, or out of, a lifecycle state.
package org.nuxeo.ecm.core.api.impl;

import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.Filter;

public class LifeCycleFilter implements Filter {

    private final String state;

    private final boolean in;

    public LifeCycleFilter(String state, boolean in) {
        this.state = state;
        this.in = in;
    }

    public boolean accept(DocumentModel doc) {
        return state.equals(doc.getCurrentLifeCycleState()) == in;
    }
}
