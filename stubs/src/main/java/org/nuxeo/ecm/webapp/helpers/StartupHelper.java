// Nuxeo 5 stand-in: picks the page a user lands on after login.
package org.nuxeo.ecm.webapp.helpers;

import org.jboss.seam.annotations.In;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.platform.ui.web.api.NavigationContext;
import org.nuxeo.ecm.webapp.dashboard.DashboardNavigationHelper;

public class StartupHelper {

    @In(create = true)
    protected transient NavigationContext navigationContext;

    @In(create = true, required = false)
    protected transient CoreSession documentManager;

    @In(create = true)
    protected transient DashboardNavigationHelper dashboardNavigationHelper;

    /**
     * Returns viewId unchanged, ignoring domainTitle, unlike Nuxeo, which opens that domain.
     */
    public String initDomainAndFindStartupPage(String domainTitle, String viewId) {
        return viewId;
    }
}
