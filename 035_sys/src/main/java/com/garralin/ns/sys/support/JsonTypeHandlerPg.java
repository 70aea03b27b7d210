/*
 * MyBatis type handler: writes go out as a PGobject typed json, and reads come back through the
 * fastjson JSON.parse call. BaseTypeHandler handles null writes, and this class maps null reads to
 * null.
 */
package com.garralin.ns.sys.support;

import com.alibaba.fastjson.JSON;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;
import org.postgresql.util.PGobject;

/**
 * PostgreSQL json 列与 Java 对象之间的转换（写入为 json，读出为 JSONObject/JSONArray）
 */
@MappedTypes(Object.class)
@MappedJdbcTypes(JdbcType.OTHER)
public class JsonTypeHandlerPg extends BaseTypeHandler<Object> {

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, Object parameter, JdbcType jdbcType) throws SQLException {
        PGobject json = new PGobject();
        // Typing the object as json lets PostgreSQL accept it for a json column instead of
        // rejecting it as plain text.
        json.setType("json");
        // A String is taken as ready JSON text and sent unchanged; any other value is serialized
        // by fastjson.
        json.setValue(parameter instanceof String ? (String) parameter : JSON.toJSONString(parameter));
        ps.setObject(i, json);
    }

    @Override
    public Object getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return parse(rs.getString(columnName));
    }

    @Override
    public Object getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return parse(rs.getString(columnIndex));
    }

    @Override
    public Object getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return parse(cs.getString(columnIndex));
    }

    private Object parse(String json) {
        // A JSON scalar such as 5 parses to a number, not an object.
        return json == null ? null : JSON.parse(json);
    }
}
