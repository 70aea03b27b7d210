package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("tb_biz_mapservice")
public class BizMapService {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField(exist = false)
    private ServiceApply apply;
}
