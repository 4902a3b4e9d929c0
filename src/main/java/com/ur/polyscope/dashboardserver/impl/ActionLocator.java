/*
 * Picks the first action met while iterating the set whose canHandleMessage accepts the requested
 * text and wraps it so its run is logged. When no action accepts, it returns a fallback that
 * reports the text was not understood.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;

import java.util.Set;

class ActionLocator {
    private final Set<DashBoardAction> actions;

    ActionLocator(Set<DashBoardAction> actions) {
        this.actions = actions;
    }

    public DashBoardAction locateAction(String requestedAction) {
        for (DashBoardAction each : actions) {
            if (each.canHandleMessage(requestedAction)) {
                return new LogAndCaptureActionResults(each);
            }
        }
        // Reached only when no action in the set matched, including when the set is empty.
        return new CouldNotUnderstandAction();
    }

}
