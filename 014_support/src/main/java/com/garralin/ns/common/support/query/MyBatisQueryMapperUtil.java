/*
 * Turns request filter and sort strings into a MyBatis-Plus QueryWrapper for an entity class. Each
 * named field is found on the class by reflection, mapped to its column through TableId,
 * TableField or underscore case, and its text value converted to the field's Java type before the
 * condition is added. Filter text first has its ;( ... ); groups cut out, each becoming a nested
 * AND group, and the rest is read either as the Q_/QOR_ format parsed by QueryParamUtil or as
 * semicolon-separated field_OP_value terms. The class kept in clazz serves the overloads that take
 * no entity class.
 */
package com.garralin.ns.common.support.query;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.stereotype.Component;

/*
 * API接口请求的过滤,排序处理
 * */
@Component
public class MyBatisQueryMapperUtil<T> {
    private static final Logger log = LoggerFactory.getLogger(MyBatisQueryMapperUtil.class);

    /**
     * Entity class for the overloads without a class argument; only the one-argument constructor
     * sets it.
     */
    private Class clazz;

    /**
     * Leaves clazz null, so an instance made this way should use the overloads that take the
     * entity class.
     */
    public MyBatisQueryMapperUtil() {
    }

    //以实体实例的类型作为默认实体类
    public MyBatisQueryMapperUtil(T t) {
        // getClass gives the runtime class, so a subclass instance makes field lookups run on the
        // subclass.
        this.clazz = t.getClass();
    }

    /**
     * Builds the filter conditions first, then adds ORDER BY for each ';'-separated sort term of
     * the form prefix_field[_direction]; the part before the first '_' is ignored. For example
     * "S_name_desc;S_age" orders by the name column descending, then the age column ascending. A
     * term without '_', or whose field is not found, is skipped.
     */
    public QueryWrapper<T> queryMapper(String filterParams, String sortParams, Class entityClass) throws Exception {
        QueryWrapper<T> queryWrapper = queryMapper(filterParams, entityClass);
        if (StrUtil.isNotEmpty(sortParams)) {
            String[] sortParamArr = sortParams.split(";");
            for (String sortParam : sortParamArr) {
                String[] sortCondition = sortParam.split("_");
                if (sortCondition.length < 2) {
                    continue;
                }
                String sortFieldName = sortCondition[1];
                // Any third part other than desc, in any case, sorts ascending.
                String sortType = sortCondition.length > 2 ? sortCondition[2] : "asc";
                Field field = getField(entityClass, sortFieldName);
                if (field != null) {
                    String column = findTableFiled(field);
                    if ("desc".equalsIgnoreCase(sortType)) {
                        queryWrapper.orderByDesc(column);
                    } else {
                        queryWrapper.orderByAsc(column);
                    }
                }
            }
        }
        return queryWrapper;
    }

    /**
     * Relies on clazz set by the one-argument constructor.
     */
    public QueryWrapper queryMapper(String filterParams, String sortParams) throws Exception {
        return queryMapper(filterParams, sortParams, this.clazz);
    }

    public QueryWrapper queryMapper(String filterParams) throws Exception {
        return queryMapper(filterParams, this.clazz);
    }


    /**
     * Empty filter text gives a wrapper with no conditions, so the query is not filtered.
     */
    public QueryWrapper<T> queryMapper(String filterParams, Class entityClass) throws Exception {
        QueryWrapper<T> queryWrapper = new QueryWrapper<>();
        if (StrUtil.isEmpty(filterParams)) {
            return queryWrapper;
        }
        // Any exception while building, such as a value that fails to parse, is logged and
        // swallowed, so the wrapper returned keeps whatever conditions were added before the
        // failure.
        try {

            // 对嵌套过滤参数进行处理
            filterParams = nestingManage(filterParams, queryWrapper, entityClass).replaceFirst("^;+", "");
            //旧的格式参数以Q_QOR_开始的
            boolean isOldFilter = filterParams.startsWith("Q_") || filterParams.startsWith("QOR_");
            // The format is chosen once, from the start of the text left after groups are cut out
            // and leading ';' removed, so all remaining terms must use one format; for example
            // ";(a_EQ_1);b_EQ_2" leaves ";b_EQ_2", which becomes "b_EQ_2" before this check.
            if (isOldFilter) {
                bulidQueryWrapper2(filterParams, queryWrapper, entityClass);
            } else {
                bulidQueryWrapper(filterParams, queryWrapper, entityClass);
            }
        } catch (Exception e) {
            log.error("构建查询表达式出错:", e);
        }
        return queryWrapper;
    }

