/*
 * Maps one file attached to a service application in tb_share4_service_apply_attachment, with its
 * display name, file type and stored path.
 */
package com.garralin.ns.share4.domain.servicecenter;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 服务申请附件（文件服务上的路径）
 */
@Data
@TableName(value = "tb_share4_service_apply_attachment")
public class ShareServiceApplyAttachment implements Serializable {
    @TableId(value = "f_id")
    private String id;
    /**
     * Holds the id of the owning ShareServiceApplyInfo row.
     */
    @TableField(value = "f_applyid")
    private String applyId;
    @TableField(value = "f_name")
    private String name;
    @TableField(value = "f_filetype")
    private String fileType;
    /**
     * Holds the location on the file service, not a local filesystem path.
     */
    @TableField(value = "f_path")
    private String path;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
