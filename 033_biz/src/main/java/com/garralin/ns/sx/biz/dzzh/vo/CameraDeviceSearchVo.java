/*
 * Camera device search input with name and region filters, plus a longitude, a latitude and a
 * distance.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import lombok.Data;

@Data
public class CameraDeviceSearchVo {
    private String deviceName;
    private String regionId;
    private String regionCode;
    private Double longitude;
    private Double latitude;
    private Long distance;
}
