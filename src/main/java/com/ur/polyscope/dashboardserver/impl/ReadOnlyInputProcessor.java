/*
 * Processes lines for the read-only server. The first active conditional processor, if any,
 * handles the whole line. Otherwise the line goes to an action chosen by ActionLocator. At
 * construction, each action not annotated as read-only is replaced by a wrapper that matches the
 * same commands but answers with a refusal. The wrapping is skipped when the development-mode
 * system property is true.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.dashboardserver.InputProcessor;
import com.ur.dashboardserver.ReadOnlyDashboardAction;
import com.ur.dashboardserver.processors.ConditionalInputProcessor;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

class ReadOnlyInputProcessor implements InputProcessor {

    private final ActionLocator actions;
    private final Set<ConditionalInputProcessor> inputProcessors;

    @Inject
    public ReadOnlyInputProcessor(Set<DashBoardAction> actions, Set<ConditionalInputProcessor> inputProcessors) {
        // The wrapping is decided once here, so changing the development-mode property later has
        // no effect on this instance.
        this.actions = new ActionLocator(enforceReadOnlyActions(actions));
        this.inputProcessors = inputProcessors;
    }

    @Override
    public String process(String inputLine) {
        // Any active conditional processor takes precedence over all actions.
        for (ConditionalInputProcessor each : inputProcessors) {
            if (each.isActive()) {
                return each.process(inputLine);
            }
        }
        return actions.locateAction(inputLine).execute(inputLine);
    }

    private static Set<DashBoardAction> enforceReadOnlyActions(Set<DashBoardAction> actions) {
        Set<DashBoardAction> readOnlyActions = new HashSet<>();
        for (DashBoardAction each : actions) {
            readOnlyActions.add(createWriteProtectedAction(each));
        }
        return readOnlyActions;
    }

    private static DashBoardAction createWriteProtectedAction(DashBoardAction action) {
        if (shouldWriteProtectAction(action)) {
            return new WriteProtectedAction(action);
        }
        return action;
    }

    private static boolean shouldWriteProtectAction(DashBoardAction action) {
        // An action is wrapped only when development mode is off and the action lacks the
        // annotation. Either condition alone leaves it unwrapped.
        return !(ignoreIfDeveloperMode() || isReadOnlyAnnotated(action));
    }

    private static boolean isReadOnlyAnnotated(DashBoardAction action) {
        return action.getClass().isAnnotationPresent(ReadOnlyDashboardAction.class);
    }

    private static boolean ignoreIfDeveloperMode() {
        // An absent property gives false, because parseBoolean treats null, and anything but
        // "true" in any case, as false.
        return Boolean.parseBoolean(System.getProperties().getProperty("RunningInDevelopmentMode"));
    }

    /**
     * Keeps the wrapped action's matching, so ActionLocator still selects it for its command. The
     * refusal text is returned and the real action never runs.
     */
    private static class WriteProtectedAction implements DashBoardAction {
        private final DashBoardAction action;

        WriteProtectedAction(DashBoardAction action) {
            this.action = action;
        }

        @Override
        public boolean canHandleMessage(String input) {
            return action.canHandleMessage(input);
        }

        @Override
        public String execute(String input) {
            return "Command is not allowed due to safety reasons, " +
                    "please switch robot to Remote Control mode and reconnect to port 29999";
        }
    }
}
