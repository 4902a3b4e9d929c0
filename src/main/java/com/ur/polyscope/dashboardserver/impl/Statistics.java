/*
 * Per-connection counters of received, executed and rejected commands, with the connection's start
 * time. logStats formats them with the leftover queue depths into one multi-line message. It is
 * logged as a warning when anything was rejected or left unhandled, and as info otherwise.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.util.logging.Log;

public class Statistics {

    private final ConnectionTime connectionTime = new ConnectionTime();
    /**
     * Plain counters. DashboardClient calls each incrementer once per received, executed or
     * rejected command.
     */
    private long actionsReceived = 0;
    private long actionsExecuted = 0;
    private long actionsRejected = 0;

    public void actionsReceived() {
        actionsReceived++;
    }

    public void actionExecuted() {
        actionsExecuted++;
    }

    public void actionsRejected() {
        actionsRejected++;
    }

    public void logStats(long inputQueueDepth, long outputQueueDepth) {
        String stats = "Dashboard Client statistics"
                + "\nConnection time             : " + connectionTime.elapsedTime()
                + "\nActions received            : " + actionsReceived
                + "\nActions rejected            : " + actionsRejected
                + "\nActions executed            : " + actionsExecuted
                + "\nUnhandled actions in queued : " + inputQueueDepth
                + "\nUnhandled outputs in queued : " + outputQueueDepth + '\n';
        outputStatisticsResults(inputQueueDepth, outputQueueDepth, stats);
    }

    private void outputStatisticsResults(long inputQueueDepth, long outputQueueDepth, String stats) {
        // A warning is logged if even one command was rejected or left in either queue.
        if (actionsRejected > 0 || inputQueueDepth > 0 || outputQueueDepth > 0) {
            Log.warning(stats);
        } else {
            Log.info(stats);
        }
    }

    private static class ConnectionTime {

        /**
         * Captured when the Statistics object is created, so the connection time counts from then.
         */
        private final long startTime = System.currentTimeMillis();

        public String elapsedTime() {
            long elapsedTimeInMillis = System.currentTimeMillis() - startTime;
            return getFormattedConnectionTime(elapsedTimeInMillis);
        }

        /**
         * Integer division carries each unit into the next. For example, 90061000 ms gives 90061
         * s, 1501 min, 25 h and 1 day, and prints as "1 days 1 hours 1 minutes 1 seconds".
         */
        private String getFormattedConnectionTime(long timeInMilliSeconds) {
            long seconds = (timeInMilliSeconds / 1000);
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;
            return days + " days " + hours % 24 + " hours " + (minutes % 60) + " minutes " + (seconds % 60) + " seconds";
        }
    }
}
