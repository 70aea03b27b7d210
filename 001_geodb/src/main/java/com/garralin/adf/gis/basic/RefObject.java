/*
 * Mutable holder that a method can fill in to hand back an extra result; it starts null with the
 * no-argument constructor.
 */
package com.garralin.adf.gis.basic;

/**
 * 引用参数（输出参数）
 */
public class RefObject<T> {

    private T value;

    public RefObject() {
    }

    public RefObject(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
