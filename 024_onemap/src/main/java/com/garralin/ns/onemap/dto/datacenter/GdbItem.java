/*
 * Holds one entry of a data catalog as a mutable bean: its id, a type code, the id of a containing
 * dataset, the table name and alias, the layer, feature and geometry codes, and a data source key.
 * Each item can hold a list of child items of the same class, so a list of these forms a tree.
 * IDatasource.queryGdbItems returns lists of them. Nothing here checks the codes or ties a child's
 * dataset id to its parent.
 */
package com.garralin.ns.onemap.dto.datacenter;

import java.util.List;

public class GdbItem
{
    /**
     * ID
     */
    private long id;

    /**
     * 类型 1-空间数据集，2-数据表
     */
    private int type=2;

    /**
     * 表的所属的数据集的ID存储空间数据集（要素数据集）
     */
    private Long featuredatasetid;

    /**
     * 表名称
     */
    private String tablename;

    /**
     * 图层别名
     */
    private String aliasname;

    /**
     * 图层类型(面1，线2，点3，实况点4，文本注记5，绘制点6)
     */
    private int layerType;

    /**
     * 所属数据源
     */
    private String datasouceKey;


    /**
     * 要素类型  2-注记  3-影像  1-矢量  要素为注记的是文本 0 代表其他
     */
    private int featureType;

    /**
     * 几何类型  1-点   2-线  3-面
     */
    private int geometryType;

    /**
     * 子数据
     */
    private List<GdbItem> children;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * Returns 2, the data-table code in the field comment, until setType changes it; the other int
     * fields have no initializer and read 0.
     */
    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Null when no containing dataset id was set, since the field is a boxed Long rather than a
     * primitive.
     */
    public Long getFeaturedatasetid()
    {
        return featuredatasetid;
    }

    public void setFeaturedatasetid(Long featuredatasetid)
    {
        this.featuredatasetid = featuredatasetid;
    }

    public String getTablename()
    {
        return tablename;
    }

    public void setTablename(String tablename)
    {
        this.tablename = tablename;
    }

    public String getAliasname()
    {
        return aliasname;
    }

    public void setAliasname(String aliasname)
    {
        this.aliasname = aliasname;
    }

    public int getLayerType()
    {
        return layerType;
    }

    public void setLayerType(int layerType)
    {
        this.layerType = layerType;
    }

    public String getDatasouceKey()
    {
        return datasouceKey;
    }

    public void setDatasouceKey(String datasouceKey)
    {
        this.datasouceKey = datasouceKey;
    }

    public int getFeatureType()
    {
        return featureType;
    }

    public void setFeatureType(int featureType)
    {
        this.featureType = featureType;
    }

    public int getGeometryType()
    {
        return geometryType;
    }

    public void setGeometryType(int geometryType)
    {
        this.geometryType = geometryType;
    }

    /**
     * Returns the stored list itself, or null if none was set, so adding to it changes this item's
     * children.
     */
    public List<GdbItem> getChildren()
    {
        return children;
    }

    public void setChildren(List<GdbItem> children)
    {
        this.children = children;
    }
}
