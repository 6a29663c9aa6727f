/*
 * Runs the plug-in's whole flow once from main. It builds a repository with a domain and one File
 * document holding the PDF named in args[0], wires the beans through one component map, and calls
 * the startup helper and signDocument. It then prints the applet parameters, serves the PDF and
 * the upload URL over HTTP, and blocks until the restlet has handled one upload. After that it
 * ends the sign task, verifies the hash, conserves or destroys on an archive task, removes the
 * document through the selection, and prints the state after each step before stopping the server.
 */
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fr.garratec.nuxeo.poc.actions.signdoc.SignDocumentActionsBean;
import fr.garratec.nuxeo.poc.listener.FileChangesListener;
import fr.garratec.nuxeo.poc.restAPI.UploadSignedPdf;
import fr.garratec.nuxeo.poc.webapp.action.RemoveActionsBean;
import fr.garratec.nuxeo.poc.webapp.helpers.ExtStartupHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.jboss.seam.Component;
import org.jboss.seam.core.Events;
import org.jboss.seam.faces.FacesMessages;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.NuxeoPrincipal;
import org.nuxeo.ecm.core.api.impl.blob.StreamingBlob;
import org.nuxeo.ecm.platform.jbpm.JbpmService;
import org.nuxeo.ecm.platform.jbpm.web.JbpmActions;
import org.nuxeo.ecm.platform.ui.web.api.NavigationContext;
import org.nuxeo.ecm.platform.ui.web.api.WebActions;
import org.nuxeo.ecm.platform.usermanager.UserManager;
import org.nuxeo.ecm.webapp.dashboard.DashboardNavigationHelper;
import org.nuxeo.ecm.webapp.documentsLists.DocumentsListsManager;
import org.nuxeo.ecm.webapp.helpers.EventManager;
import org.nuxeo.ecm.webapp.helpers.ResourcesAccessor;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.Representation;

/**
 * The host of the plug-in: the stand-in platform with one File document, the plug-in's beans, and
 * an HTTP server on 127.0.0.1 that serves the file and routes the upload URL to the restlet.
 * Settings (system properties): user (Administrator), port (8080), archive (conserve or destruct).
 */
public final class PocHost {

    private PocHost() {
    }

