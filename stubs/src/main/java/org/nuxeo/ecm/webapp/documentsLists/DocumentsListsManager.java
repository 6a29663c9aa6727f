// Nuxeo 5 stand-in: named working lists of documents, such as the selection.
package org.nuxeo.ecm.webapp.documentsLists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nuxeo.ecm.core.api.DocumentModel;

public class DocumentsListsManager {

    private final Map<String, List<DocumentModel>> lists = new HashMap<String, List<DocumentModel>>();

    public void addToWorkingList(String listName, DocumentModel doc) {
        getWorkingList(listName).add(doc);
    }

    public boolean isWorkingListEmpty(String listName) {
        return getWorkingList(listName).isEmpty();
    }

    public List<DocumentModel> getWorkingList(String listName) {
        if (!lists.containsKey(listName)) {
            lists.put(listName, new ArrayList<DocumentModel>());
        }
        return lists.get(listName);
    }
}
