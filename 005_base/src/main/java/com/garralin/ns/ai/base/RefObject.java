/*
 * Mutable holder for one value, letting a callee set a result the caller reads afterwards.
 */
package com.garralin.ns.ai.base;

/**
 * description: obj对象  <br>
 */
public class RefObject <T>{

    private T value;

    public T get() {
        return value;
    }

    public void set(T obj) {
        value = obj;
    }

    public RefObject() {
    }

    public RefObject(T value) {
        this.value = value;
    }

}