    public static void main(String[] args) throws Exception {
        // user is both the session principal and the user segment of the upload URL; only
        // Administrator is in signatories.
        String user = System.getProperty("user", "Administrator");
        int port = Integer.getInteger("port", 8080);
        // args[0] must be a readable PDF path; its name becomes the document name and the
        // filename.
        File pdf = new File(args[0]);
        NuxeoPrincipal principal = () -> user;

        CoreSession session = new CoreSession("default", principal);
        session.listeners.add(new FileChangesListener());
        // Named default-domain but titled Default domain, the title passed to the startup helper
        // below.
        DocumentModel domain = new DocumentModel(session.getRootDocument(), "default-domain", "Domain", "dublincore");
        domain.setPropertyValue("dc:title", "Default domain");
        session.createDocument(domain);
        DocumentModel doc = new DocumentModel(domain, pdf.getName(), "File", "file", "files", "archievePiece",
                "dublincore");
        doc.transitions.put("conserve", "conserved");
        doc.transitions.put("destruct", "destructed");
        doc.setPropertyValue("file:filename", pdf.getName());
        // The listener already on the session sets hash and status when this document is created.
        doc.setPropertyValue("file:content", StreamingBlob.createFromStream(new FileInputStream(pdf)));
        session.createDocument(doc);

        UserManager userManager = new UserManager();
        userManager.groups.put("signatories", Arrays.asList("Administrator"));
        NavigationContext navigationContext = new NavigationContext();
        navigationContext.repositories.put("default", session);
        JbpmService jbpmService = new JbpmService();
        DocumentsListsManager documentsListsManager = new DocumentsListsManager();
        Map<String, Object> components = new HashMap<String, Object>();
        components.put("navigationContext", navigationContext);
        components.put("webActions", new WebActions());
        components.put("documentManager", session);
        components.put("jbpmService", jbpmService);
        components.put("jbpmActions", new JbpmActions());
        components.put("userManager", userManager);
        components.put("facesMessages", new FacesMessages());
        components.put("resourcesAccessor", new ResourcesAccessor());
        components.put("currentUser", principal);
        components.put("eventManager", new EventManager());
        components.put("documentsListsManager", documentsListsManager);
        components.put("dashboardNavigationHelper", new DashboardNavigationHelper());
        // jbpmActions is injected first so signActions receives an instance that already has its
        // dependencies.
        Component.inject(components.get("jbpmActions"), components);
        SignDocumentActionsBean signActions = new SignDocumentActionsBean();
        RemoveActionsBean removeActions = new RemoveActionsBean();
        ExtStartupHelper exStartupHelper = new ExtStartupHelper();
        UploadSignedPdf uploadSignedPdf = new UploadSignedPdf();
        // All four beans are injected from the same map, so they act on the same session,
        // navigation context and task service.
        for (Object bean : new Object[] { signActions, removeActions, exStartupHelper, uploadSignedPdf }) {
            Component.inject(bean, components);
        }

        print("initDomainAndFindStartupPage", exStartupHelper.initDomainAndFindStartupPage("Default domain",
                "view_documents"), navigationContext.getCurrentDomain());
        // Set after the startup helper ran, so signDocument and later calls act on doc.
        navigationContext.setCurrentDocument(doc);
        // signDocument puts signActions in workflow mode, which endSignerTask later reads.
        TaskInstance signTask = new TaskInstance("sign", user);
        signTask.setId(1);
        jbpmService.addTask(signTask);
        print("signDocument", signActions.signDocument(signTask), doc);
        System.out.println("  tab " + ((WebActions) components.get("webActions")).getCurrentTabId() + ", fromWorkflow "
                + signActions.getFromWorkflow());
        System.out.println("isAllowedToSign -> " + signActions.isAllowedToSign());

        String base = "http://127.0.0.1:" + port + "/nuxeo/";
        String fileUrl = base + "nxfile/default/" + doc.getId();
        // The segments after restAPI are repo, docid, filename and user; encodeFileName turns
        // spaces in the filename into +.
        String postAction = base + "restAPI/default/" + doc.getId() + "/" + signActions.encodeFileName(pdf.getName())
                + "/" + user + "/uploadSignedPdf";
        System.out.println("Applet parameters: 'FileToSign=" + fileUrl + "' 'PostAction=" + postAction + "' 'DocStatus="
                + doc.getPropertyValue("archievePiece:status") + "'");

        // The upload handler counts it down, and main waits on it, so the steps after the upload
        // run only once one upload has been answered.
        CountDownLatch uploaded = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Any path under /nuxeo/nxfile/ serves the same PDF, read from disk on each request.
        server.createContext("/nuxeo/nxfile/", exchange -> answer(exchange, 200, Files.readAllBytes(pdf.toPath())));
        server.createContext("/nuxeo/restAPI/", exchange -> {
            // For /nuxeo/restAPI/default/ID/doc.pdf/Administrator/uploadSignedPdf, split gives an
            // empty first element, then nuxeo and restAPI, so indexes 3 to 6 are repo, docid,
            // filename and user; the raw path keeps any + in the filename.
            String[] path = exchange.getRequestURI().getRawPath().split("/");
            Request req = new Request(Method.POST, exchange.getRequestURI().toString());
            String[] names = { "repo", "docid", "filename", "user" };
            for (int i = 0; i < names.length; i++) {
                req.getAttributes().put(names[i], path[i + 3]);
            }
            req.setEntity(new Representation(MediaType.APPLICATION_PDF) {
                @Override
                public InputStream getStream() {
                    // This is the request's own body stream, so it can be read only once.
                    return exchange.getRequestBody();
                }
            });
            Response res = new Response(req);
            uploadSignedPdf.handle(req, res);
            System.out.println("Upload answered " + res.getStatus());
            // The restlet's status code goes back to the applet with no body.
            answer(exchange, res.getStatus().getCode(), null);
            // Later uploads are still handled but no longer affect main, which has already passed
            // await.
            uploaded.countDown();
        });
        server.start();
        System.out.println("Waiting for the signed PDF on " + postAction);
        uploaded.await();
        print("after upload", null, doc);

        // Printed after the upload so the state shows what the upload changed before the sign task
        // is closed.
        print("endSignerTask", signActions.endSignerTask(), doc);
        System.out.println("  sign task ended: " + signTask.hasEnded());
        System.out.println("verifyHashcode -> " + signActions.verifyHashcode());
        TaskInstance archiveTask = new TaskInstance("archive", user);
        archiveTask.setId(2);
        jbpmService.addTask(archiveTask);
        // Any archive value other than destruct, including none, takes the conserve path.
        boolean destruct = "destruct".equals(System.getProperty("archive"));
        print(destruct ? "deleteSrcFile" : "conserveSrcFile", destruct ? signActions.deleteSrcFile(archiveTask)
                : signActions.conserveSrcFile(archiveTask, "conserve"), doc);
        System.out.println("  archive task ended: " + archiveTask.hasEnded() + ", variables "
                + archiveTask.getVariablesLocally() + ", notifications " + jbpmService.notifications
                + ", events " + Events.instance().raised);

        // The parent domain becomes current before doc is selected, as in the removal test; the
        // printed count shows what remains.
        navigationContext.setCurrentDocument(domain);
        documentsListsManager.addToWorkingList("CURRENT_SELECTION", doc);
        System.out.println("removeSelection -> " + removeActions.removeSelection() + "; documents left in the domain: "
                + session.getChildren(domain.getRef(), null, "Read", null, null).size());
        // stop(0) closes at once without waiting for open exchanges.
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        // -1 tells HttpServer there is no body; otherwise the exact length is sent before the
        // bytes are written.
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** Prints what a call answered, then the state of the document. */
    private static void print(String call, Object answer, DocumentModel doc) throws ClientException {
        // Prints the answer and the document path, then its status, hash, main filename, both
        // files slot filenames, signer and lifecycle state.
        System.out.println(call + " -> " + answer + "\n  " + doc.getPathAsString());
        for (String property : new String[] { "archievePiece:status", "archievePiece:hashcode", "file:filename",
            "files:files/file[0]/filename", "files:files/file[1]/filename", "archievePiece:signed" }) {
            System.out.print(" " + property + "=" + doc.getPropertyValue(property));
        }
        System.out.println(" lifecycle=" + doc.getCurrentLifeCycleState());
    }
}
