/*
 * Declares an enum that has no constants, so no value of it can exist.
 */
package com.garralin.ns.smart.update.constant;

public enum UpdateTypeEnum {

    ;

}
