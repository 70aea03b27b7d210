/*
 * MyBatis-Plus entity for tb_zyfx_files. Each row is an attachment tied to an object id and holds
 * its storage location, name, size and type fields. Lombok @Data supplies its accessors.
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
 * 资源附件
 */
@Data
@TableName("tb_zyfx_files")
public class ZyfxFiles implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_objectid")
    private String objectid;

    @TableField("f_tag")
    private String tag;

    @TableField("f_serverid")
    private String serverid;

    @TableField("f_url")
    private String url;

    @TableField("f_name")
    private String name;

    @TableField("f_pid")
    private String pid;

    /**
     * Size is stored as a String, so any numeric comparison or sum has to parse it first.
     */
    @TableField("f_size")
    private String size;

    @TableField("f_type")
    private Integer type;

    @TableField("f_endpoint")
    private String endPoint;

    @TableField("f_filetype")
    private String filetype;

    @TableField("f_snapshot")
    private String snapshot;
}
