/*
 * Renders objects as INSERT statement strings, one per object, with backtick-quoted table and
 * column names. beanToMap supplies column values from the object's own declared fields.
 * getInsertSql then formats each value by type: null as null, BigDecimal rounded, Date as
 * date-time text, and anything else as escaped quoted text.
 */
package com.garralin.ns.sys.utils;

import cn.hutool.core.collection.CollectionUtil;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SqlUtil {



    /**
     * 根据对象字段生成 INSERT 语句
     */
    public static <T> List<String> getInsertSql(List<T> list,String table) {

        // A null or empty list gives null, not an empty list.
        if(!CollectionUtil.isEmpty(list)){
            List<String> results =new ArrayList<>();
            for (T t:list ){
                try {

                    Map<String, Object> map = beanToMap(t);

                    StringBuffer head = new StringBuffer("INSERT INTO `" + table + "` ( ");
                    StringBuffer end = new StringBuffer(" ) VALUES ( ");
                    String result = "";

                    // Column names and values are appended in the same loop, so they stay aligned
                    // even though HashMap iteration order, and with it the column order, is not
                    // fixed.
                    for (String key : map.keySet()) {
                        head.append(" `" + key + "`,");

                        Object val = map.get(key);
                        if (val == null) {
                            end.append(" null , ");
                            continue;
                        } else if (val instanceof BigDecimal) {
                            // Rounded to 2 places with HALF_DOWN and written as plain text, e.g.
                            // 2.345 becomes 2.34.
                            BigDecimal b = new BigDecimal(val.toString());
                            if (b != null) {
                                b = b.setScale(2, RoundingMode.HALF_DOWN);
                            } else {
                                b = BigDecimal.ZERO;
                            }
                            end.append(" '" + b.toPlainString() + "', ");
                        } else if (val instanceof java.util.Date) {

                            Date b = (Date) val;

                            end.append(" '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(b) + "', ");
                        } else {
                            // 转义反斜杠和单引号，避免值破坏语句
                            end.append(" '" + val.toString().replace("\\", "\\\\").replace("'", "''") + "', ");
                        }
                    }
                    result = head.toString();
                    // Drops the trailing comma of the column list. The values part loses its
                    // trailing ", " below, e.g. " 'x',  null , " ends as " 'x',  null" before " );
                    // " is added.
                    result = result.substring(0, result.length() - 1);
                    String values = end.toString();
                    result += values.substring(0, values.length() - 2) + " ); ";

                    results.add(result);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            return results;
        }
       return null;
    }

    /**
     * Only fields declared on the object's own class are read, not inherited ones; setAccessible
     * lets private fields be read.
     */
    public static Map<String, Object> beanToMap(Object object) throws IllegalAccessException {
        Map<String, Object> map = new HashMap<>();
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            map.put(field.getName(), field.get(object));
        }
        return map;
    }
}
