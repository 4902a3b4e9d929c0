/*
 * Registers the dashboard's built-in actions and the placeholder conditional processor with the
 * injection binder. It also binds the shared started-signal instance. load then requests both
 * servers from the builder, which constructs them, binds ports 29999 and 29919, and starts their
 * accept threads.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.dashboardserver.DashBoardAction;
import com.ur.dashboardserver.processors.ConditionalInputProcessor;
import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;

public class ServiceBinderImpl implements ServicesBinder {

    private final NotifyOnPolyScopeStarted notifyOnPolyScopeStarted;

    public ServiceBinderImpl(NotifyOnPolyScopeStarted notifyOnPolyScopeStarted) {
        this.notifyOnPolyScopeStarted = notifyOnPolyScopeStarted;
    }

    public void bind(Binder binder) {
        binder.bindToExtensionPoint(DashBoardAction.class, EchoAction.class);
        binder.bindToExtensionPoint(DashBoardAction.class, DisconnectClientAction.class);
        binder.bindToExtensionPoint(ConditionalInputProcessor.class, PlaceholderInputProcessor.class);
        // Binds the very object Activator created, so the servers wait on the same signal
        // Activator fires.
        binder.bindInstance(NotifyOnPolyScopeStarted.class, notifyOnPolyScopeStarted);
    }

    public void load(Builder builder) {
        // Obtained only for the side effect of construction, which opens the port.
        builder.get(DashBoardServer.class);
        builder.get(ReadOnlyDashBoardServer.class);
    }
}
