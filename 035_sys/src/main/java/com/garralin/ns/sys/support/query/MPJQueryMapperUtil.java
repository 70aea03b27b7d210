/*
 * Turns text filter and sort parameters into a MyBatis-Plus-Join MPJLambdaWrapper for a given
 * entity class. queryMapper picks one of two filter syntaxes: a plain ";"-separated field_OP_value
 * list read by buildMybatisQuery, or a prefixed syntax that QueryParamUtil parses into
 * QueryFilterParam trees, which are walked recursively. Both paths find the column through
 * findTableFiled, prefix it with the wrapper alias, convert the text to the field's Java type with
 * valueOfType, and apply it through the operator switch in buildQueryWrapper. Sorting is added
 * after all filters, and the class keeps no state besides its logger.
 */
package com.garralin.ns.sys.support.query;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.garralin.ns.common.support.query.OperationModel;
import com.garralin.ns.common.support.query.QueryFilterParam;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.format.annotation.DateTimeFormat;

@Configuration
public class MPJQueryMapperUtil<T> {

    private final static Logger log = LoggerFactory.getLogger(MPJQueryMapperUtil.class);

    /**
     * 构建查询条件
     * @param filterParams 过滤条件，格式：filter=moduleId_EQ_1001;name_LK_%
     * @param sortParams 排序条件 格式：前缀_排序字段_升降序(asc,desc)，多个以;分隔
     * @param entityClass 实体类型
     * @return 查询条件类
     */
    public MPJLambdaWrapper<T> queryMapper(String filterParams, String sortParams, Class entityClass) throws Exception {
        // Filters are built first and their errors are logged and rethrown. Errors in the sort loop, such
        // as an unknown field, propagate to the caller.
        MPJLambdaWrapper<T> queryWrapper = queryMapper(filterParams,entityClass);
        // Each ";" item is read as prefix_field_direction, and the prefix part is never used. For
        // an unannotated field, "t_createTime_desc" gives orderByDesc on alias + ".create_time",
        // "t_name" sorts ascending, and an item with no underscore is skipped.
        if(StrUtil.isNotEmpty(sortParams)){
            String[] sortParamArr = sortParams.split(";");
            for(String sortParam:sortParamArr){
                String[] sortCondition = sortParam.split("_");
                if (sortCondition.length < 2) {
                    continue;
                }
                String sortFieldName = sortCondition[1];
                String sortType = sortCondition.length > 2 ? sortCondition[2] : "asc";
                // getDeclaredField sees only fields declared on entityClass itself, not inherited
                // ones, and throws NoSuchFieldException for an unknown name.
                Field field = entityClass.getDeclaredField(sortFieldName);
                String fieldName = findTableFiled(field);
                String column = queryWrapper.getAlias()+"."+fieldName;
                // Any direction other than "desc" in any letter case sorts ascending.
                if("desc".equalsIgnoreCase(sortType)){
                    queryWrapper.orderByDesc(column);
                }else{
                    queryWrapper.orderByAsc(column);
                }
            }
        }
        return queryWrapper;
    }

    /**
     * 构建查询条件
     * @param filterParams 过滤条件，格式：filter=Q_moduleId_EQ_1001^S_OR^QOR_name_LIKE_%|Q_name_LIKE_cd|Q_sipId_EQ_1280
     * @param entityClass 实体类型
     * @return 查询条件类
     */
    public MPJLambdaWrapper<T> queryMapper(String filterParams,Class entityClass) throws Exception {
        // A new wrapper is made on each call. A blank filter returns it with no conditions, and
        // the sort overload still adds its ordering to it.
        MPJLambdaWrapper<T> queryWrapper = new MPJLambdaWrapper<>();
        if (StrUtil.isBlank(filterParams)) {
            return queryWrapper;
        }
        try {
            // The parser is chosen by a "Q_" or "QOR_" token at the start or after a non-alphanumeric
            // character, so even one inside a value routes the whole string to the prefixed parser.
            boolean isOldFilter = filterParams.matches("(?s)(.*[^A-Za-z0-9])?(Q|QOR)_.*");
            if(isOldFilter){
                bulidQueryWrapper2(filterParams, queryWrapper, entityClass);
            }else{
                bulidQueryWrapper(filterParams, queryWrapper, entityClass);
            }
        } catch (Exception e) {
            log.error("构建查询表达式出错:", e);
            throw e;
        }
        return queryWrapper;
    }

