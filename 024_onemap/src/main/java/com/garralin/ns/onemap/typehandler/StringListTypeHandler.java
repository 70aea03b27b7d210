/*
 * MyBatis type handler that stores a list of strings in one VARCHAR column. It joins the elements
 * with && on writing and splits the column text back into a list when reading by column name or
 * index. Elements must not contain &&, or they come back split apart.
 */
package com.garralin.ns.onemap.typehandler;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;

@MappedJdbcTypes(JdbcType.VARCHAR)
@MappedTypes({List.class})
public class StringListTypeHandler extends BaseTypeHandler<List<String>> {

    // The same separator is used for writing and reading; as a regex it has no special characters,
    // so split matches it literally.
    private static final String SPILT_STR="&&";

    @Override
    public void setNonNullParameter(PreparedStatement preparedStatement,int i,List<String> stringList, JdbcType jdbcType) throws SQLException {
        // The base class handles null lists, so this only sees non-null ones; for example [a, b]
        // is written as a&&b.
        preparedStatement.setString(i, String.join(SPILT_STR, stringList));
    }

    @Override
    public List<String> getNullableResult(ResultSet resultSet, String columName) throws SQLException {
        String strs=resultSet.getString(columName);
        if (strs == null) {
            return null;
        }
        // a&&b reads back as [a, b]. Split drops trailing empty strings, and an empty column gives
        // a one-element list holding an empty string. The returned list is fixed-size.
        return Arrays.asList(strs.split(SPILT_STR));
    }

    @Override
    public List<String> getNullableResult(ResultSet resultSet, int columIndex) throws SQLException {
        String strs=resultSet.getString(columIndex);
        if (strs == null) {
            return null;
        }
        return Arrays.asList(strs.split(SPILT_STR));
    }

    @Override
    public List<String> getNullableResult(CallableStatement callableStatement, int i) throws SQLException {
        return null;
    }

}