    /**
     * 对条件排序参数处理
     *
     * @param sortParams
     * @return
     * @throws Exception
     */
    public QueryWrapper<T> queryMapperSort(String sortParams) throws Exception {
        // Same sort parsing as queryMapper, but fields are looked up on clazz and no filter is
        // applied, so it needs the one-argument constructor.
        QueryWrapper<T> queryWrapper = new QueryWrapper<>();
        if (StrUtil.isNotEmpty(sortParams)) {
            String[] sortParamArr = sortParams.split(";");
            for (String sortParam : sortParamArr) {
                String[] sortCondition = sortParam.split("_");
                if (sortCondition.length < 2) {
                    continue;
                }
                String sortFieldName = sortCondition[1];
                String sortType = sortCondition.length > 2 ? sortCondition[2] : "asc";
                Field field = getField(this.clazz, sortFieldName);
                if (field != null) {
                    String column = findTableFiled(field);
                    if ("desc".equalsIgnoreCase(sortType)) {
                        queryWrapper.orderByDesc(column);
                    } else {
                        queryWrapper.orderByAsc(column);
                    }
                }
            }
        }
        return queryWrapper;
    }

    /**
     * Looks first for a field declared on the class itself with the exact name, then for a public
     * field, inherited ones included, whose name matches ignoring case. Returns null when neither
     * exists; callers then skip the term, so a private field declared only in a superclass is
     * never found.
     */
    private Field getField(Class clazz, String fieldName) {
        Field field = null;

        try {
            //找到指定字段
            field = clazz.getDeclaredField(fieldName);
            return field;
        } catch (Exception e) {
        }

        Field[] fields = clazz.getFields();

        //找到 public 的字段
        for (Field f : fields) {
            if (f.getName().equalsIgnoreCase(fieldName)) {
                field = f;
                return field;
            }
        }

        return field;
    }

    /**
     * 构建查询过滤表达式
     *
     * @param filterParams
     * @param queryWrapper
     * @param entityClass
     * @throws Exception
     */
    private void bulidQueryWrapper(String filterParams, QueryWrapper<T> queryWrapper, Class entityClass) throws Exception {
        // Terms are applied in text order; consecutive conditions join with AND unless an OR term
        // stands between them.
        String[] filtersSplit = filterParams.split(";");
        for (String filterParam : filtersSplit) {
            buildMybatisQuery(filterParam, queryWrapper, entityClass);
        }
    }

    /**
     * 以Q_QOR_为起始的过滤表达式
     *
     * @param filterParams
     * @param queryWrapper
     * @param entityClass
     * @throws Exception
     */
    private void bulidQueryWrapper2(String filterParams, QueryWrapper<T> queryWrapper, Class entityClass) throws Exception {
        // QueryParamUtil turns the Q_/QOR_ text into an ordered list of parameters, each either a
        // single condition or a nested group.
        List<QueryFilterParam> queryFilterParams = QueryParamUtil.parseQueryFilterParams(filterParams);
        for (QueryFilterParam queryFilterParam : queryFilterParams) {
            bulidQueryWrapper(queryFilterParam, queryWrapper, entityClass);
        }
    }

