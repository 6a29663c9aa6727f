/*
 * Holds the values the applet shares by implementing this interface: the action command every
 * button uses, the background colors marking pending, finished and failed steps, the step labels,
 * the panel border and the look-and-feel class name. Each label is a single static instance,
 * created once when the interface is initialized.
 */
package fr.garratec.nuxeopoc.applet;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * Constants.
 *
 */
public interface I_Constants {

    /** Constants. */
    static final String LOAD = "load";

    /** Colors for background buttons. */
    static final Color todo = new Color(255, 255, 193);
    /**
     * Pale green marks a finished step; red marks a failed sign-and-upload.
     */
    static final Color done = new Color(193, 255, 193);
    static final Color error = Color.RED;

    /** Labels in GUI. */
    static final JLabel jlb1 = new JLabel("Step 1. Load and view document");
    static final JLabel jlb2 = new JLabel("Step 2. Load certificate");
    static final JLabel jlb3 = new JLabel("Step 3. Enter password");
    /**
     * HTML markup lets this label wrap onto two lines within its grid cell.
     */
    static final JLabel jlb4 = new JLabel("<html><body><p>Step 4. Load image for stamp <br/>"
            + "or use default stamp</p></body></html>");
    static final JLabel jlb5 = new JLabel("Step 5. Sign and upload file");
    static final JLabel jlb6 = new JLabel("Step 6. Open signed file");
    /**
     * Shown alone when the DocStatus parameter says the document is already signed.
     */
    static final JLabel jalready_signed = new JLabel("Document already signed");

    /** Border and look and feel of the applet. */
    static final Border emptyBorder = BorderFactory.createEmptyBorder(40, 40, 40, 40);
    static final String LOOK_AND_FEEL = "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel";

}
