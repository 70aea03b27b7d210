/*
 * Holds one chart configuration attached to a data table and is mapped by MyBatis-Plus to a
 * database row. The graph type, the grouping field, the statistic field, the Sankey field and the
 * colour scheme are stored as plain strings, and tableId links the row to its table. Swagger
 * metadata marks every column except the id as required in the API description. Equality, hashing
 * and toString are written out by hand over all seven fields, the generated id included.
 */
package com.garralin.ns.onemap.lshs.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * Binds the class to tb_onemap4_lshs_graph. Each annotated field maps to an f_-prefixed column.
 * Because the id uses IdType.AUTO, the database's auto-increment supplies its value rather than
 * the application.
 */
@TableName("tb_onemap4_lshs_graph")
public class TbLSHSGraph implements Serializable {

    /**
     * 自增主键
     */
    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    /**
     * 数据表格标识
     */
    @ApiModelProperty(value = "数据表格标识", required = true)
    @TableField("f_table_id")
    private Long tableId;

    /**
     * 表格类型
     */
    @ApiModelProperty(value = "表格类型", required = true)
    @TableField("f_type")
    private String type;
    /**
     * 分类字段
     */
    @ApiModelProperty(value = "分类字段", required = true)
    @TableField("f_group_field")
    private String groupField;

    /**
     * 统计字段
     */
    @ApiModelProperty(value = "统计字段", required = true)
    @TableField("f_stat_field")
    private String statField;

    /**
     * 桑基图字段
     */
    @ApiModelProperty(value = "桑基图字段", required = true)
    @TableField("f_sankey_field")
    private String sankeyField;

    /**
     * 颜色方案
     */
    @ApiModelProperty(value = "颜色方案", required = true)
    @TableField("f_color_scheme")
    private String colorScheme;

    /**
     * Null on an object that has not yet been inserted, because the key comes from the database's
     * auto-increment.
     */
    public Long getId() {
        return this.id;
    }

    /**
     * Links this graph configuration to the table row identified by the same number in
     * TbLSHSTable's id.
     */
    public Long getTableId() {
        return this.tableId;
    }

    public String getType() {
        return this.type;
    }

    public String getGroupField() {
        return this.groupField;
    }

    public String getStatField() {
        return this.statField;
    }

    public String getSankeyField() {
        return this.sankeyField;
    }

    public String getColorScheme() {
        return this.colorScheme;
    }

    /**
     * Callers normally leave this unset before an insert so that the auto-increment key is used.
     */
    public void setId(final Long id) {
        this.id = id;
    }

    public void setTableId(final Long tableId) {
        this.tableId = tableId;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setGroupField(final String groupField) {
        this.groupField = groupField;
    }

    public void setStatField(final String statField) {
        this.statField = statField;
    }

    public void setSankeyField(final String sankeyField) {
        this.sankeyField = sankeyField;
    }

    public void setColorScheme(final String colorScheme) {
        this.colorScheme = colorScheme;
    }

    /**
     * Checks all seven fields in declaration order, id first, and stops at the first mismatch; two
     * nulls count as equal. Because id takes part, an unsaved configuration (id null) never equals
     * the same configuration after it has been stored and given a key. Putting such objects in a
     * HashSet before saving and looking them up afterwards will therefore miss.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TbLSHSGraph)) return false;
        final TbLSHSGraph other = (TbLSHSGraph) o;
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$tableId = this.getTableId();
        final Object other$tableId = other.getTableId();
        if (this$tableId == null ? other$tableId != null : !this$tableId.equals(other$tableId)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$groupField = this.getGroupField();
        final Object other$groupField = other.getGroupField();
        if (this$groupField == null ? other$groupField != null : !this$groupField.equals(other$groupField))
            return false;
        final Object this$statField = this.getStatField();
        final Object other$statField = other.getStatField();
        if (this$statField == null ? other$statField != null : !this$statField.equals(other$statField)) return false;
        final Object this$sankeyField = this.getSankeyField();
        final Object other$sankeyField = other.getSankeyField();
        if (this$sankeyField == null ? other$sankeyField != null : !this$sankeyField.equals(other$sankeyField))
            return false;
        final Object this$colorScheme = this.getColorScheme();
        final Object other$colorScheme = other.getColorScheme();
        if (this$colorScheme == null ? other$colorScheme != null : !this$colorScheme.equals(other$colorScheme))
            return false;
        return true;
    }

    /**
     * Equality succeeds only if both sides accept each other here. A subclass that adds state can
     * override this to stop instances of this class from comparing equal to it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof TbLSHSGraph;
    }

    /**
     * Folds the seven fields with multiplier 59, using 43 for a null field and starting from 1.
     * With every field null the first four steps give 102, 6061, 357642 and 21100921. Later steps
     * exceed the int range and wrap around silently, which still gives a consistent hash.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $tableId = this.getTableId();
        result = result * PRIME + ($tableId == null ? 43 : $tableId.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $groupField = this.getGroupField();
        result = result * PRIME + ($groupField == null ? 43 : $groupField.hashCode());
        final Object $statField = this.getStatField();
        result = result * PRIME + ($statField == null ? 43 : $statField.hashCode());
        final Object $sankeyField = this.getSankeyField();
        result = result * PRIME + ($sankeyField == null ? 43 : $sankeyField.hashCode());
        final Object $colorScheme = this.getColorScheme();
        result = result * PRIME + ($colorScheme == null ? 43 : $colorScheme.hashCode());
        return result;
    }

    /**
     * Prints every field, including the id, which is null before insert.
     */
    public String toString() {
        return "TbLSHSGraph(id=" + this.getId() + ", tableId=" + this.getTableId() + ", type=" + this.getType() + ", groupField=" + this.getGroupField() + ", statField=" + this.getStatField() + ", sankeyField=" + this.getSankeyField() + ", colorScheme=" + this.getColorScheme() + ")";
    }

    /**
     * Empty constructor for frameworks that create the object reflectively and then fill it
     * through the setters.
     */
    public TbLSHSGraph() {
    }

    /**
     * Arguments follow field declaration order. Five of them are consecutive Strings, so swapping,
     * for example, groupField and statField compiles without warning and stores the values in the
     * wrong columns.
     */
    public TbLSHSGraph(final Long id, final Long tableId, final String type, final String groupField, final String statField, final String sankeyField, final String colorScheme) {
        this.id = id;
        this.tableId = tableId;
        this.type = type;
        this.groupField = groupField;
        this.statField = statField;
        this.sankeyField = sankeyField;
        this.colorScheme = colorScheme;
    }
}
