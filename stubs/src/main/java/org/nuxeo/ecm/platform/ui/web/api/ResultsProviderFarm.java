// Nuxeo 5 stand-in: marks a provider of result lists.
package org.nuxeo.ecm.platform.ui.web.api;

public interface ResultsProviderFarm {
}
