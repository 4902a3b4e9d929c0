/*
 * Runs the dashboard servers over real localhost sockets. Each test builds a server through Guice
 * from ServiceBinderImpl plus any extra binders, then connects a line-based Client that reads the
 * greeting. It then checks the replies one line at a time. Records from the root logger go into a
 * list, so tests can poll for messages written on server threads. After each test, every recorded
 * server is stopped and the static CallerProcessor switch is reset, so no test leaks ports or an
 * active processor into the next.
 */
package com.ur.polyscope.dashboardserver.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.dashboardserver.processors.ConditionalInputProcessor;
import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.injection.GuiceBuilder;
import com.ur.injection.ServicesBinder;
import com.ur.polyscope.platform.api.PolyScopeInitializationObserverService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;

public class DashBoardServerTest {

    /**
     * The reply the read-only port gives for an action it does not allow.
     */
    private static final String REFUSAL = "Command is not allowed due to safety reasons, "
            + "please switch robot to Remote Control mode and reconnect to port 29999";
    /**
     * Set to true once in the static block, so every server built through the helpers sees init as
     * finished and greets at once.
     */
    private static final NotifyOnPolyScopeStarted STARTED = new NotifyOnPolyScopeStarted();

    static {
        STARTED.polyScopeStarted();
    }

    /**
     * Server threads add to this list while the test thread streams over it, hence the
     * copy-on-write list. Each entry is "LEVEL message", with " thrown" appended when an exception
     * is attached.
     */
    private final List<String> logged = new CopyOnWriteArrayList<>();
    /**
     * Every server here is stopped in stopServers. A test that stops its own server removes it
     * first.
     */
    private final List<DashBoardServer> servers = new ArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            logged.add(record.getLevel() + " " + record.getMessage() + (record.getThrown() == null ? "" : " thrown"));
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @Before
    public void captureLog() {
        // The root logger receives records that propagate up from every named logger, including
        // the stub Log and Logger, which forward to java.util.logging.
        Logger.getLogger("").addHandler(handler);
    }

    @After
    public void stopServers() throws IOException {
        Logger.getLogger("").removeHandler(handler);
        // The flag is static and outlives the test, so later tests would otherwise get "processed
        // ..." replies.
        CallerProcessor.active = false;
        for (DashBoardServer each : servers) {
            each.stop();
        }
    }

