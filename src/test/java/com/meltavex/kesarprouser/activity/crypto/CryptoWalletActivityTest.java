/*
 * Tests CryptoWalletActivity against canned backend answers from the inherited server field and,
 * in two tests, a local WebSocket payment socket. Each test first queues its answers and, where
 * needed, starts the socket and sets the payment.socket system property; only then does open()
 * build the activity, so onCreate already sees them. The socket sends one payment message on
 * connect, and the tests check the verify request, toast and screen change that follow.
 * stopSocket() undoes the property and server after each test.
 */
package com.meltavex.kesarprouser.activity.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.meltavex.kesarprouser.AppTest;
import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.activity.HomeActivity;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CryptoWalletActivityTest extends AppTest {

    /**
     * Stays null in tests that never call startPaymentSocket(), which is why stopSocket() checks
     * it.
     */
    private WebSocketServer socketServer;
    /**
     * Volatile because onOpen() writes it on the WebSocket server's thread while the test reads it
     * on its own.
     */
    private volatile String socketPath;
    /**
     * Counted down on the first close; tests await it to show the activity closed its connection.
     */
    private final CountDownLatch socketClosed = new CountDownLatch(1);

    @After
    public void stopSocket() throws Exception {
        // Cleared so a later test does not inherit a socket URL; the countdown test sets it
        // without starting a server.
        System.clearProperty("payment.socket");
        if (socketServer != null) socketServer.stop();
    }

    /**
     * The answer is queued before setup(), because onCreate sends the address request at once;
     * waitForReply then holds until that path has replied once.
     */
    private CryptoWalletActivity open(String answer) {
        server.answers.put("/appuser/getParamsDataBlockonomics/", answer);
        CryptoWalletActivity activity = Robolectric.buildActivity(CryptoWalletActivity.class).setup().get();
        waitForReply("/appuser/getParamsDataBlockonomics/", 1);
        return activity;
    }

    /** A payment socket on 127.0.0.1 that sends a message to each client that connects and notes a close. */
    private void startPaymentSocket() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back with getPort() once started.
        socketServer = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                socketPath = handshake.getResourceDescriptor();
                // Sent at once on connect, so the payment arrives without any test step.
                conn.send("{\"status\":2,\"value\":10000}");
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                socketClosed.countDown();
            }

            public void onMessage(WebSocket conn, String message) {
            }

            public void onError(WebSocket conn, Exception ex) {
            }

            public void onStart() {
                started.countDown();
            }
        };
        socketServer.start();
        // start() runs the server on its own thread; waiting for onStart means the port is bound
        // before getPort() goes into the URL.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // The URL ends in /payment/; the first test expects /payment/bc1qtestaddress, so the
        // activity appends the address.
        System.setProperty("payment.socket", "ws://127.0.0.1:" + socketServer.getPort() + "/payment/");
    }

    @Test
    public void showsTheAddressAndVerifiesThePaymentWhenTheSocketSpeaks() throws Exception {
        startPaymentSocket();
        // Queued before open() because the socket message, and with it the verify request, can
        // follow the connect at once.
        server.answers.put("/appuser/verifyPaymentFromBlockonomics/", "{\"result\":\"1\"}");
        CryptoWalletActivity activity = open("{\"result\":\"1\",\"btcAddress\":\"bc1qtestaddress\"}");
        assertTrue(visible(activity, R.id.llCryptoDetail));
        assertEquals("bc1qtestaddress", text(activity, R.id.txtBtcAddress));
        assertEquals(400, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgQr)).getDrawable()).getBitmap().getWidth());

        // The verify request is sent asynchronously after the socket message, so it needs its own
        // wait.
        waitForReply("/appuser/verifyPaymentFromBlockonomics/", 1);
        assertEquals("/payment/bc1qtestaddress", socketPath);
        assertEquals("bc1qtestaddress", server.last("/appuser/verifyPaymentFromBlockonomics/").get("btcAddress"));
        assertEquals("Successfully Topup Wallet", ShadowToast.getTextOfLatestToast());
        assertStarted(activity, HomeActivity.class);
        assertTrue(socketClosed.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void anUnconfirmedPaymentLeavesTheScreenAndClosesTheSocket() throws Exception {
        startPaymentSocket();
        // A result of "0" from verify must give the error toast, finish the activity and still
        // close the socket.
        server.answers.put("/appuser/verifyPaymentFromBlockonomics/", "{\"result\":\"0\"}");
        CryptoWalletActivity activity = open("{\"result\":\"1\",\"btcAddress\":\"bc1qtestaddress\"}");
        waitForReply("/appuser/verifyPaymentFromBlockonomics/", 1);
        assertEquals("Some issue found. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(socketClosed.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void anotherResultShowsNoAddress() {
        // No socket or property is set here; any result but "1" keeps the detail layout hidden.
        CryptoWalletActivity activity = open("{\"result\":\"0\"}");
        assertSnackbar(activity, "Something went wrong.");
        assertFalse(visible(activity, R.id.llCryptoDetail));
    }

    @Test
    public void theAddressCanBeCopiedAndTheCountdownEndsInATimeout() {
        // Points the socket at a loopback URL where this test starts no server, so no payment
        // arrives and only the countdown runs.
        System.setProperty("payment.socket", "ws://127.0.0.1:1/");
        CryptoWalletActivity activity = open("{\"result\":\"1\",\"btcAddress\":\"bc1qtestaddress\"}");
        click(activity, R.id.imgBtcAddressCopy);
        assertEquals("bc1qtestaddress", clipboard(activity));
        // The countdown starts at 10:00, so idling 5 seconds shows 9:55.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("9:55", text(activity, R.id.txtRemainTime));
        // Ten more minutes runs past the end of the countdown, which must give the Timeout toast
        // and open HomeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals("Timeout", ShadowToast.getTextOfLatestToast());
        assertStarted(activity, HomeActivity.class);
    }
}
