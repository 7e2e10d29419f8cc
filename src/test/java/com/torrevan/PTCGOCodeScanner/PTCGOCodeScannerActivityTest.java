/*
 * Robolectric tests that drive the main activity through StartApp's launch and scan helpers, then
 * check what it shows, what it writes to PTCGOCodes.txt and which intents it starts. Each test
 * launches its own activity, but a second launch inside one test reads the file the first one
 * wrote, as the saved-codes test relies on.
 */
package com.torrevan.PTCGOCodeScanner;

import static com.torrevan.PTCGOCodeScanner.StartApp.launch;
import static com.torrevan.PTCGOCodeScanner.StartApp.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PTCGOCodeScannerActivityTest {

    /**
     * Checks the text view and the file against the same string, so a scan that is shown but not
     * stored, or stored but not shown, fails here.
     */
    private static void assertSaved(PTCGOCodeScannerActivity app, String text) throws Exception {
        assertEquals(text, app.myText.getText().toString());
        assertEquals(text, new String(Files.readAllBytes(
                new File(app.getFilesDir(), "PTCGOCodes.txt").toPath())));
    }

    @Test
    public void scansAreSavedAndShownUntilOneIsCancelled() throws Exception {
        PTCGOCodeScannerActivity app = launch();
        scan(app, "AB-CD", "GH-IJ");
        assertSaved(app, "AB-CD\nGH-IJ\n");
        // Scan's last answer is a cancel, so nothing pending here means a cancelled result ends
        // the chain of scan requests.
        assertNull(shadowOf(app).getNextStartedActivityForResult());
    }

    @Test
    public void savedCodesShowAgainInANewActivity() throws Exception {
        scan(launch(), "AB-CD");
        assertEquals("AB-CD\n", launch().myText.getText().toString());
    }

    @Test
    public void deleteClearsTheDisplayAndRemovesTheFile() throws Exception {
        PTCGOCodeScannerActivity app = launch();
        scan(app, "AB-CD");
        app.deleteButton.performClick();
        assertEquals("", app.myText.getText().toString());
        assertFalse(app.scanFile.exists());
    }

    @Test
    public void emailSendsTheSavedCodesThenAppendsTheMarker() throws Exception {
        PTCGOCodeScannerActivity app = launch();
        scan(app, "AB-CD");
        app.emailButton.performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("PTCGO Codes", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("AB-CD\n", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The emailed text holds only the codes, while the file afterwards also holds the marker
        // and a blank line, so emailing appends rather than clears.
        assertSaved(app, "AB-CD\nAbove Scans emailed. Below are new scans.\n\n");
    }

    @Test
    public void verifyOpensTheCodeWithoutDashes() throws Exception {
        PTCGOCodeScannerActivity app = launch();
        app.submitScan("AB-CD");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The dash is stripped before the code goes on the URL: "AB-CD" opens verifyURL + "ABCD".
        assertEquals(app.verifyURL + "ABCD", view.getDataString());
    }
}
