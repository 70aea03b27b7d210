/*
 * Carries one REST service entry for sharing: group, name, proxy and service URLs, id,
 * description, year, apply items, a bounding extent and region codes, names and permission limits.
 * Lombok generates the accessors, equals, hashCode, toString, a builder and both constructors.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RestServiceProxy implements Serializable {

    /**
     * Kept out of MyBatis-Plus column mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = -1781676039690866999L;

    // 名称 {name}
    private String group;
    // 编码 {code}
    private String name;
    // 服务代理
    private String proxyUrl;
    // 服务编号（目录）
    private String id;
    // 描述 {desc}
    private String desc;
    // 年份 {year}
    private String year;
    // 服务分级（目录）
    private List<Integer> applyItems;
    /**
     * Primitive doubles, so any bound left unset by the no-arg constructor or the builder reads as
     * 0.0, not null.
     */
    private double xmin;
    private double xmax;
    private double ymin;
    private double ymax;
    // 服务URL {url}
    private String url;
    // 行政区名称（目录）
    private String xzqName;
    // 行政区code（目录）
    private String xzq;
    // 行政区权限控制编码
    private String xzqLimit;
    // 行政区权限控制名称
    private String xzqLimitName;
}
