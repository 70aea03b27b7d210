/*
 * Token kinds, each with a label, a numeric code and a prefix tag. Temporary, user and application
 * tokens use TT-, TU- and TA-, while dynamicToken has code -1 and no prefix.
 */
package com.garralin.ns.monitor.constants.enums;

public enum  TokenModel {

    temp("临时token",0,"TT-"),
    User("用户token",1,"TU-"),
    application("应用token",2,"TA-"),
    dynamicToken("动态token",-1,"");

    public String name;
    public Integer value;
    public String tag;

    TokenModel(String name, Integer value, String tag) {
        this.value = value;
        this.name = name;
        this.tag = tag;
    }
}
