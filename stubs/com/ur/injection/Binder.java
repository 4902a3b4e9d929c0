// Stand-in for the host program's injection API: what a bundle binds.
package com.ur.injection;

public interface Binder {

    <T> void bindToExtensionPoint(Class<T> extensionPoint, Class<? extends T> implementation);

    <T> void bindInstance(Class<T> type, T instance);
}
