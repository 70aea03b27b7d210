/*
 * Maps one row of tb_onemap4_zncx_table through MyBatis-Plus annotations, linking a zncxId to a
 * catalog node id with an order. Only id, zncxId, nodeId and order map to columns. The fields
 * marked exist = false live only in memory: node name, phase, data source, display status, three
 * TbZNCXTableField lists and a ResCatalogNodeDTO. equals, hashCode and toString use all twelve
 * fields. Two rows with the same id can therefore compare unequal when their loaded lists differ.
 */
package com.garralin.ns.onemap.zncx.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 智能查询方案方案图层
 */
@TableName("tb_onemap4_zncx_table")
public class TbZNCXTable implements Serializable {

    /**
     * This is the primary key on f_id. With IdType.AUTO the database assigns the value, so a new
     * instance holds null here until it is set.
     */
    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    /**
     * 智能查询方案标识
     */
    @ApiModelProperty(value = "智能查询方案标识", required = true)
    @TableField(value = "f_zncx_id")
    private Long zncxId;
    /**
     * 节点id
     */
    @TableField(value = "f_node_id")
    private String nodeId;
    /**
     * 序号
     */
    @TableField(value = "f_order")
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
     * 显示配置状态
     */
    @ApiModelProperty(value = "数据来源", hidden = true)
    @TableField(exist = false)
    private int displayConfigStatus = 0;

    /**
     * 查询字段
     */
    @ApiModelProperty(value = "查询字段", hidden = true)
    @TableField(exist = false)
    private List<TbZNCXTableField> queryFields;
    /**
     * 主要字段
     */
    @ApiModelProperty(value = "主要字段", hidden = true)
    @TableField(exist = false)
    private List<TbZNCXTableField> keyFields;

    /**
     * 显示字段
     */
    @ApiModelProperty(value = "显示字段", hidden = true)
    @TableField(exist = false)
    private List<TbZNCXTableField> displayFields;
    /**
     * 实时目录节点
     */
    @JsonIgnore
    @ApiModelProperty(value = "实时节点信息", hidden = true, accessMode = ApiModelProperty.AccessMode.READ_ONLY)
    @TableField(exist = false)
    private ResCatalogNodeDTO resCatalogNodeDTO;

    public Long getId() {
        return id;
    }

