/*
 * Maps a catalog node to a version table for one year, read from a JSON array with fastjson.
 * listFromJSON gives null for null or empty text and otherwise parses the array. findByYear then
 * returns the first element whose year matches, or null.
 */
package com.garralin.ns.onemap.ztfx.dto;

import com.alibaba.fastjson.JSON;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * @ClassName VersionTableMapping
 * @Description 节点，版本表映射
 **/
@Data
public class VersionTableMapping implements Serializable {

    //点位ID
    private String nodeId;
    //版本表Id
    private String datasetId;
    //版本表类型
    private Integer datasetType;
    //点位类型
    private Integer featureType;
    //年度
    private String year;
    //点位名称
    private String nodeName;

    public static List<VersionTableMapping> listFromJSON(String jsonStr){
        if (StringUtils.isEmpty(jsonStr)){
            return null;
        }

        return JSON.parseArray(jsonStr, VersionTableMapping.class);
    }

    public static VersionTableMapping findByYear(List<VersionTableMapping> lst, String year){
        if (lst ==null){
            return null;
        }

        for(VersionTableMapping map:lst){
            // A null year matches only an element whose year is null. An empty year also passes
            // the check below, so it returns the first element whose year is null or empty.
            if (StringUtils.isEmpty(year) && map.getYear()==null){
                return map;
            }
            if (year != null && year.equals(map.getYear())){
                return map;
            }
        }

        return null;
    }
}
