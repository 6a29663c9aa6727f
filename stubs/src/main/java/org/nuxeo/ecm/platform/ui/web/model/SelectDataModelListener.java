// Nuxeo 5 stand-in: marks a listener to selections in a list.
package org.nuxeo.ecm.platform.ui.web.model;

public interface SelectDataModelListener {
}
