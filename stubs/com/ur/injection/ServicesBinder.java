// Stand-in for the host program's injection API: a bundle's services, bound and then loaded by the host.
package com.ur.injection;

public interface ServicesBinder {

    void bind(Binder binder);

    void load(Builder builder);
}
