/*
 * Maps one row of tb_share4_appservice holding an app's labels, descriptions and image fields,
 * with Lombok-generated accessors. It also carries a list of ShareServiceInterface objects that is
 * not a column and stays null until code sets it.
 */
package com.garralin.ns.share4.domain.servicecenter;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
@TableName(value ="tb_share4_appservice")
public class ShareAppservice implements Serializable {
    @TableId(value = "f_id",type=IdType.NONE)
    private String id;
    @TableField(value = "f_labels")
    private String labels;
    @TableField(value = "f_desc")
    private String desc;
    @TableField(value = "f_detailimg")
    private String detailImg;
    @TableField(value = "f_homedesc")
    private String homedesc;
    @TableField(value = "f_homeimg")
    private String homeImg;
    @TableField(value = "f_isdel")
    @JsonIgnore
    private Integer isDel = 0;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * 获取该应用下包含的服务接口列表
     */
    @TableField(exist = false)
    private List<ShareServiceInterface> interfaceList;
}
