/*
 * Turns the semicolon-separated filter string into a list of QueryFilterParam objects and the sort
 * string into a Spring Data Sort. Filters are parsed in one pass. A token opening with "(" starts
 * a nested group that collects the following tokens until one ends with ")". A QOR token marks the
 * previous condition in the same list as OR. The two methods share no state.
 */
package com.garralin.ns.common.support.query;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Sort;

/**
 * 解析过滤条件 Q_字段_类型_运算=值 (以;分隔, QOR_ 开头时与上一条件为或, (...) 内的条件为一组) 与排序条件 SORT_字段_方向
 */
public class QueryParamUtil {

    public static List<QueryFilterParam> parseQueryFilterParams(String filterParams) {
        List<QueryFilterParam> result = new ArrayList<>();
        List<QueryFilterParam> group = result;
        for (String filter : filterParams.split(";")) {
            if (filter.startsWith("(")) {
                QueryFilterParam nest = new QueryFilterParam();
                nest.setNest(true);
                nest.setChildrens(group = new ArrayList<>());
                result.add(nest);
                filter = filter.substring(1);
            }
            List<QueryFilterParam> params = group;
            // The token is added to params, which was captured before group is reset, so the
            // closing token still lands inside the group: "(Q_a_S_EQ=1;QOR_b_S_EQ=2);Q_c_S_EQ=3"
            // yields [group{a with OR, b}, c].
            if (group != result && filter.endsWith(")")) {
                filter = filter.substring(0, filter.length() - 1);
                group = result;
            }
            String[] pair = filter.split("=", 2);
            String[] names = pair[0].split("_");
            // Tokens without "=" or with fewer than four underscore parts are dropped silently.
            // names[2] is never read, and because field and operation are taken by position, a
            // field name holding "_" shifts them.
            if (pair.length < 2 || names.length < 4) {
                continue;
            }
            QueryFilterParam param = new QueryFilterParam();
            param.setParamName(names[1]);
            param.setOperation(names[3].toUpperCase());
            // valueOf throws IllegalArgumentException for an operation that is not an
            // OperationModel constant, which ends the whole parse.
            param.setOperationMode(OperationModel.valueOf(param.getOperation()));
            param.setParamValue(pair[1]);
            // A leading QOR has no earlier condition in its list and is joined with AND as usual;
            // right after a group closes, the earlier entry is the group node itself.
            if ("QOR".equalsIgnoreCase(names[0]) && !params.isEmpty()) {
                params.get(params.size() - 1).setJoinModel(QueryFilterParam.JoinModel.OR);
            }
            params.add(param);
        }
        return result;
    }

    /**
     * "SORT_createtime_DESC;SORT_sort_ASC" 转为 Sort；为空时不排序
     */
    public static Sort parseSortParams(String sortParams) {
        List<Sort.Order> orders = new ArrayList<>();
        if (StringUtils.isNotBlank(sortParams)) {
            for (String sortParam : sortParams.split(";")) {
                int first = sortParam.indexOf('_');
                int last = sortParam.lastIndexOf('_');
                // The field is the text between the first and last underscore, so it may contain
                // underscores. Tokens with fewer than two underscores are skipped, and any
                // direction other than DESC sorts ascending.
                if (first < 0 || last <= first) {
                    continue;
                }
                String field = sortParam.substring(first + 1, last);
                String dir = sortParam.substring(last + 1);
                orders.add("DESC".equalsIgnoreCase(dir) ? Sort.Order.desc(field) : Sort.Order.asc(field));
            }
        }
        return Sort.by(orders);
    }
}
