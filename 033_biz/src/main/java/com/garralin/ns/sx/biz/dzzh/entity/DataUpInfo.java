package com.garralin.ns.sx.biz.dzzh.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("tb_data_upinfo")
public class DataUpInfo {
    private String id;
    private String type;
    private String time;
    private Long count;
    private Integer state;
}
