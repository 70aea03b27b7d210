/*
 * Converts a filter string into a MyBatis-Plus QueryWrapper over the columns of a given entity
 * class. queryMapper splits the string on ";" into conditions, calls or() for a condition that is
 * exactly "OR", and passes each condition of two or more "_"-separated parts to query. query finds
 * the named field by reflection, gets its column from findTableFiled, converts the value parts to
 * the field's Java type with valueOfType or valuesOfType, and adds the operator's condition. Every
 * condition goes into the one wrapper created by queryMapper, so conditions are ANDed unless an
 * "OR" stands between them, as in "age_GT_18;OR;name_EQ_bob".
 */
package com.garralin.ns.rule.config;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 功能描述: 将过滤条件字符串转换为 MyBatis-plus 查询条件
 *
 * @className MyBatisQueryConfig
 */
@Configuration
public class MyBatisQueryConfig<T> {
    /**
     * 功能描述: 解析过滤条件，条件之间以";"分隔，字段、操作类型与取值之间以"_"分隔，单独的"OR"表示或连接
     * @param criterion
     * @return com.baomidou.mybatisplus.core.conditions.query.QueryWrapper
     */
    public QueryWrapper queryMapper(String criterion,Class clazz) throws Exception{
        // A fresh wrapper is made per call, and a blank or null criterion returns it empty, so the
        // query applies no conditions.
        QueryWrapper<T> columnQueryWrapper = new QueryWrapper<>();
        if(StrUtil.isBlank(criterion)){
            return columnQueryWrapper;
        }
        try {
            // String.split drops trailing empty pieces, so "age_EQ_1;" yields one condition, while
            // the empty piece in "a_EQ_1;;b_EQ_2" becomes [""], a single part that is not "OR" and
            // is skipped.
            String[] filtersSplit =criterion.split(";");
            for (String s : filtersSplit) {
                // Parts are split on every "_", so a value containing "_" is cut there:
                // "name_LIKE_a_b" gives the value "a" and a fourth part "b".
                String[] filter = s.split("_");
                // Only a piece made of underscores alone, such as "_", splits to zero parts and is
                // skipped.
                if (filter.length == 0) {
                } else if (filter.length > 1) {
                    columnQueryWrapper = query(filter,columnQueryWrapper,clazz);
                } else {
                    // A one-part piece only matters when it is exactly "OR" (case-sensitive): it
                    // makes the next condition OR-joined to the previous one, and any other single
                    // word is ignored.
                    if("OR".equals(filter[0])){
                        columnQueryWrapper.or();
                    }
                }
            }
        }catch (Exception e){
            // A failure is passed on to the caller, so no wrapper with only some of the conditions
            // is returned.
            throw e;
        }
        return columnQueryWrapper;
    }

    /**
     * 功能描述: 根据单个过滤条件向查询构造器追加条件
     * @param filter
     * @param columnQueryWrapper
     * @return com.baomidou.mybatisplus.core.conditions.query.QueryWrapper
     */
    private QueryWrapper query(String[] filter,QueryWrapper<T> columnQueryWrapper,Class clazz) throws Exception {
        // getDeclaredField only finds fields declared on clazz itself, not inherited ones, and
        // throws NoSuchFieldException for an unknown name, which queryMapper passes on to its
        // caller.
        Field field = clazz.getDeclaredField(filter[0]);
        // The column is named by @TableField or @TableId, else is the field name in underscore case.
        String column = findTableFiled(field);
        // The second part picks the operator, and an unknown operator reaches the default branch
        // and adds nothing.
        String type = filter[1];
        String value = null;
        String values = null;
        // Parts three and four are optional: "age_ISNULL" leaves both null, "age_GT_18" sets only
        // value, and "age_BETWEEN_18_30" sets both.
        if(filter.length >= 3){
            value =  filter[2];
        }
        if(filter.length >= 4){
            values =  filter[3];
        }
        // Both parts are converted to the field's Java type, an IN or NOTIN list item by item
        // below. A missing part stays null.
        Object result = ("IN".equals(type) || "NOTIN".equals(type)) ? value : valueOfType(field,value);
        // results is only read by BETWEEN and NOTBETWEEN; with an int field, "age_BETWEEN_18_30"
        // gives between(column, 18, 30).
        Object results = valueOfType(field,values);
        switch (type) {
            //如果相同
            case "EQ":
                columnQueryWrapper.eq(column, result);
                break;
            case "NE":
                columnQueryWrapper.ne(column, result);
                break;
            case "GT":
                columnQueryWrapper.gt(column, result);
                break;
            case "GE":
                columnQueryWrapper.ge(column, result);
                break;
            case "LT":
                columnQueryWrapper.lt(column, result);
                break;
            case "LE":
                columnQueryWrapper.le(column, result);
                break;
            case "BETWEEN":
                columnQueryWrapper.between(column, result, results);
                break;
            case "NOTBETWEEN":
                columnQueryWrapper.notBetween(column, result, results);
                break;
            case "LIKE":
                columnQueryWrapper.like(column, result);
                break;
            case "NOTLIKE":
                columnQueryWrapper.notLike(column,result);
                break;
            case "LIKELEFT":
                columnQueryWrapper.likeLeft(column,result);
                break;
            case "LIKERIGHT":
                columnQueryWrapper.likeRight(column,result);
                break;
            // ISNULL and ISNOTNULL use only the column, and any value parts given with them are
            // ignored.
            case "ISNULL":
                columnQueryWrapper.isNull(column);
                break;
            case "ISNOTNULL":
                columnQueryWrapper.isNotNull(column);
                break;
            case "IN":
                // The third part is a comma list, e.g. "code_IN_a,b,c" gives ["a","b","c"]. Each
                // item is converted to the field's Java type.
                columnQueryWrapper.in(column,valuesOfType(field,result.toString()));
                break;
            // NOTIN handles the list the same way as IN, and both require the third part, since
            // toString is called on it.
            case "NOTIN":
                columnQueryWrapper.notIn(column,valuesOfType(field,result.toString()));
                break;
            default:
                break;
        }
        return columnQueryWrapper;
    }

