/*
 * Maps tb_zyfx_object_geom, which stores a center point x and y keyed by the object's id in f_id.
 * BigDecimal keeps the stored coordinates exact, without binary floating-point rounding.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
* <p>
    * 服务几何值表
    * </p>
*/
@Data
@TableName("tb_zyfx_object_geom")
public class ZyfxObjectGeom implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 要素id
     */
    @TableId("f_id")
    private String  id;

    /**
     * 中心点x
     */
    @TableField("f_centerx")
    private BigDecimal centerx;


    /**
     * 中心点y
     */
    @TableField("f_centery")
    private BigDecimal centery;


}
