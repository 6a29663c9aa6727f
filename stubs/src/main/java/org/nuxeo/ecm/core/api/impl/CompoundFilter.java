// Nuxeo 5 stand-in: accepts documents that all its filters accept.
package org.nuxeo.ecm.core.api.impl;

import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.Filter;

public class CompoundFilter implements Filter {

    private final Filter[] filters;

    public CompoundFilter(Filter[] filters) {
        this.filters = filters;
    }

    public boolean accept(DocumentModel doc) {
        for (Filter filter : filters) {
            if (!filter.accept(doc)) {
                return false;
            }
        }
        return true;
    }
}
