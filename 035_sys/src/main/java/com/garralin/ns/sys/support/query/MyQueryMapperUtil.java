package com.garralin.ns.sys.support.query;

/**
 * API 请求的过滤、排序处理：即 014_support 的 common.support.query.MyBatisQueryMapperUtil。
 */
public class MyQueryMapperUtil<T> extends com.garralin.ns.common.support.query.MyBatisQueryMapperUtil<T> {
}