    /**
     * 构建表达式
     * @param filterParams 过滤参数，格式：name_LK_%;age_GT_1
     * @param queryWrapper 查询表达式
     * @param entityClass 实体类型
     */
    private void bulidQueryWrapper(String filterParams, MPJLambdaWrapper<T> queryWrapper,Class entityClass) throws Exception {
        // Conditions are added in string order and joined by AND by default. A bare "OR" item
        // makes the next condition OR-ed, so "a_EQ_1;OR;b_EQ_2" yields a = 1 OR b = 2.
        String[] filtersSplit = filterParams.split(";");
        for (String filterParam : filtersSplit) {
            buildMybatisQuery(filterParam, queryWrapper, entityClass);
        }
    }

    /**
     * 构建表达式
     * 表达式格式：
     * 属性名_操作符_属性值_属性值
     * 属性名_操作符_属性值
     * @param filterParam 单个过滤条件
     * @param queryWrapper 查询表达式
     * @param entityClass 实体类型
     */
    private void buildMybatisQuery(String filterParam, MPJLambdaWrapper<T> queryWrapper,Class entityClass) throws Exception {
        // The OR token is matched before splitting because it has no field or operator parts.
        if("OR".equalsIgnoreCase(filterParam)){
            queryWrapper.or();
            return;
        }
        // Splitting on "_" cuts values at underscores: "name_LK_a_b_c" gives value1 "a" and value2
        // "b", and drops "c". Items with fewer than three parts, such as "name_ISNULL", add
        // nothing, so a null check needs a placeholder value like "name_ISNULL_x".
        String[] filters = filterParam.split("_");
        if(filters.length<3){
            return;
        }
        // The first part must match a declared field name exactly. An unknown name throws
        // NoSuchFieldException, which queryMapper logs and rethrows.
        Field field = entityClass.getDeclaredField(filters[0]);
        String fieldName = findTableFiled(field);
        String column = queryWrapper.getAlias()+"."+fieldName;
        String type = filters[1];
        String value1 = null;
        String value2 = null;
        if(filters.length>=3){
            value1 = filters[2];
        }
        if(filters.length>=4){
            value2 = filters[3];
        }
        Object result1 = value1;
        Object result2 = value2;

        // Of the operators in the switch, only IN and NOTIN contain "IN". Their value is split on
        // "," and each item is converted, so "id_IN_1,2,3" on a Long id gives [1L, 2L, 3L].
        if(type.contains("IN")){
            result1 = Arrays.stream(value1.split(",")).map(f -> valueOfType(field, f)).collect(Collectors.toList());
        }else{
            // With only three parts, value2 is null and stays null after conversion.
            result1 = valueOfType(field, value1);
            result2 = valueOfType(field, value2);
        }
        buildQueryWrapper(queryWrapper, column, type, result1, result2);
    }

    /**
     * 构建查询表达式
     * @param filterParams 过滤条件
     * @param queryWrapper 表达式
     * @param entityClass 实体
     */
    private void bulidQueryWrapper2(String filterParams, MPJLambdaWrapper<T> queryWrapper,Class entityClass) throws Exception {
        // Each top-level parameter is applied in list order to the same wrapper. Grouping and join
        // flags come from the parser.
        List<QueryFilterParam> queryFilterParams = QueryParamUtil.parseQueryFilterParams(filterParams);
        for (QueryFilterParam queryFilterParam : queryFilterParams) {
            bulidQueryWrapper(queryFilterParam, queryWrapper, entityClass);
        }
    }

