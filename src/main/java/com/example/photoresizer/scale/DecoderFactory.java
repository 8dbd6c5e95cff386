/*
 * Generic factory that builds an instance of T and lets reflection-style construction exceptions
 * propagate.
 */
package com.example.photoresizer.scale;

import java.lang.reflect.InvocationTargetException;

public interface DecoderFactory<T> {
    T make() throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException;
}
