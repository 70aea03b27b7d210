/*
 * Serializable holder pairing a WKT geometry string with its coordinate system code.
 */
package com.garralin.ns.geoserver3.dto.file2wkt;

import lombok.Data;

import java.io.Serializable;

@Data
public class BlockDTO implements Serializable {

    /**
     * 图斑范围
     */
    private String wkt;

    /**
     * 范围坐标系
     */
    private Integer wkid;

}
