/*
 * Processes lines for the standard server, port 29999. The first active conditional processor
 * handles the line if there is one. Otherwise the line goes to the action ActionLocator selects,
 * and actions are used as bound, with no write protection.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.dashboardserver.InputProcessor;
import com.ur.dashboardserver.processors.ConditionalInputProcessor;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class StandardInputProcessor implements InputProcessor {

    private final ActionLocator actions;
    private final Set<ConditionalInputProcessor> inputProcessors;

    @Inject
    public StandardInputProcessor(Set<DashBoardAction> actions, Set<ConditionalInputProcessor> inputProcessors) {
        this.actions = new ActionLocator(actions);
        this.inputProcessors = inputProcessors;
    }

    @Override
    public synchronized String process(String inputLine) {
        for (ConditionalInputProcessor each : inputProcessors) {
            if (each.isActive()) {
                return each.process(inputLine);
            }
        }
        return actions.locateAction(inputLine).execute(inputLine);
    }

}
