package com.garralin.ns.sys.controller;

import com.baomidou.mybatisplus.extension.service.IService;

/**
 * 通用 CRUD 控制器基类：即 007_chat 的 BaseController（构造 (service, entity)，字段 service）。
 */
public class BaseController<T, S extends IService<T>> extends com.garralin.ns.ai.chat.controller.BaseController<T, S> {

    public BaseController(S baseService, T entity) {
        super(baseService, entity);
    }
}
