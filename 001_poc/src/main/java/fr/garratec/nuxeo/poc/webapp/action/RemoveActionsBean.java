/*
 * Seam component registered as removeActions that deletes the documents currently selected in the
 * user interface. removeSelection reads the CURRENT_SELECTION working list from the injected
 * DocumentsListsManager and passes it to purgeSelection, inherited from DeleteActionsBean. An
 * empty selection only logs and returns null.
 */
package fr.garratec.nuxeo.poc.webapp.action;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Install;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.platform.ui.web.api.ResultsProviderFarm;
import org.nuxeo.ecm.platform.ui.web.model.SelectDataModelListener;
import org.nuxeo.ecm.webapp.action.DeleteActionsBean;
import org.nuxeo.ecm.webapp.documentsLists.DocumentsListsManager;

/**
 * Bean that removes the current document selection
 *
 */
@Name("removeActions")
@Scope(ScopeType.EVENT)
@Install(precedence = Install.FRAMEWORK)
public class RemoveActionsBean extends DeleteActionsBean implements
        RemoveActions, Serializable, SelectDataModelListener,
        ResultsProviderFarm {

    private static final Log log = LogFactory.getLog(RemoveActionsBean.class);

    @In(create = true)
    private transient DocumentsListsManager documentsListsManager;

    public String removeSelection() throws ClientException {
        if (!documentsListsManager.isWorkingListEmpty("CURRENT_SELECTION")) {
            return purgeSelection(documentsListsManager
                    .getWorkingList("CURRENT_SELECTION"));
        } else {
            log.debug("No documents selection in context to process delete on...");
            // A null outcome leaves the user on the current view.
            return null;
        }
    }

}
