/*
 * Holds one parsed filter condition or, when nest is set, a bracketed group whose conditions sit
 * in childrens; joinModel tells how it joins the condition after it.
 */
package com.garralin.ns.common.support.query;

import java.util.List;

import lombok.Data;

/**
 * 旧格式过滤条件 Q_字段_类型_运算=值 (QOR_ 开头时与上一条件为或: 上一条件的 joinModel 为 OR), 嵌套时条件在childrens中
 */
@Data
public class QueryFilterParam {
    public enum JoinModel { AND, OR }

    private boolean nest;
    private List<QueryFilterParam> childrens;
    private JoinModel joinModel = JoinModel.AND;
    private String operation;
    private OperationModel operationMode;
    private String paramName;
    private String paramValue;
}
