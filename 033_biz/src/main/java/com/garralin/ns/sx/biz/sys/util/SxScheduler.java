/*
 * Empty Spring component: it registers a bean but holds no code.
 */
package com.garralin.ns.sx.biz.sys.util;

import org.springframework.stereotype.Component;

@Component
public class SxScheduler {
}
