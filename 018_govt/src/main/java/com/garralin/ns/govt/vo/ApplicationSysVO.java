package com.garralin.ns.govt.vo;

import com.garralin.ns.govt.entity.ApplicationSys;

/**
 * 帮助列表中的应用
 */
public class ApplicationSysVO extends ApplicationSys {
}
