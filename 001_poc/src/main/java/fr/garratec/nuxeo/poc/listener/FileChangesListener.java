/*
 * Stores an MD5 hash of a live document's main file, and the time it was taken, in the
 * archievePiece schema whenever the document is created or modified. handleEvent filters events by
 * context type, event name and version/proxy status. It then calls calculateHashcode on the
 * document's BlobHolder adapter. New documents also get the status "not signed" and are saved
 * explicitly through the event's core session.
 */
package fr.garratec.nuxeo.poc.listener;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;

import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.blobholder.BlobHolder;
import org.nuxeo.ecm.core.event.Event;
import org.nuxeo.ecm.core.event.EventListener;
import org.nuxeo.ecm.core.event.impl.DocumentEventContext;

public class FileChangesListener implements EventListener {

    public void handleEvent(Event event) throws ClientException {
        DocumentEventContext docCtx = null;
        // Events without a document context have no source document, so they are ignored.
        if (event.getContext() instanceof DocumentEventContext) {
            docCtx = (DocumentEventContext) event.getContext();
        } else {
            return;
        }

        String eventId = event.getName();
        if (eventId.equals("documentModified")
                || eventId.equals("documentCreated")
                || eventId.equals("beforeDocumentModification")) {

            DocumentModel currentDoc = docCtx.getSourceDocument();
            // Versions and proxies are skipped, so status and hash are written only on live
            // documents.
            if (currentDoc.isVersion() || currentDoc.isProxy()) {
                return;
            }
            if (eventId.equals("documentCreated")) {
                currentDoc.setProperty("archievePiece","status","not signed");
            }

            BlobHolder curBlob = currentDoc.getAdapter(BlobHolder.class);
            if (curBlob == null || curBlob.getBlob() == null) {
                // no blob is present
            } else {
                // The hash is computed only when a blob exists, so a document without a main file
                // keeps its previous hash values.
                Object hashcode = calculateHashcode(curBlob);
                currentDoc.setProperty("archievePiece","hashcode",hashcode);
                currentDoc.setProperty("archievePiece","hashcode_date",Calendar.getInstance().getTime());
            }
            if (eventId.equals("documentCreated")) {
                // the document is already stored: save the status and hash set above
                docCtx.getCoreSession().saveDocument(currentDoc);
            }
        }
    }

    /**
     * Calculate the hashcode of the file
     */
    public static String calculateHashcode(BlobHolder blob) throws ClientException {

        try {
            // hashcode calculation
            MessageDigest m = MessageDigest.getInstance("MD5");
            InputStream blobStream = new BufferedInputStream(blob.getBlob().getStream());
            try {
                // Reads one byte at a time through the buffer until read returns -1 at end of
                // stream. The mask keeps the byte's low 8 bits.
                int ch = blobStream.read();
                while (ch >= 0) {
                    m.update((byte)(ch & 0xff));
                    ch = blobStream.read();
                }
            } finally {
                blobStream.close();
            }
            // Signum 1 makes the digest a positive number, so the hex string has no minus sign.
            // Leading zero digits are dropped, so a digest starting with byte 0x0a gives a string
            // starting with "a" that is shorter than 32 characters.
            return new BigInteger(1, m.digest()).toString(16);
        } catch (Exception e) {
            // Any failure, from an unknown algorithm to a read error, is wrapped, so callers see
            // only ClientException.
            throw new ClientException(e);
        }

    }

}