    /**
     * A single parameter adds one condition on its field's column and is skipped when the field is
     * not found. A nested parameter wraps its children in one bracketed group, joined to what came
     * before with OR when its join model is OR and with AND otherwise; a group with no children
     * adds nothing.
     */
    private void bulidQueryWrapper(QueryFilterParam queryFilterParam, QueryWrapper<T> queryWrapper, Class entityClass) {
        if (!queryFilterParam.isNest()) {
            //单个
            Field field = getField(entityClass, queryFilterParam.getParamName());
            if (field == null) {
                return;
            }
            String column = findTableFiled(field);
            String value1 = queryFilterParam.getParamValue();
            String value2 = null;
            if (queryFilterParam.getOperationMode() == OperationModel.BETWEEN
                    || queryFilterParam.getOperationMode() == OperationModel.BTW
                    || queryFilterParam.getOperationMode() == OperationModel.NOTBETWEEN
                    || queryFilterParam.getOperationMode() == OperationModel.NOTBTW) {
                // Range operations carry both bounds in one value separated by ','; "10,20" gives
                // 10 and 20, and with only one bound the second stays null.
                String[] values = queryFilterParam.getParamValue().split(",");
                if (values.length >= 1) {
                    value1 = values[0];
                }

                if (values.length >= 2) {
                    value2 = values[1];
                }
            }

            // Both values are converted to the field's type; value2 is null for any operation that
            // is not a range.
            Object result1 = valueOfType(field, value1);
            Object result2 = valueOfType(field, value2);
            String type = queryFilterParam.getOperation();
            buildQueryWrapper(queryWrapper, column, type, result1, result2);
            // Calling or() after the condition makes the next condition join with OR instead of
            // the default AND.
            if (queryFilterParam.getJoinModel() == QueryFilterParam.JoinModel.OR) {
                queryWrapper.or();
            }
        } else {
            //嵌套
            List<QueryFilterParam> subQueryFilterParams = queryFilterParam.getChildrens();
            if (subQueryFilterParams == null || subQueryFilterParams.size() == 0) {
                return;
            }
            if (queryFilterParam.getJoinModel() == QueryFilterParam.JoinModel.OR) {
                queryWrapper.or(subQueryWrapper -> {
                    for (QueryFilterParam subFilterParam : subQueryFilterParams) {
                        bulidQueryWrapper(subFilterParam, subQueryWrapper, entityClass);
                    }
                });
            } else {
                queryWrapper.and(subQueryWrapper -> {
                    for (QueryFilterParam subFilterParam : subQueryFilterParams) {
                        bulidQueryWrapper(subFilterParam, subQueryWrapper, entityClass);
                    }
                });
            }
        }
    }

    /*
     * 新格式的查询表达式 字段_运算_值1_值2
     * */
    private void buildMybatisQuery(String filterParam, QueryWrapper<T> queryWrapper, Class entityClass) throws Exception {
        // A bare OR term, in any case, makes the next condition join with OR.
        if ("OR".equalsIgnoreCase(filterParam)) {
            //或的关系
            queryWrapper.or();
            return;
        }

        // A term reads field_OP_value1[_value2]; "age_BTW_18_30" on an Integer field gives
        // between(age, 18, 30). Because '_' splits the term, a value cannot contain '_', and a
        // term with fewer than three parts is dropped, so ISNULL needs a placeholder value as in
        // "name_ISNULL_x".
        String[] filters = filterParam.split("_");
        if (filters.length < 3) {
            return;
        }
        Field field = getField(entityClass, filters[0]);
        if (field == null) {
            return;
        }
        String column = findTableFiled(field);
        String type = filters[1];
        String value1 = null;
        String value2 = null;
        if (filters.length >= 3) {
            value1 = filters[2];
        }

        if (filters.length >= 4) {
            value2 = filters[3];
        }

        // value2 is null unless a fourth part was given, and valueOfType passes null through
        // unchanged.
        Object result1 = valueOfType(field, value1);
        Object result2 = valueOfType(field, value2);
        buildQueryWrapper(queryWrapper, column, type, result1, result2);
    }

