/*
 * Names three modes, encrypt, decrypt and none; each carries a string value equal to its constant
 * name in the public field value.
 */
package com.garralin.ns.onemap.encrypttool.entity;

/**
 * @ClassName EncryptType.java
 * @Description 加密类型
 */
public enum EncryptType {

    /**
     * 加密
     */
    Encrypt("Encrypt"),

    /**
     * 解密
     */
    Decrypt("Decrypt"),

    None("None");


    public final String value;

    private EncryptType(String value) {
        this.value = value;
    }
}
