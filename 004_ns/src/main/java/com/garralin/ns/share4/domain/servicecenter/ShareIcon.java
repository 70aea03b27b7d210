/*
 * Maps one row of tb_share4_icon, which stores an image and its thumbnail as plain text columns
 * keyed by id.
 */
package com.garralin.ns.share4.domain.servicecenter;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 小图标表：图片与缩略图均为 base64 文本
 */
@Data
@TableName(value = "tb_share4_icon")
public class ShareIcon implements Serializable {
    @TableId(value = "f_id")
    private String id;
    @TableField(value = "f_icon")
    private String icon;
    /**
     * The column is f_thumnail, spelled this way, and the mapping must match it exactly.
     */
    @TableField(value = "f_thumnail")
    private String thumnail;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