    /*
     * 旧格式的查询表达式 Q_QX_ABC=X0_Q_QX_ABC=X1_Q_QX_BBC=X2
     * */
    private void buildMybatisQuery2(String filterParam, QueryWrapper<T> queryWrapper, Class entityClass) throws Exception {
        if ("OR".equalsIgnoreCase(filterParam)) {
            //或的关系
            queryWrapper.or();
            return;
        }

        String[] paramValPair = filterParam.split("=");
        if (paramValPair.length < 2) {
            return;
        }
        String parseParam = paramValPair[0];
        String parseValue = paramValPair[1];
        String[] filters = parseParam.split("_");

        if (filters.length < 4) {
            return;
        }
        Field field = getField(entityClass, filters[1]);
        String column = findTableFiled(field);
        String type = filters[3];
        String value1 = parseValue;
        String value2 = null;
        if (type.toUpperCase().indexOf("BETWEEN") > -1) {
            String[] values = parseValue.split("_");
            if (values.length >= 1) {
                value1 = values[0];
            }

            if (values.length >= 2) {
                value2 = values[1];
            }
        }

        Object result1 = valueOfType(field, value1);
        Object result2 = valueOfType(field, value2);
        buildQueryWrapper(queryWrapper, column, type, result1, result2);
        if ("QOR".equalsIgnoreCase(filters[0])) {
            queryWrapper.or();
        }
    }

