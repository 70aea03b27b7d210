/*
 * MyBatis-Plus entity for sensor_record rows with the same fields as DeviceRecord; the tests find
 * rows by deviceid, both by prefix and by exact value.
 */
package com.garralin.ns.sx.biz.dzzh.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("sensor_record")
public class SensorRecord {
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
