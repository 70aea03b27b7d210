/*
 * MyBatis-Plus entity holding only an id and the f_applyid column of tb_zyfx_data_apply; Lombok
 * @Data supplies its accessors.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据申请
 */
@Data
@TableName("tb_zyfx_data_apply")
public class ZyfxDataApply implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A null id is filled with a generated UUID when MyBatis-Plus inserts the row.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_applyid")
    private String applyid;
}
