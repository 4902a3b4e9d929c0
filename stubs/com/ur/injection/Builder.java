// Stand-in for the host program's injection API: what a bundle asks for once bound.
package com.ur.injection;

public interface Builder {

    <T> T get(Class<T> type);
}
