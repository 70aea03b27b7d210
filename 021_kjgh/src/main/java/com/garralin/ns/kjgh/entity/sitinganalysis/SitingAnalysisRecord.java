package com.garralin.ns.kjgh.entity.sitinganalysis;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 选址分析
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@TableName("tb_kjgh_siting_analysisrecord")
public class SitingAnalysisRecord {
    /**
     * 主键
     */

    @TableId("f_id")
    private String id;

    /**
     * 分析数据有关数据id
     */
    @TableField("f_analysisfeatureclassid")
    private String analysisFeatureclassId;

    /**
     * 行政区代码
     */
    @TableField("f_xzqdm")
    private String xzqdm;

    /**
     * 项目名称
     */
    @TableField("f_projectname")
    private String projectName;

    /**
     * 用地单位
     */
    @TableField("f_projectunit")
    private String projectUnit;

    /**
     * 规划用地最小面积
     */
    @TableField("f_minarea")
    private Double minArea;

    /**
     * 规划用地最大面积
     */
    @TableField("f_maxarea")
    private Double maxArea;

    /**
     * 地类类型
     */
    @TableField("f_ydlx")
    private String ydlx;

    /**
     * 叠加图层id（逗号分隔）
     */
    @TableField("f_usedlayerids")
    private String usedLayerIds;

    /**
     * 选址分析项目列表（1：n）
     */
    @JsonIgnore
    private transient List<SitingAnalysisItem> analysisItemList;
}
