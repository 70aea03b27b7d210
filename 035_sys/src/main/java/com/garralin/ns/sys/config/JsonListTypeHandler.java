/*
 * A MyBatis type handler base that stores a List as JSON text and reads it back with Jackson.
 * Writes serialize through the shared mapper. All three read paths go through parse, using the
 * element type the subclass supplies.
 */
package com.garralin.ns.sys.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * JSON 文本列与 List&lt;T&gt; 之间的转换；子类给出元素类型
 */
public abstract class JsonListTypeHandler<T> extends BaseTypeHandler<List<T>> {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A subclass returns an anonymous TypeReference, such as new TypeReference<List<Foo>>(){}, so
     * elements come back as Foo rather than as maps.
     */
    protected abstract TypeReference<List<T>> specificType();

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, List<T> parameter, JdbcType jdbcType) throws SQLException {
        try {
            // BaseTypeHandler handles a null list before this method is reached. The JSON text is
            // bound with Types.OTHER, which leaves the column type to the driver.
            ps.setObject(i, MAPPER.writeValueAsString(parameter), Types.OTHER);
        } catch (JsonProcessingException e) {
            throw new SQLException(e);
        }
    }

    @Override
    public List<T> getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return parse(rs.getString(columnName));
    }

    @Override
    public List<T> getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return parse(rs.getString(columnIndex));
    }

    @Override
    public List<T> getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return parse(cs.getString(columnIndex));
    }

    private List<T> parse(String json) throws SQLException {
        // SQL NULL yields a null list, while the text "[]" yields an empty one.
        if (json == null) {
            return null;
        }
        try {
            return MAPPER.readValue(json, specificType());
        } catch (JsonProcessingException e) {
            // Jackson errors are wrapped in SQLException, so they surface like other database
            // errors.
            throw new SQLException(e);
        }
    }
}
