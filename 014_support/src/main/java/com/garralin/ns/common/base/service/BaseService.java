package com.garralin.ns.common.base.service;

/**
 * 业务服务基类
 */
public abstract class BaseService {
}
