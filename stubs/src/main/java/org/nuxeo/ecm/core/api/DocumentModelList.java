// Nuxeo 5 stand-in: a list of documents.
package org.nuxeo.ecm.core.api;

import java.util.ArrayList;

public class DocumentModelList extends ArrayList<DocumentModel> {
}
