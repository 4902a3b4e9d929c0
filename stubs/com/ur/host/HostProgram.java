// Stand-in for the host program that loads this bundle: starts an OSGi framework (Apache Felix) that exports
// the host's packages, installs and starts the bundle jar, loads its services and reports its own init finished.
package com.ur.host;

import com.ur.injection.GuiceBuilder;
import com.ur.injection.ServicesBinder;
import com.ur.polyscope.platform.api.PolyScopeInitializationObserverService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public final class HostProgram {

    private static final String HOST_PACKAGES = "com.ur.injection,com.ur.util,com.ur.util.logging,"
            + "com.ur.polyscope.java.logger,com.ur.polyscope.platform.api,javax.inject";

    private HostProgram() {
    }

    /** Takes the path of the bundle jar; runs until stopped. */
    public static void main(String[] args) throws Exception {
        File bundleJar = new File(args[0]);
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, HOST_PACKAGES);
        config.put(Constants.FRAMEWORK_STORAGE, new File(bundleJar.getParentFile(), "felix-cache").getPath());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Felix framework = new Felix(config);
        framework.start();
        BundleContext context = framework.getBundleContext();
        context.installBundle(bundleJar.toURI().toString()).start();

        ServicesBinder servicesBinder = service(context, ServicesBinder.class);
        servicesBinder.load(new GuiceBuilder(servicesBinder));
        PolyScopeInitializationObserverService observer = service(context, PolyScopeInitializationObserverService.class);
        observer.onInitBegin();
        observer.onInitFinished();
        framework.waitForStop(0);
    }

    private static <T> T service(BundleContext context, Class<T> type) {
        return context.getService(context.getServiceReference(type));
    }
}
