/*
 * Session-scoped extension of the platform startup helper. After the usual startup, it makes the
 * domain whose title equals domainTitle the current domain and sends the user to the dashboard.
 * findDomain lists the repository root's children that the user can read, that are not hidden in
 * navigation and not in the deleted life-cycle state. It returns the first one with a matching
 * title.
 */
package fr.garratec.nuxeo.poc.webapp.helpers;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentModelList;
import org.nuxeo.ecm.core.api.Filter;
import org.nuxeo.ecm.core.api.impl.CompoundFilter;
import org.nuxeo.ecm.core.api.impl.FacetFilter;
import org.nuxeo.ecm.core.api.impl.LifeCycleFilter;
import org.nuxeo.ecm.webapp.helpers.StartupHelper;

/**
 * Extend NX startUpHelper
 *
 */
@Name("exStartupHelper")
@Scope(ScopeType.SESSION)
public class ExtStartupHelper extends StartupHelper implements Serializable {

    private static final long serialVersionUID = 3163017418230394890L;

    private static final Log log = LogFactory.getLog(ExtStartupHelper.class);

    @Override
    public String initDomainAndFindStartupPage(String domainTitle, String viewId) {

        // The parent runs first for its session setup. Its returned outcome is ignored in favour
        // of the dashboard.
        super.initDomainAndFindStartupPage(domainTitle, viewId);
        try {
            DocumentModel domain = findDomain(domainTitle);
            // When no domain matches, the current domain is left unchanged.
            if(domain!=null){
                navigationContext.setCurrentDomain(domain);
            }
        } catch (ClientException e) {
            // A lookup failure is only logged, so the user still reaches the dashboard.
            log.error(e);
        }
        return dashboardNavigationHelper.navigateToDashboard();
    }

    private DocumentModel findDomain(String title) throws ClientException {
        DocumentModel rootDocument = documentManager.getRootDocument();
        FacetFilter facetFilter = new FacetFilter("HiddenInNavigation", false);
        LifeCycleFilter lcFilter = new LifeCycleFilter("deleted", false);
        CompoundFilter complexFilter = new CompoundFilter(new Filter[] { facetFilter, lcFilter });

        // Only children the user has Read permission on and that pass both filters are returned.
        DocumentModelList domains = documentManager.getChildren(
                rootDocument.getRef(), null, "Read",
                complexFilter, null);

        for (DocumentModel documentModel : domains) {
            // The comparison is exact and case-sensitive, and the first match in listing order
            // wins.
            if(title.equals(documentModel.getTitle())){
                return documentModel;
            }
        }
        return null;
    }
}
