// Nuxeo 5 stand-in: accepts documents that have, or lack, a facet.
package org.nuxeo.ecm.core.api.impl;

import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.Filter;

public class FacetFilter implements Filter {

    private final String facet;

    private final boolean has;

    public FacetFilter(String facet, boolean has) {
        this.facet = facet;
        this.has = has;
    }

    public boolean accept(DocumentModel doc) {
        return doc.hasFacet(facet) == has;
    }
}
