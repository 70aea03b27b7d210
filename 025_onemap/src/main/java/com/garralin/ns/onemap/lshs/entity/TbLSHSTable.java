/*
 * Describes one table that belongs to a history-retrospect scheme and is stored in
 * tb_onemap4_lshs_table. The persisted columns are id, lshsId, serviceId, nodeId, order,
 * serviceName and servicePhase. Six further fields are marked exist = false, so MyBatis-Plus
 * leaves them out of the generated SQL and they stay at their defaults after a load until other
 * code fills them: nodeName, nodePhase, dataSource, displayConfigStatus, resCatalogNodeDTO and
 * render. Both resCatalogNodeDTO and render are also ignored by Jackson, so they travel neither
 * into nor out of JSON, while equals, hashCode and toString still include them.
 */
package com.garralin.ns.onemap.lshs.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 历史回溯-表格
 */
@TableName("tb_onemap4_lshs_table")
public class TbLSHSTable implements Serializable {

    /**
     * 主键ID
     */
    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    /**
     * 历史回溯方案标识
     */
    @ApiModelProperty(value = "历史回溯方案标识", required = true)
    @TableField("f_lshs_id")
    private Long lshsId;


    /**
     * 服务编号
     */
    @TableField("f_service_id")
    private String serviceId;

    /**
     * 节点编号
     */
    @TableField("f_node_id")
    private String nodeId;

    /**
     * 表格排序顺序号
     */
    @TableField("f_order")
    private Integer order;

    /**
     * 节点名称
     */
    @ApiModelProperty(value = "节点名称", hidden = true)
    @TableField(exist = false)
    private String nodeName;

    /**
     * 节点时相
     */
    @ApiModelProperty(value = "节点时相", hidden = true)
    @TableField(exist = false)
    private String nodePhase;

    /**
     * 数据来源
     */
    @ApiModelProperty(value = "数据来源", hidden = true)
    @TableField(exist = false)
    private String dataSource;

    /**
     * 表格是否配置显示效果
     */
    @ApiModelProperty(value = "数据来源", hidden = true)
    @TableField(exist = false)
    private int displayConfigStatus = 0;

    /**
     * 实时节点信息
     */
    @JsonIgnore
    @ApiModelProperty(value = "实时节点信息", hidden = true, accessMode = ApiModelProperty.AccessMode.READ_ONLY)
    @TableField(exist = false)
    private ResCatalogNodeDTO resCatalogNodeDTO;

    /**
     * 服务名称
     */
    @ApiModelProperty(value = "压占分析服务名称", hidden = true)
    @TableField("f_service_name")
    private String serviceName;


    /**
     * 服务时相
     */
    @ApiModelProperty(value = "压占分析服务时相", hidden = true)
    @TableField("f_service_phase")
    private String servicePhase;


    /**
     * 渲染索引信息
     */
    @JsonIgnore
    @ApiModelProperty(value = "渲染索引", hidden = true, accessMode = ApiModelProperty.AccessMode.READ_ONLY)
    @TableField(exist = false)
    private DatasetRenderDTO render;

    /**
     * Null before insert; the value comes from the database's auto-increment.
     */
    public Long getId() {
        return this.id;
    }

    /**
     * The scheme that owns this table. Several tables can share one lshsId and are told apart by
     * id and ordered by order.
     */
    public Long getLshsId() {
        return this.lshsId;
    }

    /**
     * Persisted in f_service_id, alongside serviceName and servicePhase, which are also stored
     * columns.
     */
    public String getServiceId() {
        return this.serviceId;
    }

    /**
     * Persisted node key. The derived nodeName and nodePhase are not loaded from this row and have
     * to be set separately.
     */
    public String getNodeId() {
        return this.nodeId;
    }

    /**
     * Boxed, so it is null when the column is empty. Code that sorts tables by this value has to
     * deal with null before unboxing.
     */
    public Integer getOrder() {
        return this.order;
    }

    /**
     * Not a column, so null on every freshly loaded row until some code assigns it.
     */
    public String getNodeName() {
        return this.nodeName;
    }

    public String getNodePhase() {
        return this.nodePhase;
    }

    /**
     * Not stored; it only carries a value that has been set on this instance.
     */
    public String getDataSource() {
        return this.dataSource;
    }

    /**
     * A primitive that is not stored, so it reads 0 on any freshly loaded or newly built empty
     * object until set. Unlike the boxed fields it can never be null.
     */
    public int getDisplayConfigStatus() {
        return this.displayConfigStatus;
    }

