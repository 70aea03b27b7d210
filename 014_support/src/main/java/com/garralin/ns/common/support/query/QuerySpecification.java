/*
 * Builds a JPA Criteria predicate from the filter string for Spring Data specification queries.
 * The public toPredicate parses the string with QueryParamUtil. The list overload folds the
 * resulting conditions and recurses into nested groups. The Path overload turns one condition into
 * a comparison, converting its text to the attribute's Java type through valueOf. A blank string
 * matches every row.
 */
package com.garralin.ns.common.support.query;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.jpa.domain.Specification;

/**
 * JPA查询条件：由过滤字符串 Q_字段_类型_运算=值;... 构建（QOR_ 开头时与上一条件为或，(...) 内的条件为一组）
 */
public class QuerySpecification<T> implements Specification<T> {

    private final String filterParams;

    public QuerySpecification(String filterParams) {
        this.filterParams = filterParams;
    }

    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
        if (StringUtils.isBlank(filterParams)) {
            return cb.conjunction();
        }
        return toPredicate(root, QueryParamUtil.parseQueryFilterParams(filterParams), cb);
    }

    /**
     * Folds left to right with no precedence: each condition is joined to the running result by
     * the joinModel of the condition before it, so a(OR), b(AND), c gives and(or(a, b), c). An
     * empty list yields conjunction, which matches everything.
     */
    private Predicate toPredicate(Root<T> root, List<QueryFilterParam> params, CriteriaBuilder cb) {
        Predicate result = null;
        QueryFilterParam.JoinModel join = QueryFilterParam.JoinModel.AND;
        for (QueryFilterParam param : params) {
            Predicate predicate = param.isNest() ? toPredicate(root, param.getChildrens(), cb) : toPredicate(root.get(param.getParamName()), param, cb);
            if (result == null) {
                result = predicate;
            } else {
                result = join == QueryFilterParam.JoinModel.OR ? cb.or(result, predicate) : cb.and(result, predicate);
            }
            join = param.getJoinModel();
        }
        return result == null ? cb.conjunction() : result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Predicate toPredicate(Path path, QueryFilterParam param, CriteriaBuilder cb) {
        // The attribute's Java type drives conversion, so comparison operands arrive typed, while
        // the LIKE branches pass the raw text with % added.
        Class<?> type = path.getJavaType();
        String value = param.getParamValue();
        switch (param.getOperationMode()) {
            case EQ:
                return cb.equal(path, valueOf(type, value));
            case NE:
                return cb.notEqual(path, valueOf(type, value));
            case GT:
                return cb.greaterThan(path, (Comparable) valueOf(type, value));
            case GE:
                return cb.greaterThanOrEqualTo(path, (Comparable) valueOf(type, value));
            case LT:
                return cb.lessThan(path, (Comparable) valueOf(type, value));
            case LE:
                return cb.lessThanOrEqualTo(path, (Comparable) valueOf(type, value));
            case LK:
            case LIKE:
                return cb.like(path, "%" + value + "%");
            case NLK:
            case NOTLIKE:
                return cb.notLike(path, "%" + value + "%");
            case LFK:
            case LIKELEFT:
                return cb.like(path, "%" + value);
            case RHK:
            case LIKERIGHT:
                return cb.like(path, value + "%");
            // The value is a comma list converted item by item, so "1,2,3" on an Integer attribute
            // gives [1, 2, 3]; NOTIN wraps the same IN predicate in not.
            case IN:
            case NOTIN:
                List<Object> values = new ArrayList<>();
                for (String item : value.split(",")) {
                    values.add(valueOf(type, item));
                }
                Predicate in = path.in(values);
                return param.getOperationMode() == OperationModel.IN ? in : cb.not(in);
            case BTW:
            case BETWEEN:
            case NOTBTW:
            case NOTBETWEEN:
                // The value must hold both bounds separated by a comma, as in "10,20"; only the
                // first two items are read.
                String[] range = value.split(",");
                Predicate between = cb.between(path, (Comparable) valueOf(type, range[0]), (Comparable) valueOf(type, range[1]));
                return param.getOperationMode() == OperationModel.BTW || param.getOperationMode() == OperationModel.BETWEEN ? between : cb.not(between);
            case ISNULL:
                return cb.isNull(path);
            // Only ISNOTNULL reaches this branch, since every other constant has its own case.
            default:
                return cb.isNotNull(path);
        }
    }

    /**
     * 按字段类型转换值；日期取毫秒数
     */
    private Object valueOf(Class<?> type, String value) {
        // Unmatched types, String and enums included, get the raw text. Number parsing throws
        // NumberFormatException on bad input, and Boolean gives false for anything but "true" in
        // any case.
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(value);
        } else if (type == Long.class || type == long.class) {
            return Long.valueOf(value);
        } else if (type == Double.class || type == double.class) {
            return Double.valueOf(value);
        } else if (type == Float.class || type == float.class) {
            return Float.valueOf(value);
        } else if (type == Short.class || type == short.class) {
            return Short.valueOf(value);
        } else if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(value);
        } else if (Date.class.isAssignableFrom(type)) {
            return new Date(Long.parseLong(value));
        }
        return value;
    }
}
