/*
 * MyBatis-Plus entity for one row of table tb_smart_ydsphlpd_taskdata. It holds the paths of an
 * uploaded txt file and the shapefile converted from it, that layer's name, the directory of tile
 * results, the analysis result text and a bounding box. Lombok generates the accessors, builder
 * and both constructors.
 */
package com.garralin.ns.smart.ydsphlpd.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用地审批核发及占补平衡预审帮办导则分析任务
 **/
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("tb_smart_ydsphlpd_taskdata")
public class TbYdsphlpdTaskData implements Serializable {


    /**
     * With ASSIGN_UUID, MyBatis-Plus fills this string key with a generated UUID on insert when no
     * id is set.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    /**
     * 对应清单关联企业数据的dsKey
     **/
    @TableField(value = "f_dskey")
    private String dsKey;

    /**
     * 用户上传的关联企业edf数据，此处为txt
     **/
    @TableField(value = "f_txt_path")
    private String txtPath;

    /**
     * txt转shp路径
     **/
    @TableField(value = "f_shp_path")
    private String shpPath;

    /**
     * txt转shp图层名
     **/
    @TableField(value = "f_shp_layername")
    private String shpLayerName;

    /**
     * 切图结果存在的目录名
     **/
    @TableField(value = "f_blocks")
    private String blocks;

    /**
     * 切图分析结果
     **/
    @TableField(value = "f_result_detail")
    private String resultDetail;

    /**
     * 用户提交清单图斑中的，txt范围）
     **/
    @TableField(value = "f_xmin")
    private Double xmin;

    /**
     * Upper x bound, paired with xmin to give the txt range's x extent.
     */
    @TableField(value = "f_xmax")
    private Double xmax;

    /**
     * Lower y bound, paired with ymax for the y extent.
     */
    @TableField(value = "f_ymin")
    private Double ymin;
    /**
     * Nullable Double like the other bounds, so a row can be saved before its extent is known.
     */
    @TableField(value = "f_ymax")
    private Double ymax;
}
