/*
 * A generic CRUD controller base that reuses the ai.chat BaseController and supplies the current
 * user id from ITokenService. Subclasses pass their service and entity to the constructor.
 */
package com.garralin.ns.sys.controller;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.sys.service.ITokenService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 通用 CRUD 控制器基类：即 007_chat 的 BaseController（构造 (service, entity)，字段 service）；
 * 当前用户为本次请求 token 所登录的用户。
 */
public class BaseController<T, S extends IService<T>> extends com.garralin.ns.ai.chat.controller.BaseController<T, S> {

    @Autowired
    private ITokenService tokenService;

    public BaseController(S baseService, T entity) {
        super(baseService, entity);
    }

    @Override
    protected String getUserId() throws Exception {
        return tokenService.queryCurrentSysUser().getId();
    }
}
