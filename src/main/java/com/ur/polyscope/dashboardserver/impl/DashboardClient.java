/*
 * Serves one connected socket on its own thread. It reads lines and queues each as a task on a
 * single-thread input executor, whose queue holds at most CAPACITY tasks. Replies go to a second
 * single-thread executor that writes them to the socket in order. Writing the Disconnected marker,
 * reaching end of stream or an I/O error triggers shutdown. Shutdown runs once: it drains or
 * cancels both executors, reports leftovers, closes the socket and logs the statistics.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.InputProcessor;
import com.ur.util.logging.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class DashboardClient extends Thread {

    protected static final String DASHBOARD_CLIENT_THREAD = "DashboardClientThread_";
    public static final String DISCONNECTED = "Disconnected";
    /**
     * Bound of the input queue. A command arriving when 100000 are already waiting is handed to
     * the rejection handler instead.
     */
    protected static final int CAPACITY = 100000;
    private static final String WELCOME_GREETING = "Connected: Universal Robots Dashboard Server";

    private final Socket clientSocket;
    private final ExecutorService inputExecuterService;
    private final ExecutorService outputExecuterService;
    private final BufferedReader clientInput;
    private final PrintWriter clientOutput;
    private final InputProcessor processor;
    private final AtomicBoolean isShutdown = new AtomicBoolean();

    /**
     * Written by whichever thread writes output and read by the reader thread after readLine
     * fails, hence volatile.
     */
    private volatile boolean gracefulClosed;

    private final Statistics statistics;

    DashboardClient(Socket clientSocket, InputProcessor processor, Statistics statistics) throws IOException {
        // Thread name gets the creation time in milliseconds as a suffix.
        super(DASHBOARD_CLIENT_THREAD + System.currentTimeMillis());
        this.clientSocket = clientSocket;
        this.clientOutput = new PrintWriter(clientSocket.getOutputStream(), true);
        this.clientInput = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
        this.processor = processor;
        this.statistics = statistics;
        // One worker runs commands strictly in the order they were read. The bounded queue makes
        // overflow go to the rejection handler, which runs in the thread that called execute.
        this.inputExecuterService = new ThreadPoolExecutor(1,
                1,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(CAPACITY),
                Executors.defaultThreadFactory(),
                new DashboardActionTaskRejectedExecutionHandler(this));
        // The unbounded queue keeps replies in order. DiscardPolicy silently drops writes
        // submitted after shutdown instead of throwing.
        this.outputExecuterService = new ThreadPoolExecutor(1,
                1,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardPolicy());
        // The greeting is written before the reader thread starts, so it is the first line the
        // client sees.
        writeToOutputDirectly(WELCOME_GREETING);
    }

    public DashboardClient(Socket clientSocket, InputProcessor processor) throws IOException {
        this(clientSocket, processor, new Statistics());
    }

    @Override
    public void run() {
        try {
            String command;
            // readLine returns null when the client closes its end, which ends the loop normally.
            while ((command = clientInput.readLine()) != null) {
                statistics.actionsReceived();
                // If the queue is full, this call runs the rejection handler right here on the
                // reader thread.
                inputExecuterService.execute(new DashboardActionTask(command, processor, this));
            }
            Log.info("End of input stream reached, client disconnected");
        } catch (IOException e) {
            // After a Disconnected reply, the socket is closed under this blocked read, so the
            // exception is expected. The finally block still runs, but shutdown is then a no-op.
            if (gracefulClosed) {
                Log.info("Connection to dashboard client was closed graceful");
                return;
            }
            Log.info("Dashboard Client disconnected ungraceful. Cause : " + e.getMessage());
        } finally {
            shutdown();
        }
    }

    protected void rejectionToOutputQueue(String output) {
        writeToOutputQueue(output);
        statistics.actionsRejected();
    }

    protected void executionToOutputQueue(final String output) {
        writeToOutputQueue(output);
        statistics.actionExecuted();
    }

    /**
     * Writes leave through the output executor so replies keep their order and the reader thread
     * never blocks on the socket.
     */
    protected void writeToOutputQueue(final String output) {
        outputExecuterService.execute(new Runnable() {
            @Override
            public void run() {
                writeToOutputDirectly(output);
            }

            @Override
            public String toString() {
                // A queued write prints as its pending text.
                return output;
            }
        });
    }

    /**
     * Used both for the greeting and the shutdown report and by every queued write. It writes only
     * while the socket is open.
     */
    protected void writeToOutputDirectly(String output) {
        if (!clientSocket.isClosed()) {
            clientOutput.println(output);
        }
        // Each call overwrites gracefulClosed from the text written, so it is true only after the
        // latest write was the Disconnected marker.
        if (isDisconnected(output)) {
            shutdown();
        }
    }

    protected void shutdown() {
        // Shutdown can be reached from the reader thread and from the output thread. compareAndSet
        // lets only the first caller run the body.
        if (isShutdown.compareAndSet(false, true)) {
            // The input side gets 10 ms and the output side 500 ms, so replies already queued have
            // longer to reach the client.
            int inputQueueDepth = shutdownAndAwaitTermination(inputExecuterService, 10);
            int outputQueueDepth = shutdownAndAwaitTermination(outputExecuterService, 500);

            if (inputQueueDepth > 0 || outputQueueDepth > 0) {
                String log = "Dashboard Client disconnected before all actions was executed - "
                        + "Unhandled actions in queues: input(" + inputQueueDepth + ") output(" + outputQueueDepth + ")";
                // Written directly because the output executor is already shut down and would
                // discard a queued write.
                writeToOutputDirectly(log);
            }
            closeClientSocket();
            statistics.logStats(inputQueueDepth, outputQueueDepth);
        }
    }

    /**
     * Returns how many queued tasks were never started. It is 0 when the pool finishes within the
     * wait. If 3 tasks are still queued after the wait, shutdownNow returns those 3 and the result
     * is 3.
     */
    protected int shutdownAndAwaitTermination(ExecutorService pool, long milliSeconds) {
        int queueDepth = 0;
        pool.shutdown(); // Disable new tasks from being submitted
        try {
            // Wait a while for existing tasks to terminate
            if (!pool.awaitTermination(milliSeconds, TimeUnit.MILLISECONDS)) {

                // Cancel currently executing tasks
                queueDepth = pool.shutdownNow().size();
            }
        } catch (InterruptedException ie) {
            // Cancel if current thread also interrupted
            queueDepth = pool.shutdownNow().size();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
        return queueDepth;
    }

    private void closeClientSocket() {
        try {
            if (!clientSocket.isClosed()) {
                clientSocket.close();
            }
        } catch (IOException e) {
            Log.warning("Unable to close DashboardClient connection", e);
        }
    }

    /**
     * Sets gracefulClosed as a side effect as well as returning it.
     */
    private boolean isDisconnected(String output) {
        gracefulClosed = DISCONNECTED.equals(output);
        return gracefulClosed;
    }
}
