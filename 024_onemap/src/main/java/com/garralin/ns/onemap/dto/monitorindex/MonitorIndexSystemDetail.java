/*
 * Lombok-built node of a monitoring index tree, holding one index's value, unit and JSON legend;
 * child nodes sit in a transient list that Java serialization skips.
 */
package com.garralin.ns.onemap.dto.monitorindex;

import com.alibaba.fastjson.JSONArray;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class MonitorIndexSystemDetail {
    private Long id;
    private String name;
    private String indexId;
    private String indexUnit;
    private Double indexValue;
    private JSONArray legend;
    //非持久化字段
    private transient List<MonitorIndexSystemDetail> children ;
}
