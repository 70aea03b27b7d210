/*
 * One parsed filter condition. joinModel defaults to AND, and operation keeps the operator text
 * next to its OperationModel value.
 */
package com.garralin.ns.ai.chat.util.query;

import java.util.List;

import lombok.Data;

/**
 * 旧格式过滤条件 Q_字段_类型_运算=值 (QOR_ 开头时与下一条件为或), 嵌套时条件在childrens中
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