    public Long getZncxId() {
        return zncxId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public Integer getOrder() {
        return order;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getNodePhase() {
        return nodePhase;
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * Returns 0 unless it has been set. The field is not a column, so the value is never persisted
     * with the row.
     */
    public int getDisplayConfigStatus() {
        return displayConfigStatus;
    }

    public List<TbZNCXTableField> getQueryFields() {
        return queryFields;
    }

    public List<TbZNCXTableField> getKeyFields() {
        return keyFields;
    }

    public List<TbZNCXTableField> getDisplayFields() {
        return displayFields;
    }

    public ResCatalogNodeDTO getResCatalogNodeDTO() {
        return resCatalogNodeDTO;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setZncxId(Long zncxId) {
        this.zncxId = zncxId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setNodePhase(String nodePhase) {
        this.nodePhase = nodePhase;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setDisplayConfigStatus(int displayConfigStatus) {
        this.displayConfigStatus = displayConfigStatus;
    }

    public void setQueryFields(List<TbZNCXTableField> queryFields) {
        this.queryFields = queryFields;
    }

    public void setKeyFields(List<TbZNCXTableField> keyFields) {
        this.keyFields = keyFields;
    }

    public void setDisplayFields(List<TbZNCXTableField> displayFields) {
        this.displayFields = displayFields;
    }

    @JsonIgnore
    public void setResCatalogNodeDTO(ResCatalogNodeDTO resCatalogNodeDTO) {
        this.resCatalogNodeDTO = resCatalogNodeDTO;
    }

    /**
     * Equality is value-based over every field, including the in-memory ones. It checks identity
     * first, then type, then canEqual, then the primitive displayConfigStatus, then each object
     * field in turn. The method returns false at the first field that differs.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TbZNCXTable)) return false;
        final TbZNCXTable other = (TbZNCXTable) o;
        // canEqual is asked of the other object, so a subclass that overrides it to reject plain
        // TbZNCXTable instances makes equality fail in both directions, which keeps equals
        // symmetric.
        if (!other.canEqual((Object) this)) return false;
        // displayConfigStatus is an int, so it is compared with != rather than equals.
        if (this.getDisplayConfigStatus() != other.getDisplayConfigStatus()) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // This null-safe pattern treats two nulls as equal and a null against a non-null value as
        // unequal. For example, null and null pass, while null and 5L fail.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$zncxId = this.getZncxId();
        final Object other$zncxId = other.getZncxId();
        if (this$zncxId == null ? other$zncxId != null : !this$zncxId.equals(other$zncxId)) return false;
        final Object this$order = this.getOrder();
        final Object other$order = other.getOrder();
        if (this$order == null ? other$order != null : !this$order.equals(other$order)) return false;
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
        final Object this$queryFields = this.getQueryFields();
        final Object other$queryFields = other.getQueryFields();
        // The lists are compared with List.equals, which is element by element and
        // order-sensitive. It depends on TbZNCXTableField.equals, and [a, b] against [b, a] is
        // unequal.
        if (this$queryFields == null ? other$queryFields != null : !this$queryFields.equals(other$queryFields))
            return false;
        final Object this$keyFields = this.getKeyFields();
        final Object other$keyFields = other.getKeyFields();
        if (this$keyFields == null ? other$keyFields != null : !this$keyFields.equals(other$keyFields)) return false;
        final Object this$displayFields = this.getDisplayFields();
        final Object other$displayFields = other.getDisplayFields();
        if (this$displayFields == null ? other$displayFields != null : !this$displayFields.equals(other$displayFields))
            return false;
        final Object this$resCatalogNodeDTO = this.getResCatalogNodeDTO();
        final Object other$resCatalogNodeDTO = other.getResCatalogNodeDTO();
        // The catalog DTO is compared by its own equals even though it is hidden from JSON.
        if (this$resCatalogNodeDTO == null ? other$resCatalogNodeDTO != null : !this$resCatalogNodeDTO.equals(other$resCatalogNodeDTO))
            return false;
        return true;
    }

    /**
     * Any TbZNCXTable or subclass instance is accepted unless a subclass overrides this method.
     */
    protected boolean canEqual(Object other) {
        return other instanceof TbZNCXTable;
    }

    /**
     * The hash uses the same twelve fields as equals, so equal objects hash equally. It starts at
     * 1, multiplies by 59 and adds each part, and a null contributes 43. Worked example: status 0
     * gives 1*59+0 = 59, then a null id gives 59*59+43 = 3524. Overflow wraps silently, as int
     * arithmetic does.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getDisplayConfigStatus();
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $zncxId = this.getZncxId();
        result = result * PRIME + ($zncxId == null ? 43 : $zncxId.hashCode());
        final Object $order = this.getOrder();
        result = result * PRIME + ($order == null ? 43 : $order.hashCode());
        final Object $nodeId = this.getNodeId();
        result = result * PRIME + ($nodeId == null ? 43 : $nodeId.hashCode());
        final Object $nodeName = this.getNodeName();
        result = result * PRIME + ($nodeName == null ? 43 : $nodeName.hashCode());
        final Object $nodePhase = this.getNodePhase();
        result = result * PRIME + ($nodePhase == null ? 43 : $nodePhase.hashCode());
        final Object $dataSource = this.getDataSource();
        result = result * PRIME + ($dataSource == null ? 43 : $dataSource.hashCode());
        final Object $queryFields = this.getQueryFields();
        // The lists are hashed by content, so changing a list or any other field after the entity
        // is put in a HashSet or used as a HashMap key changes its hash and makes it unfindable.
        result = result * PRIME + ($queryFields == null ? 43 : $queryFields.hashCode());
        final Object $keyFields = this.getKeyFields();
        result = result * PRIME + ($keyFields == null ? 43 : $keyFields.hashCode());
        final Object $displayFields = this.getDisplayFields();
        result = result * PRIME + ($displayFields == null ? 43 : $displayFields.hashCode());
        final Object $resCatalogNodeDTO = this.getResCatalogNodeDTO();
        result = result * PRIME + ($resCatalogNodeDTO == null ? 43 : $resCatalogNodeDTO.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Every field is printed, including the three lists and the catalog DTO through their
        // toString. The output grows with the list sizes.
        return "TbZNCXTable(id=" + this.getId() + ", zncxId=" + this.getZncxId() + ", nodeId=" + this.getNodeId() + ", order=" + this.getOrder() + ", nodeName=" + this.getNodeName() + ", nodePhase=" + this.getNodePhase() + ", dataSource=" + this.getDataSource() + ", displayConfigStatus=" + this.getDisplayConfigStatus() + ", queryFields=" + this.getQueryFields() + ", keyFields=" + this.getKeyFields() + ", displayFields=" + this.getDisplayFields() + ", resCatalogNodeDTO=" + this.getResCatalogNodeDTO() + ")";
    }

    /**
     * Leaves every reference field null and displayConfigStatus at 0.
     */
    public TbZNCXTable() {
    }

    /**
     * The arguments follow the field declaration order, and the lists and DTO are stored by
     * reference without copying. Swapping the two Long or three List parameters still compiles but
     * puts values into the wrong fields.
     */
    public TbZNCXTable(Long id, Long zncxId, String nodeId, Integer order, String nodeName, String nodePhase, String dataSource, int displayConfigStatus, List<TbZNCXTableField> queryFields, List<TbZNCXTableField> keyFields, List<TbZNCXTableField> displayFields, ResCatalogNodeDTO resCatalogNodeDTO) {
        this.id = id;
        this.zncxId = zncxId;
        this.nodeId = nodeId;
        this.order = order;
        this.nodeName = nodeName;
        this.nodePhase = nodePhase;
        this.dataSource = dataSource;
        this.displayConfigStatus = displayConfigStatus;
        this.queryFields = queryFields;
        this.keyFields = keyFields;
        this.displayFields = displayFields;
        this.resCatalogNodeDTO = resCatalogNodeDTO;
    }
}