    /**
     * Maps the operation name onto the matching QueryWrapper call. Names match case-sensitively
     * and an unknown name adds nothing; only the BETWEEN forms use result2, and ISNULL and
     * ISNOTNULL use neither value.
     */
    private QueryWrapper<T> buildQueryWrapper(QueryWrapper<T> queryWrapper, String column, String type, Object result1, Object result2) {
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
            case "BTW":
            case "BETWEEN":
                queryWrapper.between(column, result1, result2);
                break;
            case "NOTBTW":
            case "NOTBETWEEN":
                queryWrapper.notBetween(column, result1, result2);
                break;
            case "LK":
            case "LIKE":
                queryWrapper.like(column, result1);
                break;
            case "NLK":
            case "NOTLIKE":
                queryWrapper.notLike(column, result1);
                break;
            case "LFK":
            case "LIKELEFT":
                queryWrapper.likeLeft(column, result1);
                break;
            case "RHK":
            case "LIKERIGHT":
                queryWrapper.likeRight(column, result1);
                break;
            case "ISNULL":
                queryWrapper.isNull(column);
                break;
            case "ISNOTNULL":
                queryWrapper.isNotNull(column);
                break;
            // IN and NOTIN split the value's text on ',', so "a,b,c" becomes in(column, [a, b, c])
            // with string elements whatever the field's type.
            case "IN":
                queryWrapper.in(column, Arrays.asList(result1.toString().split(",")));
                break;
            case "NOTIN":
                queryWrapper.notIn(column, Arrays.asList(result1.toString().split(",")));
                break;
        }
        return queryWrapper;
    }

    /*
     * 根据类型返回对应的值
     * */
    private Object valueOfType(Field field, String value) {
        // Picks the conversion by the field's declared type name; a null value stays null, and a
        // type outside the switch, such as String, keeps the text. A parse failure is rethrown
        // unchecked, and queryMapper catches it.
        try {
            String valueType = field.getType().getName();
            Object result = value;
            if (value == null) {
                return result;
            }
            switch (valueType) {
                case "int":
                case "java.lang.Integer":
                    result = Integer.parseInt(value);
                    break;
                case "long":
                case "java.lang.Long":
                    result = Long.parseLong(value);
                    break;
                case "short":
                case "java.lang.Short":
                    result = Short.parseShort(value);
                    break;
                case "double":
                case "java.lang.Double":
                    result = Double.parseDouble(value);
                    break;
                case "float":
                case "java.lang.Float":
                    result = Float.parseFloat(value);
                    break;
                case "byte":
                case "java.lang.Byte":
                    result = Byte.parseByte(value);
                    break;
                case "java.lang.Boolean":
                case "boolean":
                    // parseBoolean gives true only for "true" in any case; every other text
                    // becomes false.
                    result = Boolean.parseBoolean(value);
                    break;
                case "java.util.Date":
                    // Date text is read with the field's DateTimeFormat pattern, or "yyyy-MM-dd
                    // HH:mm:ss" when the annotation is absent; a pattern other than the four below
                    // leaves the raw string as the value.
                    String dateType = "yyyy-MM-dd HH:mm:ss";
                    boolean isTableField = field.isAnnotationPresent(DateTimeFormat.class);
                    if (isTableField) {
                        DateTimeFormat tableField = field.getAnnotation(DateTimeFormat.class);
                        dateType = tableField.pattern();
                    }

                    switch (dateType) {
                        case "yyyy年MM月dd日":
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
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
                        case "yyyy-MM-dd HH:mm:ss":
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            result = sdf.parse(value);
                            break;
                    }
                    break;
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * TableId's value is read after TableField's, so it wins when a field carries both
     * annotations.
     */
    private String findTableFiled(Field field) {
        String fieldValue = null;
        boolean isTableField = field.isAnnotationPresent(TableField.class);
        boolean isTableId = field.isAnnotationPresent(TableId.class);
        if (isTableField) {
            TableField tableField = field.getAnnotation(TableField.class);
            fieldValue = tableField.value();
        }

        if (isTableId) {
            TableId tableId = field.getAnnotation(TableId.class);
            fieldValue = tableId.value();
        }

        // A field whose annotations name no column maps, as in MyBatis-Plus, to its name in underscore case.
        if (StrUtil.isEmpty(fieldValue)) {
            fieldValue = StringUtils.camelToUnderline(field.getName());
        }

        return fieldValue;
    }

    /**
     * Cuts each ';(' ... ');' group out of the text and builds it into its own AND-joined
     * bracketed group, using the same Q_/QOR_ test as the top level; these groups are added before
     * the remaining terms. The count is the number of ';(' pairs, since removing them shortens the
     * text by 2 each. The first ');' closes the group opened by the first ';(', so groups cannot
     * nest, and a group at the very start, with no ';' before '(', is not found here.
     */
    private String nestingManage(String filterParams, QueryWrapper<T> queryWrapper, Class entityClass) {
        //获取过滤条件中嵌套元素(a,b)的个数
        int count = (filterParams.length() - filterParams.replace(";(", "").length()) / 2;
        //对每个嵌套元素进行处理
        for (int i = 0; i < count; i++) {
            //获取过滤条件中嵌套位置的索引
            int start = filterParams.indexOf(";(");
            // For "a_EQ_1;(b_EQ_2;OR;c_EQ_3);d_EQ_4" the cut text is ";(b_EQ_2;OR;c_EQ_3)", the
            // group adds AND (b = 2 OR c = 3), and "a_EQ_1;d_EQ_4" remains, the ';' after ')'
            // still separating its neighbours.
            int end = filterParams.indexOf(");");
            //确定删除子串
            String deleteStr = filterParams.substring(start, end + 1);
            //确定子查询字符串
            String subFilter = filterParams.substring(start + 2, end);
            //对过滤子查询进行处理
            queryWrapper.and(subQueryWrapper -> {
                // Checked exceptions cannot leave the Consumer, so they are rethrown unchecked and
                // reach queryMapper's catch.
                try {
                    //如果是QOR_Q_打头的表达式
                    boolean isOldFilter = subFilter.startsWith("Q_") || subFilter.startsWith("QOR_");
                    if (isOldFilter) {
                        bulidQueryWrapper2(subFilter, subQueryWrapper, entityClass);
                    } else {
                        bulidQueryWrapper(subFilter, subQueryWrapper, entityClass);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            //删除本次已解析的部分
            filterParams = filterParams.replace(deleteStr, "");
        }

        return filterParams;
    }

    /**
     * True when the text holds a parenthesised run of at least one character with no parentheses
     * inside: "x;(a_EQ_1)" is true, while "()" and "a_EQ_1" are false.
     */
    public static boolean isComplexExpession(String matchParam) {
        String regex = "\\([^\\(\\)]+\\)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(matchParam);
        //子句是否匹配
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }
}
