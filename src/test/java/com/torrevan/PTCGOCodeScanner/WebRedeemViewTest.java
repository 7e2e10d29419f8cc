/*
 * Tests for WebRedeemView, opened by the very intent the main screen's login or submit button
 * starts. The helpers read the last URL the shadow WebView recorded and call the client's
 * onPageFinished by hand in place of a real page load. In the submit test, each code reaches the
 * site as a cookie on loginURL while redeemURL is loaded. Each finished page then moves on to the
 * next code.
 */
package com.torrevan.PTCGOCodeScanner;

import static com.torrevan.PTCGOCodeScanner.StartApp.launch;
import static com.torrevan.PTCGOCodeScanner.StartApp.open;
import static com.torrevan.PTCGOCodeScanner.StartApp.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Robolectric's WebView loads nothing: the tests play the page's part with onPageFinished. */
@RunWith(RobolectricTestRunner.class)
public class WebRedeemViewTest {

    /** Opens WebRedeemView with the intent that the main screen's button starts. */
    private static WebRedeemView press(PTCGOCodeScannerActivity app, int button) throws Exception {
        app.findViewById(button).performClick();
        // The main activity only records the started intent, so open has to build the
        // WebRedeemView from it.
        return (WebRedeemView) open(shadowOf(app).getNextStartedActivity());
    }

    private static void finishPage(WebRedeemView page) {
        shadowOf(page.mWebView).getWebViewClient().onPageFinished(page.mWebView, "");
    }

    private static String lastUrl(WebRedeemView page) {
        return shadowOf(page.mWebView).getLastLoadedUrl();
    }

    @Test
    public void loginLoadsTheSiteAndReloadsItAfterTheFirstPageOnly() throws Exception {
        PTCGOCodeScannerActivity app = launch();
        WebRedeemView page = press(app, R.id.loginButton);
        assertEquals(app.loginURL, lastUrl(page));
        // Each round loads about:blank first, so a reload by the client shows up as a changed last
        // URL. The first finish reloads loginURL, and the second leaves about:blank, which proves
        // the reload happens once.
        for (String expected : new String[] {app.loginURL, "about:blank"}) {
            page.mWebView.loadUrl("about:blank");
            finishPage(page);
            assertEquals(expected, lastUrl(page));
        }
    }

    @Test
    public void submitRedeemsEachSavedCodeInTurn() throws Exception {
        PTCGOCodeScannerActivity app = launch();
        scan(app, "AB-CD", "GH-IJ");
        WebRedeemView page = press(app, R.id.submitButton);
        // Saved codes lose their dashes: "AB-CD" becomes the cookie "redemption_code=ABCD". After
        // the last code finishes, the view shows the count and closes.
        for (String code : new String[] {"ABCD", "GHIJ"}) {
            assertEquals(app.redeemURL, lastUrl(page));
            assertEquals("redemption_code=" + code,
                    CookieManager.getInstance().getCookie(app.loginURL));
            finishPage(page);
        }
        assertEquals("2 codes redeemed!", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutCodesOrWithAnotherUrlItFinishes() throws Exception {
        PTCGOCodeScannerActivity app = launch();
        assertTrue(press(app, R.id.submitButton).isFinishing());
        assertEquals("You haven't scanned any codes yet.", ShadowToast.getTextOfLatestToast());
        // The url extra is set by hand to redeemURL, which the view answers with "Error." and
        // finishing.
        Intent other = new Intent(app, WebRedeemView.class).putExtra("url", app.redeemURL);
        assertTrue(open(other).isFinishing());
        assertEquals("Error.", ShadowToast.getTextOfLatestToast());
    }
}
