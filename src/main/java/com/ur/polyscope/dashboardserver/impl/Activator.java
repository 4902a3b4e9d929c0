/*
 * Starts the dashboard bundle under OSGi. start creates one NotifyOnPolyScopeStarted and hands it
 * to the services binder, which binds it for injection, and registers this object as an
 * initialization observer. When PolyScope finishes initializing, onInitFinished signals that same
 * object, which the servers' accept threads wait on before taking connections.
 */
package com.ur.polyscope.dashboardserver.impl;

import com.ur.injection.ServicesBinder;
import com.ur.polyscope.platform.api.PolyScopeInitializationObserverService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator, PolyScopeInitializationObserverService {

    private NotifyOnPolyScopeStarted notifyOnPolyScopeStarted;

    public void start(final BundleContext bundleContext) {
        // Created before either registration so the binder and onInitFinished share this one
        // instance.
        notifyOnPolyScopeStarted = new NotifyOnPolyScopeStarted();
        bundleContext.registerService(ServicesBinder.class.getName(), new ServiceBinderImpl(notifyOnPolyScopeStarted), null);
        bundleContext.registerService(PolyScopeInitializationObserverService.class, this, null);
    }

    @Override
    public void stop(BundleContext context) {
        // Nothing to do
    }

    @Override
    public void onInitBegin() {
        // Nothing to do
    }

    @Override
    public void onInitFinished() {
        // Relies on start having run first, since the field is only assigned there.
        notifyOnPolyScopeStarted.polyScopeStarted();
    }

    @Override
    public void onInitCrashed(Exception e) {
        // Nothing to do
    }
}
