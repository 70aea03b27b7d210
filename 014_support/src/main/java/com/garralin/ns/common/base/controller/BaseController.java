/*
 * Base for controllers, giving each subclass an SLF4J logger named after its runtime class.
 */
package com.garralin.ns.common.base.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 控制器基类
 */
public abstract class BaseController {

    protected Logger logger = LoggerFactory.getLogger(getClass());
}
