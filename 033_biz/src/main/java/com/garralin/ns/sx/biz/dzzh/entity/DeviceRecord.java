/*
 * MyBatis-Plus entity for device_record rows, holding location, area names, a details string and
 * an upload time; the detail lookup in tests matches deviceid rather than id.
 */
package com.garralin.ns.sx.biz.dzzh.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("device_record")
public class DeviceRecord {
    private String id;
    private String areacode;
    private String city;
    private String country;
    private Double lat;
    private Double lon;
    private String details;
    private String uptime;
    private String deviceid;
}