    @Test
    public void startLoadsBothServersWhichGreetOnlyOnceInitFinished() throws Exception {
        List<Object> registered = new ArrayList<>();
        // The proxy records the second argument of every call and returns null. The test then
        // treats the first recorded object as the ServicesBinder and the second as the init
        // observer.
        BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BundleContext.class}, (proxy, method, args) -> {
                    registered.add(args[1]);
                    return null;
                });
        new Activator().start(context);
        ServicesBinder servicesBinder = (ServicesBinder) registered.get(0);
        Builder builder = new GuiceBuilder(servicesBinder);
        // Loads the bundle the way HostProgram does: the binder's services are built by a
        // GuiceBuilder over that same binder.
        servicesBinder.load(builder);
        servers.add(builder.get(DashBoardServer.class));
        servers.add(builder.get(ReadOnlyDashBoardServer.class));

        // Uses the fixed production ports, so both must be free on the machine.
        try (Client readWrite = new Client(DashBoardServer.RW_SOCKET_PORT);
                Client readOnly = new Client(ReadOnlyDashBoardServer.RO_SOCKET_PORT)) {
            readWrite.socket.setSoTimeout(300);
            // A timeout here shows that no greeting is sent before init finishes.
            assertThrows(SocketTimeoutException.class, readWrite::read);
            ((PolyScopeInitializationObserverService) registered.get(1)).onInitFinished();
            readWrite.socket.setSoTimeout(10000);
            assertTrue(readWrite.read().startsWith("Connected: "));
            assertEquals("hi", readWrite.send("echo hi"));
            // Drops the greeting, or send would return it instead of the reply.
            readOnly.read();
            assertEquals(REFUSAL, readOnly.send("echo hi"));
        }
    }

    @Test
    public void clientIsGreetedFirst() throws IOException {
        // The helpers pass port 0, so the test asks the server which port it actually got.
        try (Client client = new Client(readWrite().getTestSocketPort())) {
            assertTrue(client.read().startsWith("Connected: "));
        }
    }

    @Test
    public void echoAnswersItsTextInAnyCase() throws IOException {
        try (Client client = connect(readWrite())) {
            assertEquals("hi there", client.send("echo hi there"));
            assertEquals("x", client.send("ECHO x"));
        }
    }

    @Test
    public void quitInAnyCaseDisconnectsAndLogsStatistics() throws Exception {
        try (Client client = connect(readWrite())) {
            assertEquals("Disconnected", client.send("Quit"));
            // Null means end of stream: the server closed the connection after "Disconnected".
            assertNull(client.read());
        }
        // The statistics come from a server thread, so the test polls for them. The count of 1
        // shows that the quit line itself counts as a received action.
        awaitLog("Actions received\\s+: 1");
    }

    @Test
    public void unknownLineIsNotUnderstood() throws IOException {
        try (Client client = connect(readWrite())) {
            assertEquals("could not understand: 'foo bar'", client.send("foo bar"));
        }
    }

    @Test
    public void readOnlyPortRefusesAllButReadOnlyActionsUnlessInDevelopmentMode() throws IOException {
        try (Client client = connect(readOnly())) {
            assertEquals(REFUSAL, client.send("echo hi"));
            // Unknown lines still get the normal answer on the read-only port, and quit is still
            // allowed there.
            assertEquals("could not understand: 'foo'", client.send("foo"));
            assertEquals("Disconnected", client.send("quit"));
        }
        // The property is JVM-wide, so it is cleared in finally. The processor is called directly,
        // without a socket.
        System.setProperty("RunningInDevelopmentMode", "true");
        try {
            assertEquals("hi", program().get(ReadOnlyInputProcessor.class).process("echo hi"));
        } finally {
            System.clearProperty("RunningInDevelopmentMode");
        }
    }

    @Test
    public void callersActionsAndActiveInputProcessorServeBothPorts() throws IOException {
        try (Client readWrite = connect(readWrite(new Caller()));
                Client readOnly = connect(readOnly(new Caller()))) {
            // Each server gets its own injector with Caller bound. The read-only side refuses
            // "hello" because CallerAction carries no ReadOnlyDashboardAction mark.
            assertEquals("caller hello", readWrite.send("hello"));
            assertEquals(REFUSAL, readOnly.send("hello"));
            // Once active, CallerProcessor answers every line on both ports, even echo and quit.
            CallerProcessor.active = true;
            assertEquals("processed echo hi", readWrite.send("echo hi"));
            assertEquals("processed quit", readOnly.send("quit"));
        }
    }

    @Test
    public void throwingActionAnswersFailureAndLogsError() throws Exception {
        try (Client client = connect(readWrite(new Caller()))) {
            // The reply quotes the input line, not the exception message. The exception itself is
            // attached to the SEVERE record.
            assertEquals("Failed to perform execution: fail", client.send("fail"));
        }
        awaitLog("SEVERE Failed to perform execution: fail thrown");
    }

    @Test
    public void fullInputQueueRejectsFurtherLinesAndWarnsOnce() throws Exception {
        try (Client client = connect(readWrite(new Caller()))) {
            // "block" makes CallerAction sleep for 60 seconds, so the next CAPACITY lines fill the
            // client's queue and any later line is rejected.
            client.out.println("block");
            for (int i = 0; i < DashboardClient.CAPACITY; i++) {
                client.out.println("queued");
            }
            // The expected text fixes CAPACITY at 100000.
            assertEquals("Dashboard command 'one' was rejected. Maximum queue size of 100000 exceeded", client.send("one"));
            assertEquals("Dashboard command 'two' was rejected. Maximum queue size of 100000 exceeded", client.send("two"));
        }
        awaitLog("WARNING Dashboard Client statistics.*Actions rejected\\s+: 2");
        // Two lines were rejected, but the queue-full warning is written only once.
        assertEquals(1, logged.stream().filter(each -> each.contains("input queue is full")).count());
    }

    @Test
    public void droppedClientIsLoggedWithItsOwnConnectionTime() throws Exception {
        DashBoardServer server = readWrite();
        connect(server).close();
        awaitLog("Dashboard Client statistics");
        // The wait lasts over a second. A second client still reporting 0 seconds shows its time
        // is measured from its own connect.
        Thread.sleep(1100);
        // Clearing the list makes the next awaitLog calls match only the second client's records.
        logged.clear();
        connect(server).close();
        awaitLog("client disconnected");
        awaitLog("Connection time\\s+: 0 days 0 hours 0 minutes 0 seconds");
    }

    @Test
    public void portInUseIsLoggedAndOtherServerStillWorks() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            // Port 0 asks for any free port. The constructor is expected to log SEVERE rather than
            // throw, since the test continues past it.
            new DashBoardServer(taken.getLocalPort(), STARTED, program().get(StandardInputProcessor.class));
            awaitLog("SEVERE Address already in use " + taken.getLocalPort());
            try (Client client = connect(readOnly())) {
                assertEquals("Disconnected", client.send("quit"));
            }
        }
    }

    @Test
    public void stopClosesListeningSocket() throws IOException {
        DashBoardServer server = readWrite();
        // Removed so that stopServers does not stop it a second time.
        servers.remove(server);
        server.stop();
        // Binding the same port succeeds only if stop closed the listening socket.
        new ServerSocket(server.getTestSocketPort()).close();
    }

    private void awaitLog(String regex) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        // Polls 200 times at 50 ms, about 10 seconds in total. DOTALL lets ".*" span multi-line
        // statistics messages, and find matches anywhere in an entry.
        for (int i = 0; i < 200; i++) {
            if (logged.stream().anyMatch(each -> pattern.matcher(each).find())) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not logged: " + regex + " in " + logged);
    }

    private static Builder program(ServicesBinder... callers) {
        List<ServicesBinder> binders = new ArrayList<>(List.of(callers));
        // Extra binders come first, then the bundle's own. Each call creates a fresh injector.
        binders.add(new ServiceBinderImpl(STARTED));
        return new GuiceBuilder(binders.toArray(new ServicesBinder[0]));
    }

    private DashBoardServer readWrite(ServicesBinder... callers) {
        return serve(new DashBoardServer(0, STARTED, program(callers).get(StandardInputProcessor.class)));
    }

    private DashBoardServer readOnly(ServicesBinder... callers) {
        return serve(new ReadOnlyDashBoardServer(0, STARTED, program(callers).get(ReadOnlyInputProcessor.class)));
    }

    private DashBoardServer serve(DashBoardServer server) {
        servers.add(server);
        return server;
    }

    private static Client connect(DashBoardServer server) throws IOException {
        Client client = new Client(server.getTestSocketPort());
        // Drops the greeting so that send receives the reply to its own line.
        client.read();
        return client;
    }

    private static final class Client implements AutoCloseable {
        private final Socket socket;
        private final BufferedReader in;
        private final PrintWriter out;

        Client(int port) throws IOException {
            socket = new Socket("localhost", port);
            // A missing reply fails the test after 10 seconds instead of hanging it.
            socket.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Autoflush makes each println reach the server at once.
            out = new PrintWriter(socket.getOutputStream(), true);
        }

        String read() throws IOException {
            return in.readLine();
        }

        String send(String line) throws IOException {
            out.println(line);
            return read();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    /** Another bundle that contributes to the extension points. */
    private static final class Caller implements ServicesBinder {
        @Override
        public void bind(Binder binder) {
            // This adds CallerAction to the extension point's set alongside the bundle's own
            // actions.
            binder.bindToExtensionPoint(DashBoardAction.class, CallerAction.class);
            binder.bindToExtensionPoint(ConditionalInputProcessor.class, CallerProcessor.class);
        }

        @Override
        public void load(Builder builder) {
        }
    }

    /**
     * Takes exactly three lines. "block" holds the client's worker for 60 seconds, "fail" throws,
     * and every other line it takes is answered with "caller " plus the line.
     */
    public static class CallerAction implements DashBoardAction {
        @Override
        public boolean canHandleMessage(String input) {
            return List.of("hello", "fail", "block").contains(input);
        }

        @Override
        public String execute(String input) {
            if (input.equals("block")) {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and then falls through to reply "caller block".
                    Thread.currentThread().interrupt();
                }
            }
            if (input.equals("fail")) {
                throw new IllegalStateException("failed on purpose");
            }
            return "caller " + input;
        }
    }

    public static class CallerProcessor implements ConditionalInputProcessor {
        /**
         * Static because Guice creates the instance. Volatile because the test thread writes it
         * while server threads read it.
         */
        static volatile boolean active;

        @Override
        public boolean isActive() {
            return active;
        }

        @Override
        public String process(String input) {
            return "processed " + input;
        }
    }
}
