/*
 * Drives the signing applet end to end. A one-time setup generates a PKCS12 key and an unsigned
 * PDF under target, then starts a local HTTP server that serves the PDF and records the body and
 * Authorization header of each upload. Each test builds an applet whose parameters come from a
 * proxy stub and sets private fields by reflection to pick the keystore, stamp and password. It
 * then fires actionPerformed with a component as source and checks the button text, the uploaded
 * PDF's signature or the panel contents.
 */
package fr.garratec.nuxeopoc.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpServer;

import java.applet.AppletStub;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The applet's jobs, driven through actionPerformed as its buttons do, under a display (Xvfb).
 */
public class DigitalSignatureAppletTest {

    /**
     * Keystore and PDF live under target, so that folder must exist in the working directory.
     */
    private static final File P12 = new File("target/signer.p12");

    private static final File PDF = new File("target/doc.pdf");

    /**
     * Base URL built from the port the server was actually given.
     */
    private static String url;

    /**
     * Written by the /upload handler and read by tests after actionPerformed returns, so the tests
     * rely on the upload having finished within that call.
     */
    private static byte[] received;

    private static String authorization;

    @BeforeClass
    public static void setUp() throws Exception {
        // Deleted first so keytool writes a fresh keystore instead of failing on the existing
        // signer alias.
        P12.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "signer", "-dname", "CN=Signer, L=Paris", "-keystore", P12.getPath(), "-storetype",
                "PKCS12", "-storepass", "secret").start().waitFor();
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(PDF));
        document.open();
        document.add(new Paragraph("Archive piece"));
        document.close();
        // Port 0 asks the system for any free port; url below reads the one chosen.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc.pdf", exchange -> {
            // Headers with the exact length go first, then the bytes, as HttpExchange requires.
            exchange.sendResponseHeaders(200, PDF.length());
            exchange.getResponseBody().write(Files.readAllBytes(PDF.toPath()));
            exchange.close();
        });
        server.createContext("/upload", exchange -> {
            received = exchange.getRequestBody().readAllBytes();
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // A length of -1 sends 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** An applet started with the parameters given as name, value pairs. */
    private static DigitalSignatureApplet applet(String... parameters) {
        List<String> pairs = List.of(parameters);
        DigitalSignatureApplet applet = new DigitalSignatureApplet();
        // Each stub method finds args[0] in the list and returns the element after it: for pairs
        // FileToSign, u, PostAction, p, getParameter("PostAction") gives p and an unknown name
        // gives null.
        applet.setStub((AppletStub) Proxy.newProxyInstance(null, new Class<?>[] { AppletStub.class },
            (proxy, method, args) -> pairs.contains(args[0]) ? pairs.get(pairs.indexOf(args[0]) + 1) : null));
        applet.init();
        return applet;
    }

    private static Object field(DigitalSignatureApplet applet, String name, Object value) throws Exception {
        Field field = DigitalSignatureApplet.class.getDeclaredField(name);
        field.setAccessible(true);
        // A null value only reads the field, so a null stamp in signAndUpload keeps whatever stamp
        // init set.
        if (value != null) {
            field.set(applet, value);
        }
        return field.get(applet);
    }

    /** Signs with the given password and stamp as Step 5 does, and answers that button. */
    private static JButton signAndUpload(DigitalSignatureApplet applet, String password, File stamp)
            throws Exception {
        field(applet, "keystoreFile", P12);
        field(applet, "stampFile", stamp);
        ((JPasswordField) field(applet, "passField", null)).setText(password);
        JButton button = (JButton) field(applet, "butSignAndUpload", null);
        // The event carries the button as its source, as a click on it would.
        applet.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, null));
        return button;
    }

    @Test
    public void signsWithCertificateAndUploads() throws Exception {
        DigitalSignatureApplet applet = applet("FileToSign", url + "/doc.pdf", "PostAction", url + "/upload");
        assertEquals(DigitalSignatureApplet.DOCUMENT_SIGNED, signAndUpload(applet, "secret", null).getText());
        AcroFields fields = new PdfReader(received).getAcroFields();
        List<?> names = fields.getSignatureNames();
        assertEquals(1, names.size());
        PdfDictionary signature = fields.getSignatureDictionary((String) names.get(0));
        assertEquals("Paris", signature.getAsString(PdfName.LOCATION).toString());
        assertEquals("Conforme", signature.getAsString(PdfName.REASON).toString());
        // Field positions are page, left, bottom, right, top: page 1 and a 120 by 60 box at the
        // origin with the default stamp.
        assertArrayEquals(new float[] { 1, 0, 0, 120, 60 }, fields.getFieldPositions("PDF Sign"), 0);
        // The header is Basic, a space, then base64 of user:password; substring(6) drops that
        // prefix.
        assertTrue(new String(Base64.getDecoder().decode(authorization.substring(6))).startsWith("Administrator:"));
    }

    @Test
    public void cannotSignOnWrongPasswordFailedUploadOrDownload() throws Exception {
        // Wrong password, a local path as FileToSign and TestDebug on: the button shows the
        // failure text on red.
        DigitalSignatureApplet applet = applet("TestDebug", "true", "FileToSign", PDF.getPath(), "PostAction",
                url + "/upload");
        JButton button = signAndUpload(applet, "wrong", null);
        assertEquals(DigitalSignatureApplet.CANT_SIGN_DOCUMENT, button.getText());
        assertEquals(Color.RED, button.getBackground());
        // /missing has no context, so the server answers 404, and that also counts as a failure.
        applet = applet("FileToSign", url + "/doc.pdf", "PostAction", url + "/missing");
        assertEquals(DigitalSignatureApplet.CANT_SIGN_DOCUMENT, signAndUpload(applet, "secret", null).getText());
        // A FileToSign that cannot be downloaded puts an error panel at content-pane index 1 whose
        // label ends with the URL.
        JPanel error = (JPanel) applet("FileToSign", url + "/missing").getContentPane().getComponent(1);
        assertTrue(((JLabel) error.getComponent(0)).getText().endsWith(url + "/missing"));
    }

    @Test
    public void chosenStampReplacesDefault() throws Exception {
        File stamp = new File("target/stamp.png");
        // A blank 50 by 30 image; the signature box is expected to take its size instead of 120 by
        // 60.
        ImageIO.write(new BufferedImage(50, 30, BufferedImage.TYPE_INT_RGB), "png", stamp);
        DigitalSignatureApplet applet = applet("FileToSign", url + "/doc.pdf", "PostAction", url + "/upload");
        signAndUpload(applet, "secret", stamp);
        assertArrayEquals(new float[] { 1, 0, 0, 50, 30 }, new PdfReader(received).getAcroFields()
                .getFieldPositions("PDF Sign"), 0);
    }

    @Test
    public void panelShowsAlreadySignedOrStepsWithPasswordSetOnEnter() throws Exception {
        JPanel root = (JPanel) field(applet("DocStatus", "signed, valid", "FileToSign", url + "/doc.pdf"),
                "jPanelRoot", null);
        // A signed, valid status shows only the already-signed component.
        assertArrayEquals(new Object[] { I_Constants.jalready_signed }, root.getComponents());

        DigitalSignatureApplet applet = applet("DocStatus", "not signed", "FileToSign", url + "/doc.pdf");
        root = (JPanel) field(applet, "jPanelRoot", null);
        assertEquals(12, root.getComponentCount());
        // Enter in the password field sends an action from passField; the button at index 5 then
        // reads Password set.
        applet.actionPerformed(new ActionEvent(field(applet, "passField", null), ActionEvent.ACTION_PERFORMED, null));
        assertEquals("Password set", ((JButton) root.getComponent(5)).getText());
    }
}
