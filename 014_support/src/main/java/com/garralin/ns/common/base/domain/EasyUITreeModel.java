/*
 * Recursive tree node; children holds nodes of the same type and is null until set.
 */
package com.garralin.ns.common.base.domain;

import java.util.List;

import lombok.Data;

/**
 * 树节点（id、text、children）
 */
@Data
public class EasyUITreeModel {

    private String id;

    private String text;

    private List<EasyUITreeModel> children;
}
