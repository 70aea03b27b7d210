/*
 * Maps a row of tb_share4_service_interface, which links an application service to one of its
 * interfaces through serviceid and carries a hidden soft-delete flag.
 */
package com.garralin.ns.share4.domain.servicecenter;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.Data;

/**
 * 应用服务包含的服务接口
 */
@Data
@TableName(value = "tb_share4_service_interface")
public class ShareServiceInterface implements Serializable {
    @TableId(value = "f_id")
    private String id;
    @TableField(value = "f_serviceid")
    private String serviceid;
    /**
     * The flag is hidden from JSON in both directions and defaults to 0 on new objects.
     */
    @TableField(value = "f_isdel")
    @JsonIgnore
    private Integer isDel = 0;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
