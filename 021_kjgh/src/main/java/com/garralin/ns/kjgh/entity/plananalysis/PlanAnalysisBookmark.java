/*
 * Maps one saved analysis bookmark to a row of tb_kjgh_hg_bookmark through MyBatis-Plus, with
 * Lombok @Data generating accessors, equals, hashCode and toString. The @NotNull marks are Jakarta
 * Bean Validation constraints that apply only where the object is validated. xmwz and createTime
 * carry no such mark and may be null.
 */
package com.garralin.ns.kjgh.entity.plananalysis;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import jakarta.validation.constraints.NotNull;

import java.util.Date;

import lombok.Data;

@Data
@TableName("tb_kjgh_hg_bookmark")
public class PlanAnalysisBookmark {
    /**
     * On insert, MyBatis-Plus fills a null id with a generated value.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_userid")
    @NotNull
    private String userId;

    @TableField("f_xmbh")
    @NotNull
    private String xmbh;

    @TableField("f_xmmc")
    @NotNull
    private String xmmc;

    @TableField("f_xmwz")
    private String xmwz;

    @TableField("f_ydlx")
    @NotNull
    private String ydlx;

    /**
     * The Java name wkt differs from its column f_shape, so this annotation supplies the mapping.
     */
    @TableField("f_shape")
    @NotNull
    private String wkt;

    /**
     * 面积
     */
    @TableField("f_area")
    @NotNull
    private Double area;

    /**
     * 图层集合
     */
    @TableField("f_layer")
    @NotNull
    private String layerIds;

    @TableField("f_resultinfo")
    @NotNull
    private String resultInfo;

    @TableField("f_createtime")
    private Date createTime;
}
