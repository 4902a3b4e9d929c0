// Stand-in for the host program's logger: hands on to java.util.logging.
package com.ur.polyscope.java.logger;

import java.util.logging.Level;

public class Logger {

    private final java.util.logging.Logger logger;

    Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public void traceRoute(String message) {
        logger.finer(message);
    }

    public void trace(String message) {
        logger.finest(message);
    }

    public void error(String message, Throwable cause) {
        logger.log(Level.SEVERE, message, cause);
    }
}
