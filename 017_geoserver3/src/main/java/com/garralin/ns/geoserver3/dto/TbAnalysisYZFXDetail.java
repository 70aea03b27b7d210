package com.garralin.ns.geoserver3.dto;

import java.util.List;

import lombok.Data;

/**
 * 压占分析任务表单参数
 */
@Data
public class TbAnalysisYZFXDetail extends TbAnalysisBaseInfo {

    /**
     * 规划数据图层名称
     */
    private String layer;

    /**
     * 图层别名
     */
    private String layerAlias;

    /**
     * 筛选条件
     */
    private String whereclause;

    /**
     * 主键字段名称
     */
    private String primaryField;

    /**
     * 空间字段名称
     */
    private String shapeField;

    /**
     * 分析结果数据源
     */
    private String datasourceKey;

    /**
     * 最大单次分析面积
     */
    private Double maxAnalysisArea = 100000000D;

    /**
     * 分析结果纠正
     */
    private Integer adjustResult;

    /**
     * json格式的字段元数据
     */
    private String metadataJSON;

    /**
     * 自定义实现类
     */
    private String customServiceClass;

    /**
     * 自定义其他配置
     * 例如：{"urls":"服务地址","enableintersect":true}
     * urls：调用的服务地址，参照压占分析的话就这么写
     * 如果是调用第二套压占分析的话，这么写：{"urls2":"服务地址","enableintersect":true}
     * <p>
     * enableintersect：是否开启压占分析
     */
    private String customConfig;

    /**
     * 版本表信息
     * json格式：
     * {"datasource":"XMJ_DatasourceKey","dbname":"","mapping":[
     * {"from":"s_fromVer","to":"s_toVer","table":"a_gl_zx_build","workspace":"szth_tdgl","layer":"A_GL_ZX_BUILD",
     * "schema":"szth_tdgl","fields":[{"from":"PROJECTNAME2","to":"XMMC","type":0},{"from":"PROJECTCODE2",
     * "to":"XMBH","type":0}],
     * "filters":[{"from":"PROJECTNAME2","to":"XMMC","type":0}],"shapeType":"Polygon","primaryType":4,
     * "shapefield":"shape","primaryfield":"ID"}]}
     */
    private String versionTableMapping;

    /**
     * 地块面积占比阈值
     */
    private Double dkAreaRatio = 0D;

    /**
     * 地块控制面积过滤面积，单位平方米
     */
    private double splitKZMJ = 0;

    /**
     * 地块融合面积，单位平方米
     */
    private Double mergeArea = 0D;

    /**
     * 子任务开启多机  0:未开启多机，1：开启多机
     */
    private int enableSubtaskMultimachine = 0;

    /**
     * 子任务多机集群节点地址
     */
    private String subtaskMultimachineUrl;

    /**
     * 是否开启大图斑：0：不开启，1：开启
     */
    private int enableBigCluster = 0;

    /**
     * 大图斑聚类服务地址
     */
    private String bigClusterUrl;

    /**
     * 大图斑数据面积阈值：单位平方米
     */
    private Double bigArea = 5000000D;

    /**
     * 大图斑分组数：
     */
    private Integer bigGroups = 20;

    /**
     * 字段信息
     */
    private List<TbAnalysisYZFXField> fields;

    /**
     * 分析条件信息
     */
    private List<TbAnalysisInputParam> inputParams;

    /**
     * 数据库名称
     */
    private String dbname;
}
