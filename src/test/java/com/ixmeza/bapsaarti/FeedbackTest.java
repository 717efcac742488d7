/*
 * Robolectric tests of MainActivity's feedback dialog against local HTTP servers. setUp starts
 * StandInServer with a token, puts the server's URL and that token, Base64-encoded, into the
 * keys.a and keys.b system properties, builds the activity and opens the form. Each test fills the
 * three fields, clicks submit, and checks what the server recorded and which dialog or toast
 * appeared.
 */
package com.ixmeza.bapsaarti;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private StandInServer server;
    private MainActivity activity;
    private Dialog form;

    @Before
    public void setUp() throws Exception {
        // The tests show the server records a form in inquiries when keys.b carries this same
        // token, and records none when it differs.
        server = new StandInServer(new File("."), "token-1");
        System.setProperty("keys.a", base64("http://127.0.0.1:" + server.port() + "/api/"));
        System.setProperty("keys.b", base64("token-1"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.openFeedback();
        // Right after openFeedback, the latest dialog is the form.
        form = ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    private void submit(String name, String contact, String feedback) {
        ((EditText) form.findViewById(R.id.etName)).setText(name);
        ((EditText) form.findViewById(R.id.etEmail)).setText(contact);
        ((EditText) form.findViewById(R.id.etFeedback)).setText(feedback);
        form.findViewById(R.id.btnSubmitFeedback).performClick();
    }

    @Test
    public void postsTheFormAndShowsTheSuccessDialog() throws Exception {
        submit("Asha", "asha@example.org", "Thank you");
        // Waits for the form to close before reading the recorded inquiry.
        Idle.until(() -> !form.isShowing());
        JSONObject inquiry = server.inquiries.get(0);
        assertEquals("Asha", inquiry.getString("name"));
        assertEquals("asha@example.org", inquiry.getString("email"));
        // The feedback text is expected under the "time" key, and appid must match the app's
        // string resource.
        assertEquals("Thank you", inquiry.getString("time"));
        assertEquals(activity.getString(R.string.appid), inquiry.getString("appid"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Feedback posted successfully.\nWe will revert you back soon.", message.getText().toString());
    }

    @Test
    public void anotherFlagShowsTheConnectionErrorAndKeepsTheForm() throws Exception {
        // Set after setUp, just before submit; the server then records nothing and the form stays
        // open.
        System.setProperty("keys.b", base64("wrong"));
        submit("Asha", "asha@example.org", "Thank you");
        Idle.until(() -> activity.getString(R.string.connectionerror).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isShowing());
        assertTrue(server.inquiries.isEmpty());
    }

    @Test
    public void anErrorAnswerIsSentOnceAndReported() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Port 0 lets the system choose a free port; every request is counted and answered 401
        // with no body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            tries.incrementAndGet();
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        refusing.start();
        try {
            // Points the activity at this server instead of StandInServer.
            System.setProperty("keys.a", base64("http://127.0.0.1:" + refusing.getAddress().getPort() + "/api/"));
            submit("Asha", "asha@example.org", "Thank you");
            Idle.until(() -> activity.getString(R.string.connectionerror).equals(ShadowToast.getTextOfLatestToast()));
            // Exactly one request: an error answer is reported without a retry.
            assertEquals(1, tries.get());
            assertTrue(form.isShowing());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            refusing.stop(0);
        }
    }

    @Test
    public void emptyFieldsAreReportedInOrderAndNothingIsSent() throws Exception {
        // Fields are checked in the order name, contact, feedback, and each submit reports only
        // the first empty one.
        submit("", "", "");
        assertEquals("Please enter Name.", ShadowToast.getTextOfLatestToast());
        submit("Asha", "", "");
        assertEquals("Please enter Email or Mobile.", ShadowToast.getTextOfLatestToast());
        submit("Asha", "asha@example.org", "");
        assertEquals("Please enter Feedback/Complaint.", ShadowToast.getTextOfLatestToast());
        // A request sent anyway would be answered with another flag and its toast.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals("Please enter Feedback/Complaint.", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
    }
}
