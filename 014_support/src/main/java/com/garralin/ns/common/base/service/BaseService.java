/*
 * Base for services that hands subclasses a fresh Date with each call.
 */
package com.garralin.ns.common.base.service;

import java.util.Date;

/**
 * 业务服务基类
 */
public abstract class BaseService {

    /** 当前时间 */
    protected Date currentTime() {
        return new Date();
    }
}
