/*
 * MyBatis-Plus entity for tb_data_upinfo rows, with type and time mapped to f_type and f_time; the
 * platform test counts rows with state 1 for one type and day.
 */
package com.garralin.ns.sx.biz.dzzh.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("tb_data_upinfo")
public class DataUpInfo {
    private String id;
    @TableField("f_type")
    private String type;
    @TableField("f_time")
    private String time;
    private Long count;
    private Integer state;
}
