/*
 * Pairs an indicator id with an untyped tag, which BaseContentViewXM casts to XMConfig.
 */
package com.garralin.ns.indicator.entity;

import lombok.Data;

/**
 * 指标内容视图配置：指标id与视图的属性配置（按项目列表形式为 XMConfig）
 */
@Data
public class TbIndexContentViewConfig {

    private String indexId;

    private Object tag;
}
