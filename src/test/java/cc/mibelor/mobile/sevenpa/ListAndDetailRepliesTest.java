/*
 * Replaces the API server with a raw socket on the proxy port, which answers every HTTP request
 * with the JSON the test last put in reply. The test then calls Invoker's list and detail requests
 * and checks which replies they accept. A list row or a detail object without ObjectStatus makes
 * the result fail. A page without hot items still succeeds, and so does a detail without Contra or
 * with a null LastBid, with those fields left null. The page and detail helpers run the looper
 * until the callback has stored a result.
 */
package cc.mibelor.mobile.sevenpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.mibelor.mobile.sevenpa.api.Invoker;
import cc.mibelor.mobile.sevenpa.api.InvokerBase;
import cc.mibelor.mobile.sevenpa.model.PagerResult;
import cc.mibelor.mobile.sevenpa.model.Sobject;
import cc.mibelor.mobile.sevenpa.model.SobjectDetails;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;

/** The keys Invoker requires and those it may go without in the list and detail replies. */
public class ListAndDetailRepliesTest extends JobTest {
    /**
     * One valid list row that carries ObjectStatus; the failing case adds a second row that has
     * only ObjectID and TradeType.
     */
    private static final String ROW = "{\"ObjectID\":\"1\",\"ObjectName\":\"甲\",\"ObjectStatus\":2,\"TradeType\":0}";
    /**
     * The %s slot takes either the status key with its trailing comma or an empty string, and the
     * empty string gives a detail object with no ObjectStatus.
     */
    private static final String DETAIL = "{\"Success\":1,\"Data\":{\"Obj\":{\"ObjectID\":\"1\",%s\"TradeType\":0},"
            + "\"SupplierInfo\":{},\"Plan\":{},\"SupplierOrg\":{},\"ShowImgs\":[],\"CertImgs\":[],\"AttrList\":[],"
            + "\"TransList\":[],\"LastBid\":null}}";

    private ServerSocket replies;
    /**
     * Volatile because the socket thread reads it for each reply while the test thread swaps it
     * between calls.
     */
    private volatile String reply;

    @Test
    public void aRowOrDetailWithoutStatusFailsWhileHotItemsContraAndLastBidMayBeMissing() throws IOException {
        answerEveryRequestWithReply();

        reply = "{\"Success\":1,\"Data\":{\"ListObject\":[" + ROW + "]}}";
        InvokerBase.Result<PagerResult<Sobject>> page = page();
        assertTrue(page.succeeded());
        assertEquals("甲", page.getData().items.get(0).ObjectName);
        assertNull(page.getData().hotItems);
        reply = "{\"Success\":1,\"Data\":{\"ListObject\":[" + ROW + ",{\"ObjectID\":\"2\",\"TradeType\":0}]}}";
        // One incomplete row fails the whole page, even though the first row alone succeeded
        // above.
        assertFalse(page().succeeded());

        reply = String.format(DETAIL, "\"ObjectStatus\":2,");
        InvokerBase.Result<SobjectDetails> detail = detail();
        assertTrue(detail.succeeded());
        assertNull(detail.getData().contra);
        assertNull(detail.getData().LastBid);
        // An explicit null Contra after LastBid is accepted as well as an absent one.
        reply = String.format(DETAIL, "\"ObjectStatus\":2,").replace("\"LastBid\":null", "\"LastBid\":null,\"Contra\":null");
        assertTrue(detail().succeeded());
        reply = String.format(DETAIL, "");
        assertFalse(detail().succeeded());
    }

    private static InvokerBase.Result<PagerResult<Sobject>> page() {
        AtomicReference<InvokerBase.Result<PagerResult<Sobject>>> result = new AtomicReference<>();
        // The callback result::set stores the result; every request gets the current reply
        // whatever these arguments are.
        Invoker.getSobjectList(result::set, null, "0", "1", 10, 1, "5", "");
        waitUntil("page", () -> result.get() != null);
        return result.get();
    }

    private static InvokerBase.Result<SobjectDetails> detail() {
        AtomicReference<InvokerBase.Result<SobjectDetails>> result = new AtomicReference<>();
        Invoker.getSobjectDetails(result::set, null, "1", null);
        waitUntil("detail", () -> result.get() != null);
        return result.get();
    }

    /** In place of the stand-in, every request through the proxy port gets the JSON in reply. */
    private void answerEveryRequestWithReply() throws IOException {
        // The API server has to give up the proxy port before this socket can bind it.
        server.stop();
        InetSocketAddress proxy = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(System.getProperty("http.proxyPort")));
        // Binding is retried while the looper runs, since the port may stay held for a moment;
        // each failed try closes the socket that did not bind.
        waitUntil("proxy port free", () -> {
            try {
                replies = new ServerSocket();
                replies.setReuseAddress(true);
                replies.bind(proxy);
                return true;
            } catch (IOException stillBound) {
                closeReplies();
                return false;
            }
        });
        Thread t = new Thread(() -> {
            while (!replies.isClosed()) {
                try (Socket c = replies.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                    // Reads and drops header lines up to the blank line; any request body is left
                    // unread.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        // the request head
                    }
                    byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                    OutputStream out = c.getOutputStream();
                    // Content-Length is the UTF-8 byte count, not the character count, so a reply
                    // holding 甲 counts 3 bytes for it. Connection: close matches closing the
                    // socket after each reply.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(body);
                    out.flush();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Also called from the bind retry loop. Closing the socket makes accept throw, which ends the
     * reply thread's loop.
     */
    @After
    public void closeReplies() {
        if (replies != null) {
            try {
                replies.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
