package com.garralin.ns.proxy.dto;

import lombok.Data;

/**
 * 写入 ES 的一条文档(id 为空时由 ES 生成)
 */
@Data
public class EsEntity<T> {

    private String id;

    private T data;
}
