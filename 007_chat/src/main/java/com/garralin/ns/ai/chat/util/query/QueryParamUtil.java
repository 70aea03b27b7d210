/*
 * Turns a filter string into a flat list of QueryFilterParam, one for each well-formed condition,
 * in input order. A null filterParams throws at the first split.
 */
package com.garralin.ns.ai.chat.util.query;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析旧格式过滤条件: 条件以;分隔, 每条为 Q_字段_类型_运算=值 或 QOR_字段_类型_运算=值
 */
public class QueryParamUtil {
    public static List<QueryFilterParam> parseQueryFilterParams(String filterParams) {
        List<QueryFilterParam> result = new ArrayList<>();
        for (String filter : filterParams.split(";")) {
            // The limit of 2 splits only at the first =, so a value may contain =. For example,
            // Q_name_S_EQ=a=b gives name, EQ and the value a=b.
            String[] pair = filter.split("=", 2);
            String[] names = pair[0].split("_");
            // Conditions with no = or with fewer than four name parts are skipped silently;
            // id_EQ_5 is one example, since it has no =.
            if (pair.length < 2 || names.length < 4) {
                continue;
            }
            QueryFilterParam param = new QueryFilterParam();
            param.setParamName(names[1]);
            param.setOperation(names[3].toUpperCase());
            // valueOf throws IllegalArgumentException when the upper-cased operator is not an
            // OperationModel constant, and that aborts the whole parse.
            param.setOperationMode(OperationModel.valueOf(param.getOperation()));
            param.setParamValue(pair[1]);
            if ("QOR".equalsIgnoreCase(names[0])) {
                param.setJoinModel(QueryFilterParam.JoinModel.OR);
            }
            result.add(param);
        }
        return result;
    }
}
