package fr.garratec.nuxeo.poc.webapp.action;

import org.nuxeo.ecm.core.api.ClientException;

/**
 * Interface for actions removing documents
 *
 */
public interface RemoveActions {

    /**
     * Action to call to remove the contextual selection.
     *
     * @return outcome
     * @throws ClientException
     */
    String removeSelection() throws ClientException;

}
