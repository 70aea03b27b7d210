/*
 * MyBatis-Plus entity for tb_share_datadelivery_file, one row per submitted file linked to a form
 * by formId, with a UUID string id assigned on insert when null.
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
 * 汇交文件
 */
@Data
@TableName("tb_share_datadelivery_file")
public class DataDeliveryFile implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_formid")
    private String formId;

    @TableField("f_name")
    private String name;

    /**
     * Size is stored as text, so numeric comparisons need parsing first.
     */
    @TableField("f_size")
    private String size;

    @TableField("f_style")
    private String style;

    @TableField("f_path")
    private String path;

    @TableField("f_createuser")
    private String createUser;

    @TableField("f_createtime")
    private Date createTime;

    @TableField("f_partcount")
    private Long partCount;

    @TableField("f_downloadurl")
    private String downloadUrl;

    /**
     * ratio and index are not columns; they exist only on the Java object and are never read or
     * written by SQL.
     */
    @TableField(exist = false)
    private String ratio;

    @TableField(exist = false)
    private Integer index;
}