    /**
     * 按解析后的过滤参数构建表达式，嵌套参数作为子表达式处理
     */
    private void bulidQueryWrapper(QueryFilterParam queryFilterParam, MPJLambdaWrapper<T> queryWrapper,Class entityClass) {
        // A leaf adds one condition. A nested parameter adds a parenthesised group built from its
        // children.
        if (!queryFilterParam.isNest()) {
            Field field = null;
            try {
                // The checked exception is wrapped so it can leave this method, which declares no
                // exceptions. It still reaches the log-and-rethrow in queryMapper.
                field = entityClass.getDeclaredField(queryFilterParam.getParamName());
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            }
            if(field==null){
                return;
            }
            String fieldName = findTableFiled(field);
            String column = queryWrapper.getAlias()+"."+fieldName;
            String value1 = queryFilterParam.getParamValue();
            String value2 = null;
            // Range operators take "from,to" in one value: "10,20" gives value1 "10" and value2
            // "20". A value with no comma leaves value2 null.
            if (queryFilterParam.getOperationMode() == OperationModel.BETWEEN
                    || queryFilterParam.getOperationMode()== OperationModel.BTW
                    || queryFilterParam.getOperationMode()== OperationModel.NOTBETWEEN
                    || queryFilterParam.getOperationMode()== OperationModel.NOTBTW) {
                String[] values = queryFilterParam.getParamValue().split(",");
                if(values.length>=1){
                    value1 = values[0];
                }
                if(values.length>=2){
                    value2 = values[1];
                }
            }
            Object result1 = value1;
            Object result2 = value2;
            // IN and NOTIN need a List in result1 because buildQueryWrapper casts it to one.
            if(queryFilterParam.getOperationMode()==OperationModel.IN||queryFilterParam.getOperationMode()==OperationModel.NOTIN){
                Field finalField = field;
                result1 = Arrays.stream(value1.split(",")).map(f -> valueOfType(finalField,f)).collect(Collectors.toList());
            }else{
                result1 = valueOfType(field, value1);
                result2 = valueOfType(field, value2);
            }
            // The operator text must equal one of the case labels in buildQueryWrapper; otherwise
            // no condition is added.
            String type = queryFilterParam.getOperation();
            buildQueryWrapper(queryWrapper, column, type, result1, result2);
            // On a leaf, an OR join calls or() after the condition, so it links this condition to
            // the one that follows.
            if(queryFilterParam.getJoinModel()== QueryFilterParam.JoinModel.OR){
                queryWrapper.or();
            }
        } else {
            List<QueryFilterParam> subQueryFilterParams = queryFilterParam.getChildrens();
            // A nested parameter without children adds no condition and no group.
            if (subQueryFilterParams == null || subQueryFilterParams.size() == 0) {
                return;
            }
            // For a group, the join is applied before it through or(consumer) or and(consumer),
            // which wrap the children in parentheses. Each child is built recursively into the
            // sub-wrapper, and its own joins apply inside the group.
            if (queryFilterParam.getJoinModel() == QueryFilterParam.JoinModel.OR) {
                queryWrapper.or(subQueryWrapper -> {
                    for (QueryFilterParam subFilterParam : subQueryFilterParams) {
                        bulidQueryWrapper(subFilterParam, subQueryWrapper,entityClass);
                    }
                });
            } else {
                queryWrapper.and(subQueryWrapper -> {
                    for (QueryFilterParam subFilterParam : subQueryFilterParams) {
                        bulidQueryWrapper(subFilterParam, subQueryWrapper,entityClass);
                    }
                });
            }
        }
    }

    private MPJLambdaWrapper<T> buildQueryWrapper(MPJLambdaWrapper<T> queryWrapper, String column, String type, Object result1, Object result2){
        // An operator outside these labels adds nothing and raises no error. A null type throws
        // NullPointerException, because switch on a null String does.
        switch (type) {
            case "EQ":
                queryWrapper.eq(column, result1);
                break;
            case "NE":
                queryWrapper.ne(column, result1);
                break;
            case "GT":
                queryWrapper.gt(column, result1);
                break;
            case "GE":
                queryWrapper.ge(column, result1);
                break;
            case "LT":
                queryWrapper.lt(column, result1);
                break;
            case "LE":
                queryWrapper.le(column, result1);
                break;
            // A missing upper bound reaches between and notBetween as null.
            case "BETWEEN":
            case "BTW":
                queryWrapper.between(column, result1, result2);
                break;
            case "NOTBTW":
            case "NOTBETWEEN":
                queryWrapper.notBetween(column, result1, result2);
                break;
            // In MyBatis-Plus, like puts % on both sides of the value, likeLeft only before it and
            // likeRight only after it.
            case "LIKE":
            case "LK":
                queryWrapper.like(column, result1);
                break;
            case "NOTLIKE":
            case "NLK":
                queryWrapper.notLike(column, result1);
                break;
            case "LIKELEFT":
            case "LFK":
                queryWrapper.likeLeft(column, result1);
                break;
            case "LIKERIGHT":
            case "RHK":
                queryWrapper.likeRight(column, result1);
                break;
            // The null checks ignore both values.
            case "ISNULL":
                queryWrapper.isNull(column);
                break;
            case "ISNOTNULL":
                queryWrapper.isNotNull(column);
                break;
            // This cast depends on the callers having built a List for IN and NOTIN.
            case "IN":
                queryWrapper.in(column, ((List)result1).toArray());
                break;
            case "NOTIN":
                queryWrapper.notIn(column, ((List)result1).toArray());
                break;
        }
        return queryWrapper;
    }

