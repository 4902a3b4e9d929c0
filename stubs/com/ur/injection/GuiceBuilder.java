// Stand-in for the host program's injection: binds the bundles' services with Guice.
// An extension point is a multibinding, so every bound implementation is injected as one Set.
package com.ur.injection;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.multibindings.Multibinder;

public class GuiceBuilder implements Builder {

    private final Injector injector;

    public GuiceBuilder(ServicesBinder... servicesBinders) {
        injector = Guice.createInjector(guiceBinder -> {
            Binder binder = new Binder() {
                @Override
                public <T> void bindToExtensionPoint(Class<T> extensionPoint, Class<? extends T> implementation) {
                    Multibinder.newSetBinder(guiceBinder, extensionPoint).addBinding().to(implementation);
                }

                @Override
                public <T> void bindInstance(Class<T> type, T instance) {
                    guiceBinder.bind(type).toInstance(instance);
                }
            };
            for (ServicesBinder each : servicesBinders) {
                each.bind(binder);
            }
        });
    }

    @Override
    public <T> T get(Class<T> type) {
        return injector.getInstance(type);
    }
}