    /**
     * Still returns the object in Java code, but Jackson omits it from JSON output because the
     * field is marked to be ignored.
     */
    public ResCatalogNodeDTO getResCatalogNodeDTO() {
        return this.resCatalogNodeDTO;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public String getServicePhase() {
        return this.servicePhase;
    }

    /**
     * Same as the catalogue node: not persisted and not serialized, so it is available only within
     * the running process.
     */
    public DatasetRenderDTO getRender() {
        return this.render;
    }

    /**
     * Normally left unset before an insert so that the database assigns the key.
     */
    public void setId(final Long id) {
        this.id = id;
    }

    public void setLshsId(final Long lshsId) {
        this.lshsId = lshsId;
    }

    public void setServiceId(final String serviceId) {
        this.serviceId = serviceId;
    }

    public void setNodeId(final String nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * Accepts null, which writes an empty f_order column.
     */
    public void setOrder(final Integer order) {
        this.order = order;
    }

    public void setNodeName(final String nodeName) {
        this.nodeName = nodeName;
    }

    public void setNodePhase(final String nodePhase) {
        this.nodePhase = nodePhase;
    }

    public void setDataSource(final String dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Changing this has no effect on the database row, because the field is not a column.
     */
    public void setDisplayConfigStatus(final int displayConfigStatus) {
        this.displayConfigStatus = displayConfigStatus;
    }

    @JsonIgnore
    public void setResCatalogNodeDTO(final ResCatalogNodeDTO resCatalogNodeDTO) {
        this.resCatalogNodeDTO = resCatalogNodeDTO;
    }

    public void setServiceName(final String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServicePhase(final String servicePhase) {
        this.servicePhase = servicePhase;
    }

    /**
     * Like the catalogue node setter, this keeps render out of JSON in both directions; only
     * server code can assign it.
     */
    @JsonIgnore
    public void setRender(final DatasetRenderDTO render) {
        this.render = render;
    }

    /**
     * Compares the primitive displayConfigStatus first with !=, then the twelve reference fields
     * null-safely in a fixed order, returning false at the first difference. The non-column fields
     * take part, so two objects loaded from the same row stop being equal once only one of them
     * has been enriched with node name, render or catalogue data.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TbLSHSTable)) return false;
        final TbLSHSTable other = (TbLSHSTable) o;
        if (!other.canEqual(this)) return false;
        if (this.getDisplayConfigStatus() != other.getDisplayConfigStatus()) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$lshsId = this.getLshsId();
        final Object other$lshsId = other.getLshsId();
        if (this$lshsId == null ? other$lshsId != null : !this$lshsId.equals(other$lshsId)) return false;
        final Object this$order = this.getOrder();
        final Object other$order = other.getOrder();
        if (this$order == null ? other$order != null : !this$order.equals(other$order)) return false;
        final Object this$serviceId = this.getServiceId();
        final Object other$serviceId = other.getServiceId();
        if (this$serviceId == null ? other$serviceId != null : !this$serviceId.equals(other$serviceId)) return false;
        final Object this$nodeId = this.getNodeId();
        final Object other$nodeId = other.getNodeId();
        if (this$nodeId == null ? other$nodeId != null : !this$nodeId.equals(other$nodeId)) return false;
        final Object this$nodeName = this.getNodeName();
        final Object other$nodeName = other.getNodeName();
        if (this$nodeName == null ? other$nodeName != null : !this$nodeName.equals(other$nodeName)) return false;
        final Object this$nodePhase = this.getNodePhase();
        final Object other$nodePhase = other.getNodePhase();
        if (this$nodePhase == null ? other$nodePhase != null : !this$nodePhase.equals(other$nodePhase)) return false;
        final Object this$dataSource = this.getDataSource();
        final Object other$dataSource = other.getDataSource();
        if (this$dataSource == null ? other$dataSource != null : !this$dataSource.equals(other$dataSource))
            return false;
        final Object this$resCatalogNodeDTO = this.getResCatalogNodeDTO();
        final Object other$resCatalogNodeDTO = other.getResCatalogNodeDTO();
        if (this$resCatalogNodeDTO == null ? other$resCatalogNodeDTO != null : !this$resCatalogNodeDTO.equals(other$resCatalogNodeDTO))
            return false;
        final Object this$serviceName = this.getServiceName();
        final Object other$serviceName = other.getServiceName();
        if (this$serviceName == null ? other$serviceName != null : !this$serviceName.equals(other$serviceName))
            return false;
        final Object this$servicePhase = this.getServicePhase();
        final Object other$servicePhase = other.getServicePhase();
        if (this$servicePhase == null ? other$servicePhase != null : !this$servicePhase.equals(other$servicePhase))
            return false;
        final Object this$render = this.getRender();
        final Object other$render = other.getRender();
        if (this$render == null ? other$render != null : !this$render.equals(other$render)) return false;
        return true;
    }

    /**
     * Lets a subclass narrow equality; both sides must accept each other for equals to return
     * true.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof TbLSHSTable;
    }

    /**
     * Adds displayConfigStatus directly as an int and the other twelve fields through hashCode, or
     * 43 for null, multiplying by 59 before each step. A default object with status 0 gives
     * 1*59+0=59, then 59*59+43=3524 once the null id is added. Overflow wraps silently. Because
     * the non-persisted fields are included, enriching an object after putting it in a hash-based
     * collection changes its hash and can make it unreachable there.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getDisplayConfigStatus();
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $lshsId = this.getLshsId();
        result = result * PRIME + ($lshsId == null ? 43 : $lshsId.hashCode());
        final Object $order = this.getOrder();
        result = result * PRIME + ($order == null ? 43 : $order.hashCode());
        final Object $serviceId = this.getServiceId();
        result = result * PRIME + ($serviceId == null ? 43 : $serviceId.hashCode());
        final Object $nodeId = this.getNodeId();
        result = result * PRIME + ($nodeId == null ? 43 : $nodeId.hashCode());
        final Object $nodeName = this.getNodeName();
        result = result * PRIME + ($nodeName == null ? 43 : $nodeName.hashCode());
        final Object $nodePhase = this.getNodePhase();
        result = result * PRIME + ($nodePhase == null ? 43 : $nodePhase.hashCode());
        final Object $dataSource = this.getDataSource();
        result = result * PRIME + ($dataSource == null ? 43 : $dataSource.hashCode());
        final Object $resCatalogNodeDTO = this.getResCatalogNodeDTO();
        result = result * PRIME + ($resCatalogNodeDTO == null ? 43 : $resCatalogNodeDTO.hashCode());
        final Object $serviceName = this.getServiceName();
        result = result * PRIME + ($serviceName == null ? 43 : $serviceName.hashCode());
        final Object $servicePhase = this.getServicePhase();
        result = result * PRIME + ($servicePhase == null ? 43 : $servicePhase.hashCode());
        final Object $render = this.getRender();
        result = result * PRIME + ($render == null ? 43 : $render.hashCode());
        return result;
    }

    /**
     * Includes resCatalogNodeDTO and render even though JSON leaves them out, so log output can
     * show more than an API response does.
     */
    public String toString() {
        return "TbLSHSTable(id=" + this.getId() + ", lshsId=" + this.getLshsId() + ", serviceId=" + this.getServiceId() + ", nodeId=" + this.getNodeId() + ", order=" + this.getOrder() + ", nodeName=" + this.getNodeName() + ", nodePhase=" + this.getNodePhase() + ", dataSource=" + this.getDataSource() + ", displayConfigStatus=" + this.getDisplayConfigStatus() + ", resCatalogNodeDTO=" + this.getResCatalogNodeDTO() + ", serviceName=" + this.getServiceName() + ", servicePhase=" + this.getServicePhase() + ", render=" + this.getRender() + ")";
    }

    /**
     * Empty constructor used for reflective creation followed by the setters. displayConfigStatus
     * still starts at 0 through its field initializer.
     */
    public TbLSHSTable() {
    }

    /**
     * Thirteen positional arguments in declaration order, several of them consecutive Strings. An
     * argument passed in the wrong position compiles, and the value is then stored in the wrong
     * column or field.
     */
    public TbLSHSTable(final Long id, final Long lshsId, final String serviceId, final String nodeId, final Integer order, final String nodeName, final String nodePhase, final String dataSource, final int displayConfigStatus, final ResCatalogNodeDTO resCatalogNodeDTO, final String serviceName, final String servicePhase, final DatasetRenderDTO render) {
        this.id = id;
        this.lshsId = lshsId;
        this.serviceId = serviceId;
        this.nodeId = nodeId;
        this.order = order;
        this.nodeName = nodeName;
        this.nodePhase = nodePhase;
        this.dataSource = dataSource;
        this.displayConfigStatus = displayConfigStatus;
        this.resCatalogNodeDTO = resCatalogNodeDTO;
        this.serviceName = serviceName;
        this.servicePhase = servicePhase;
        this.render = render;
    }
}
