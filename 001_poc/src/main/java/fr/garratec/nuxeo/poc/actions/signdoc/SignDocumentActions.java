/*
 * Local EJB contract for the signing bean: ending a task by deleting the document's file, and
 * resetting the workflow flag.
 */
package fr.garratec.nuxeo.poc.actions.signdoc;

import org.jboss.annotation.ejb.Local;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.nuxeo.ecm.core.api.ClientException;

@Local
public interface SignDocumentActions {

    String deleteSrcFile(TaskInstance taskInstance) throws ClientException;

    void reinitValues();
}
