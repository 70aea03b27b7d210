/*
 * Names the token kinds, each with a display name, an integer value and a short tag string such as
 * "TT-" for temp.
 */
package com.garralin.ns.proxy.constant.enums;

public enum TokenModel {
    temp("临时token", 0,"TT-"),
    User("用户token", 1,"TU-"),
    application("应用token", 2,"TA-"),
    dynamicToken("动态token",-1,"");

    public String name;
    public Integer value;
    public String tag;

    TokenModel(String name, Integer value,String tag) {
        this.value = value;
        this.name = name;
        this.tag = tag;
    }
}
