// Nuxeo 5 stand-in: the tab selected on the current document.
package org.nuxeo.ecm.platform.ui.web.api;

public class WebActions {

    private String currentTabId;

    public String getCurrentTabId() {
        return currentTabId;
    }

    public void setCurrentTabId(String tabId) {
        currentTabId = tabId;
    }
}
