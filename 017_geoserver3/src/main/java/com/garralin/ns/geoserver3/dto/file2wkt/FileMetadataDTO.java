/*
 * Serializable holder for metadata that accompanies a block's coordinates: parcel info, non-closed
 * flag, shape type, unit, zone number and conversion parameters. The boxed numeric fields stay
 * null when unset.
 */
package com.garralin.ns.geoserver3.dto.file2wkt;

import lombok.Data;

import java.io.Serializable;

@Data
public class FileMetadataDTO implements Serializable {

    /**
     * 宗地信息
     */
    private String zbx;

    /**
     * 范围非封闭
     */
    private Integer fdfs = null;

    /**
     * 图元类型
     */
    private String tylx;

    /**
     * 坐标单位
     */
    private String unit;

    /**
     * 带号
     */
    private Integer dh = null;

    private Double jd;

    /**
     * 转换参数
     */
    private String zhcs;

}