    /**
     * 属性类型转化，为实体属性转为具体类型
     * @param field 属性
     * @param value 属性值
     */
    private Object valueOfType(Field field, String value) {
        try {
            // The type name is compared as text, so each primitive shares a case with its wrapper
            // class.
            String valueType = field.getType().getName();
            Object result = value;
            // A null value, such as a missing second bound, is returned as null for every type.
            if (value == null) {
                return result;
            }
            // Field types with no case here, such as BigDecimal, enums or java.time types, get the
            // raw String.
            switch (valueType) {
                case "java.lang.String":
                    result = value;
                    break;
                case "int":
                case "java.lang.Integer":
                    result = Integer.parseInt(value);
                    break;
                case "double":
                case "java.lang.Double":
                    result = Double.parseDouble(value);
                    break;
                case "float":
                case "java.lang.Float":
                    result = Float.parseFloat(value);
                    break;
                case "long":
                case "java.lang.Long":
                    result = Long.parseLong(value);
                    break;
                case "short":
                case "java.lang.Short":
                    result = Short.parseShort(value);
                    break;
                case "byte":
                case "java.lang.Byte":
                    result = Byte.parseByte(value);
                    break;
                case "boolean":
                case "java.lang.Boolean":
                    // parseBoolean returns true only for "true" in any letter case, so "1" becomes
                    // false.
                    result = Boolean.parseBoolean(value);
                    break;
                case "java.util.Date":
                    // The format defaults to date plus time. A DateTimeFormat annotation on the
                    // field replaces it with its pattern.
                    String dateType = "yyyy-MM-dd HH:mm:ss";
                    boolean isTableField = field.isAnnotationPresent(DateTimeFormat.class);
                    if(isTableField){
                        DateTimeFormat tableField = field.getAnnotation(DateTimeFormat.class);
                        dateType = tableField.pattern();
                    }
                    // Only these four patterns are parsed; for any other pattern the value stays a
                    // String. A new SimpleDateFormat is made on each call because its instances
                    // are not thread-safe.
                    switch (dateType) {
                        case "yyyy-MM-dd HH:mm:ss":
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            result = sdf.parse(value);
                            break;
                        case "yyyy-MM-dd":
                            sdf = new SimpleDateFormat("yyyy-MM-dd");
                            result = sdf.parse(value);
                            break;
                        case "yyyy年MM月dd日 HH时mm分ss秒":
                            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
                            result = sdf.parse(value);
                            break;
                        case "yyyy年MM月dd日":
                            sdf = new SimpleDateFormat("yyyy年MM月dd日");
                            result = sdf.parse(value);
                            break;
                        default:
                            break;
                    }
                    break;
            }
            return result;
        } catch (Exception e) {
            // Parse failures surface as RuntimeException. On the filter path, queryMapper logs
            // and rethrows them.
            throw new RuntimeException(e);
        }
    }

    /**
     * 查询数据库表中对应的属性名称
     * @param field 表实体属性
     * @return 数据库表中的属性名称
     */
    private String findTableFiled(Field field){
        // The column name is the value of @TableField or @TableId, and @TableId wins when both are
        // present. A field that names no column by them gets its name in underscore case.
        String fieldValue = null;
        // Example: an unannotated field createTime maps to "create_time", while @TableId("uid") on
        // it gives "uid".
        boolean isTableField = field.isAnnotationPresent(TableField.class);
        boolean isTableId = field.isAnnotationPresent(TableId.class);

        if(isTableField){
            TableField tableField = field.getAnnotation(TableField.class);
            fieldValue = tableField.value();
        }
        if(isTableId){
            TableId tableId = field.getAnnotation(TableId.class);
            fieldValue = tableId.value();
        }
        // An annotation with an empty value also falls back to underscore case.
        if(StrUtil.isEmpty(fieldValue)){
            fieldValue = StringUtils.camelToUnderline(field.getName());
        }
        return fieldValue;
    }
}
