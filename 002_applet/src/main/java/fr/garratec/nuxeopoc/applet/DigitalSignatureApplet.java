/*
 * Runs a six-step signing wizard in a browser applet: it fetches a PDF, lets the user view it,
 * pick a PKCS#12 keystore, enter its password and optionally choose a stamp image, then signs the
 * PDF with iText, posts the result over HTTP and opens it locally. The input and output documents
 * are temporary files created when the applet starts, and later button handlers read and write
 * them. All button clicks go through one actionPerformed, which tells the buttons apart by event
 * source. A document whose DocStatus parameter marks it as signed gets only a notice and no
 * controls.
 */
package fr.garratec.nuxeopoc.applet;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;
import org.restlet.Client;
import org.restlet.Context;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.FileRepresentation;
import org.restlet.resource.Representation;

public class DigitalSignatureApplet extends JApplet implements ActionListener,
        I_Constants {

    private static final long serialVersionUID = 1L;

    protected static final Logger logger = Logger.getLogger(DigitalSignatureApplet.class);

    /** Constants. */
    static final String DOC_STATUS = "DocStatus";
    static final String BROWSE = "Browse...";
    static final String CANT_SIGN_DOCUMENT = "Can't sign document";
    static final String CONFORME = "Conforme";
    static final String DOCUMENT_SIGNED = "Document signed";
    static final String DIGITAL_SIGNATURE = "Digital Signature";
    static final String OPEN = "Open";
    /**
     * Prefixes for the two temp files created by loadPDF and loadPDFTest.
     */
    static final String PDF_SIGNED = "pdfSigned";
    static final String PDF_TO_SIGN = "pdfToSign";
    /**
     * Keystore type passed to KeyStore.getInstance in signFile.
     */
    static final String PKCS12 = "pkcs12";
    static final String SIGNATURE_NAME = "SignatureName";
    static final String SIGNED_VALID = "signed, valid";
    static final String SUBMIT = "Submit";
    static final String VIEW = "View";
    static final String X509 = "X.509";

    /** Attributes. */
    private Container container;
    private GridLayout gridLayout;
    private JPanel jPanelRoot;
    private JPasswordField passField;
    private JButton butLoad;
    private JButton butSignAndUpload;
    private JButton butView;
    private JButton butStamp;
    private JButton butViewResult;
    private JButton butConfirmPassword;

    /**
     * Null until the user approves a file in step 2; signFile opens it as a PKCS#12 keystore.
     */
    private File keystoreFile;
    /**
     * Both set by loadPDF or loadPDFTest at startup; they stay null if that load failed.
     */
    private File inputDocument;
    private File outputDocument;
    /**
     * Null unless a stamp was chosen in step 4, in which case loadStampImage falls back to the
     * bundled stamp.png.
     */
    private File stampFile;
    Image stampImage;

    private String signatureName;

    @Override
    public void init() {
        try {
            System.out.println("Digital signature applet loading...");
            // Buttons and layout must exist before jbInit places them on the panel.
            setVariables();
            jbInit();
        } catch (Exception e) {
            // Any startup failure is only printed, leaving the applet partly built.
            e.printStackTrace();
        }
    }

    private void setVariables() {
        // Zero rows with two columns lets the grid grow as needed, so each step label sits beside
        // its control on one row.
        gridLayout = new GridLayout(0, 2);
        gridLayout.setHgap(15);
        gridLayout.setVgap(15);

        butView = new JButton();
        butView.setText(VIEW);
        butView.setBackground(todo);
        butView.setActionCommand(LOAD);
        butView.addActionListener(this);

        butLoad = new JButton();
        butLoad.setText(BROWSE);
        butLoad.setBackground(todo);
        butLoad.setActionCommand(LOAD);
        butLoad.addActionListener(this);

        butStamp = new JButton();
        butStamp.setText(BROWSE);
        butStamp.setBackground(todo);
        butStamp.setActionCommand(LOAD);
        butStamp.addActionListener(this);

        butSignAndUpload = new JButton();
        butSignAndUpload.setText(SUBMIT);
        butSignAndUpload.setBackground(todo);
        butSignAndUpload.setActionCommand(LOAD);
        butSignAndUpload.addActionListener(this);

        butViewResult = new JButton();
        butViewResult.setText(OPEN);
        butViewResult.setBackground(todo);
        butViewResult.setActionCommand(LOAD);
        butViewResult.addActionListener(this);

        // This button gets no listener and is disabled; it only replaces the password field once
        // Enter is pressed there.
        butConfirmPassword = new JButton();
        butConfirmPassword.setText("Password set");
        butConfirmPassword.setBackground(done);
        butConfirmPassword.setEnabled(false);

        passField = new JPasswordField(20);
        // A JPasswordField fires an action event when Enter is pressed, which actionPerformed uses
        // as the password confirmation.
        passField.addActionListener(this);
    }

    private void jbInit() throws Exception {
        System.out.println("jbInit - initialisation...");
        try {
            // Failure to load the look and feel is printed and the default one stays in effect.
            UIManager.setLookAndFeel(LOOK_AND_FEEL);
        } catch (UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        addComponentsToPane();
        container = getContentPane();
        container.add(jPanelRoot);
        // Only the exact string "true" selects the local test path; anything else, or no
        // parameter, downloads from a URL.
        if (Boolean.TRUE.toString().equals(getParameter("TestDebug"))) {
            loadPDFTest();
        } else {
            loadPDF();
        }
    }

    private void addComponentsToPane() {
        jPanelRoot = new JPanel();
        jPanelRoot.setLayout(gridLayout);
        jPanelRoot.setBorder(emptyBorder);
        // For an already signed document only the notice label is added, so none of the step
        // controls appear.
        if (SIGNED_VALID.equals(getParameter(DOC_STATUS))) {
            jPanelRoot.add(jalready_signed);
            return;
        }
        jPanelRoot.add(jlb1);
        jPanelRoot.add(butView);
        jPanelRoot.add(jlb2);
        jPanelRoot.add(butLoad);
        jPanelRoot.add(jlb3);
        jPanelRoot.add(passField);
        jPanelRoot.add(jlb4);
        jPanelRoot.add(butStamp);
        jPanelRoot.add(jlb5);
        jPanelRoot.add(butSignAndUpload);
        jPanelRoot.add(jlb6);
        jPanelRoot.add(butViewResult);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatch is by getSource identity; every button shares the same action command, so the
        // command carries no information here.
        if (e.getSource() == butView) {
            System.out.println("Digital signature applet - View...");
            Desktop desk = Desktop.getDesktop();
            try {
                // Hands the downloaded PDF to the system's default viewer; the button is disabled
                // only if that call succeeds.
                desk.open(inputDocument);
                butView.setText("Document loaded");
                butView.setBackground(done);
                System.out.println("butView - color and text have been set");
                butView.setEnabled(false);
                System.out.println("butView - button disabled");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else if (e.getSource() == butLoad) {
            System.out.println("Digital signature applet - Load...");
            JFileChooser fc = new JFileChooser();
            int returnVal = fc.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                keystoreFile = fc.getSelectedFile();

                butLoad.setText("Certificate loaded");
                butLoad.setBackground(done);
                butLoad.setEnabled(false);
                System.out.println("butView - button disabled");
            }
        } else if (e.getSource() == passField) {
            System.out.println("Digital signature applet - Password...");
            System.out.print("Reload JPanelPassword");
            // Swaps the field for the disabled "Password set" button at the same grid slot to keep
            // the row order. The removed field keeps its text, which signFile reads later.
            int indexPwd = getComponentIndex(passField);
            jPanelRoot.remove(indexPwd);
            jPanelRoot.add(butConfirmPassword, indexPwd);
            reloadStuff();
        } else if (e.getSource() == butStamp) {
            System.out.println("Digital signature applet - Stamp...");
            JFileChooser fc = new JFileChooser();
            int returnVal = fc.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                stampFile = fc.getSelectedFile();
                // The button is marked done only when the image actually loads; otherwise the user
                // can pick again.
                if (loadStampImage()) {
                    butStamp.setText("Stamp loaded");
                    butStamp.setBackground(done);
                    butStamp.setEnabled(false);
                }
            }
        } else if (e.getSource() == butSignAndUpload) {
            System.out.println("Digital signature applet - Sign and upload...");
            try {
                // Signing must finish before the upload, because uploadFile sends outputDocument.
                // A failure in either step, including a missing keystore, is caught below and
                // turns the button red with the failure text.
                signFile();
                uploadFile();
                butSignAndUpload.setText(DOCUMENT_SIGNED);
                butSignAndUpload.setBackground(done);
                butSignAndUpload.setEnabled(false);
            } catch (Exception e1) {
                e1.printStackTrace();
                butSignAndUpload.setText(CANT_SIGN_DOCUMENT);
                butSignAndUpload.setBackground(error);
            }
        } else if (e.getSource() == butViewResult) {
            System.out.println("Digital signature applet - View result...");
            Desktop desk = Desktop.getDesktop();
            try {
                desk.open(outputDocument);
                butViewResult.setBackground(done);
                butViewResult.setEnabled(false);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void reloadStuff() {
        // Hides every child of the content pane, including any error panel added by reportError,
        // then shows the root panel again.
        for (Component component : container.getComponents()) {
            component.setVisible(false);
        }
        jPanelRoot.setVisible(true);
    }

    /**
     * Returns the component's position among its parent's children, or -1 when the component is
     * null, has no parent, or is not found.
     */
    public static final int getComponentIndex(Component component) {
        if (component != null && component.getParent() != null) {
            Container c = component.getParent();
            for (int i = 0; i < c.getComponentCount(); i++) {
                if (c.getComponent(i) == component)
                    return i;
            }
        }
        return -1;
    }

    private void signFile() throws Exception {

        System.out.println("Digital signature applet - sign file");
        // Reloads the stamp here so stampImage is set even when step 4 was skipped, using the
        // bundled default in that case.
        loadStampImage();
        char[] passCharArray = this.passField.getPassword();

        KeyStore ks = KeyStore.getInstance(PKCS12);
        System.out.println("loading user keystore");
        ks.load(new FileInputStream(this.keystoreFile), passCharArray);
        // Only the first alias in the keystore is used; the same password unlocks both the store
        // and its private key.
        String alias = ks.aliases().nextElement();
        PrivateKey key = (PrivateKey) ks.getKey(alias, passCharArray);
        Certificate[] chain = ks.getCertificateChain(alias);
        PdfReader reader = new PdfReader(new FileInputStream(inputDocument));
        FileOutputStream fout = new FileOutputStream(outputDocument);
        // The '\0' argument keeps the source PDF's version when the signed copy is written to
        // outputDocument.
        PdfStamper stp = PdfStamper.createSignature(reader, fout, '\0');
        PdfSignatureAppearance sap = stp.getSignatureAppearance();
        // No CRL list is passed; chain[0] is later read as the signer's certificate.
        sap.setCrypto(key, chain, null, PdfSignatureAppearance.WINCER_SIGNED);
        sap.setLayer4Text(DIGITAL_SIGNATURE);
        sap.setReason(CONFORME);

        // Transparent pixels of the stamp are drawn on white.
        com.lowagie.text.Image imageStamp = com.lowagie.text.Image.getInstance(stampImage, Color.WHITE);
        float stampHeight = imageStamp.getHeight();
        float stampWidth = imageStamp.getWidth();

        // visible signature on page 1, at the page origin
        Rectangle rect = new Rectangle(0, 0, stampWidth, stampHeight);
        // Page 1, field name "PDF Sign"; PDF coordinates start at the lower-left, so a 200x80
        // stamp fills (0,0)-(200,80) in that corner.
        sap.setVisibleSignature(rect, 1, "PDF Sign");
        sap.setImage(imageStamp);
        X509Certificate cert = (X509Certificate) chain[0];
        // The location shown in the signature comes from the issuer's DN, not the subject's.
        String location = getLocalisation(cert.getIssuerDN().toString());
        sap.setLocation(location);
        // The signature is computed and the signed file written only when the stamper closes.
        stp.close();
    }

    private void loadPDF() {
        System.out.println("load pdf");
        // FileToSign must be an absolute URL; a malformed or unreachable one goes to reportError
        // and leaves inputDocument unset.
        String location = getParameter("FileToSign");
        try {
            URL fileUrl = new URL(location);
            URLConnection connection = fileUrl.openConnection();
            BufferedInputStream bis = new BufferedInputStream(
                    connection.getInputStream());
            inputDocument = File.createTempFile(PDF_TO_SIGN, ".pdf");
            FileOutputStream fos = new FileOutputStream(inputDocument);
            int c;
            // Copies one byte at a time; the buffered stream keeps this from hitting the network
            // per byte.
            while ((c = bis.read()) != -1) {
                fos.write(c);
            }
            bis.close();
            fos.close();
            // Created empty now so signFile and the view-result step have a fixed target path.
            outputDocument = File.createTempFile(PDF_SIGNED, ".pdf");
        } catch (Exception e) {
            reportError(e);
        }
    }

    private void loadPDFTest() {
        System.out.println("load pdf");
        try {
            // In test mode FileToSign is read as a local file path instead of a URL.
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(getParameter("FileToSign")));
            inputDocument = File.createTempFile(PDF_TO_SIGN, ".pdf");
            FileOutputStream fos = new FileOutputStream(inputDocument);
            int c;
            while ((c = bis.read()) != -1) {
                fos.write(c);
            }
            bis.close();
            fos.close();
            outputDocument = File.createTempFile(PDF_SIGNED, ".pdf");
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * Returns true when an image was read; an IOException is printed and leaves stampImage as it
     * was.
     */
    private boolean loadStampImage() {
        System.out.println("load stamp image");
        boolean b = false;
        try {
            if (stampFile != null) {
                // A user-chosen file is converted to an AWT Image through its image producer.
                BufferedImage bufferedImage = ImageIO.read(stampFile);
                stampImage = Toolkit.getDefaultToolkit().createImage(
                        bufferedImage.getSource());
            } else {
                // Default stamp comes from the applet's own classpath.
                InputStream stamp = getClass().getClassLoader().getResourceAsStream(
                        "stamp.png");
                stampImage = ImageIO.read(stamp);
            }
            b = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Get the location initialized at the Certificate creation,
     * so 'localisation' in the certificate.
     *
     * @param dn Distinguished Name of the certificate issuer, as text
     * @return location
     */
    private String getLocalisation(String dn) {
        // Splits the DN on commas and returns the text after the first two characters of the first
        // trimmed token starting with "L". Example: "CN=Test CA, L=Lyon, C=FR" gives tokens
        // "CN=Test CA", "L=Lyon", "C=FR", so "Lyon" is returned. Without such a token it returns
        // "".
        StringTokenizer tokenizer = new StringTokenizer(dn, ",");
        while (tokenizer.hasMoreTokens()) {
            String tok = tokenizer.nextToken();
            tok = tok.trim();
            if (tok.startsWith("L") && tok.length() > 2) {
                return tok.substring(2);
            }
        }
        return "";
    }

    private void reportError(Throwable e) {
        e.printStackTrace();
        // Shows the exception text in a new panel added to the content pane next to the main
        // panel.
        JPanel errorPanel = new JPanel();
        errorPanel.add(new JLabel(e.toString()));
        getContentPane().add(errorPanel);
    }

    private void uploadFile() throws Exception {
        // Posts the signed file as application/pdf to the URL given by the PostAction parameter,
        // using HTTP Basic credentials held in the code.
        Client client = new Client(new Context(), Protocol.HTTP);
        String postAction = getParameter("PostAction");
        Request request = new Request(Method.POST, postAction);
        Representation representation = new FileRepresentation(outputDocument,
                MediaType.APPLICATION_PDF,10);
        request.setEntity(representation);
        ChallengeResponse challengeResponse = new ChallengeResponse(
                ChallengeScheme.HTTP_BASIC, "Administrator", "PASSWORD_PLACEHOLDER");
        request.setChallengeResponse(challengeResponse);
        Response response = client.handle(request);
        System.out.println("Display response status " + response.getStatus());
        // A non-success status becomes an IOException, so actionPerformed reports the document as
        // not signed even though the local signed file exists.
        if (!response.getStatus().isSuccess()) {
            throw new IOException("Upload failed: " + response.getStatus());
        }
    }
}