    /**
     * 功能描述:根据类型转换成相应类型
     * @param field
     * @param value
     * @return java.lang.Object
     */
    private Object valueOfType(Field field,String value) throws Exception{
        // Class.getName gives "int" for a primitive and "java.lang.Integer" for its wrapper, so
        // each case lists both spellings; a type not listed, such as BigDecimal, leaves the raw
        // String.
        String valueType = field.getType().getName();
        Object result = value;
        // A null value, from a missing part, is returned as null without conversion.
        if(value != null){
            switch (valueType) {
                case "java.lang.String":
                    break;
                // Numeric parsing throws NumberFormatException for text such as "abc" or "", and
                // the exception propagates up to queryMapper.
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
                // Boolean.parseBoolean never throws: only "true" in any letter case gives true,
                // while "yes" or "1" give false.
                case "java.lang.Boolean":
                case "boolean":
                    result = Boolean.parseBoolean(value);
                    break;
                case "java.util.Date":
                    String dateType = "yyyy-MM-dd HH:mm:ss";
                    // The pattern comes from the field's @DateTimeFormat when present, and
                    // otherwise stays "yyyy-MM-dd HH:mm:ss".
                    boolean isTableField = field.isAnnotationPresent(org.springframework.format.annotation.DateTimeFormat.class);
                    if (isTableField) {
                        DateTimeFormat tableField = field.getAnnotation(DateTimeFormat.class);
                        dateType = tableField.pattern();
                    }
                    // Only these four patterns are parsed, and any other pattern, including an
                    // empty one, falls to default and keeps the raw String. A text that does not
                    // match the chosen pattern makes parse throw ParseException.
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
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * 功能描述:将逗号分隔的取值逐个转换成相应类型
     * @param field
     * @param values
     * @return java.util.List
     */
    private List<Object> valuesOfType(Field field,String values) throws Exception{
        // Each comma-separated item goes through valueOfType, so for a Long field "1,2,3" becomes
        // [1L, 2L, 3L]; trailing commas are dropped by split.
        List<Object> results = new ArrayList<>();
        for (String value : values.split(",")) {
            results.add(valueOfType(field,value));
        }
        return results;
    }

    /**
     * 功能描述: 判断对象属性是否被@TableField 或@TableId 注解过
     * @param field
     * @return java.lang.String
     */
    private String findTableFiled(Field field){
        // Stays null until an annotation supplies a name, and an annotation whose value is left
        // empty still falls back to the name conversion below.
        String fieldValue = null;
        boolean isTableField = field.isAnnotationPresent(com.baomidou.mybatisplus.annotation.TableField.class);
        boolean isTableId = field.isAnnotationPresent(com.baomidou.mybatisplus.annotation.TableId.class);
        if(isTableField){
            TableField tableField = field.getAnnotation(TableField.class);
            fieldValue = tableField.value();
        }
        // This is checked after @TableField, so when both annotations are present the @TableId
        // name wins.
        if(isTableId){
            TableId tableId = field.getAnnotation(TableId.class);
            fieldValue = tableId.value();
        }
        // A field whose annotations name no column maps, as in MyBatis-Plus, to its name in underscore case.
        if(StrUtil.isEmpty(fieldValue)){
            fieldValue = StringUtils.camelToUnderline(field.getName());
        }
        return fieldValue;
    }
}
