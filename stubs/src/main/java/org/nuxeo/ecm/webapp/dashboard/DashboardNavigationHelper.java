// Nuxeo 5 stand-in: leads to the user's dashboard.
package org.nuxeo.ecm.webapp.dashboard;

public class DashboardNavigationHelper {

    public String navigateToDashboard() {
        return "user_dashboard";
    }
}
