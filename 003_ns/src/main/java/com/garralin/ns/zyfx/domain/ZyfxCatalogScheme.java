/*
 * MyBatis-Plus entity for rows of tb_zyfx_catalog_scheme; Lombok @Data generates its accessors,
 * equals, hashCode and toString. Each column field maps to an f_-prefixed column, and the one
 * non-column field holds nested schemes of the same type once other code sets it.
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
 * 目录方案
 */
@Data
@TableName("tb_zyfx_catalog_scheme")
public class ZyfxCatalogScheme implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * On insert MyBatis-Plus fills a null id with a generated UUID string.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_pid")
    private String pid;

    @TableField("f_isdefault")
    private Integer isdefault;

    @TableField("f_key")
    private String key;

    @TableField("f_name")
    private String name;

    @TableField("f_sort")
    private Integer sort;

    @TableField("f_createtime")
    private Date createtime;

    @TableField(exist = false)
    private List<ZyfxCatalogScheme> children;
}
