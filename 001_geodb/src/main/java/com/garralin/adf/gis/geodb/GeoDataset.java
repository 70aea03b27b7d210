/*
 * Abstract base that holds the common descriptive state of a geographic dataset and returns it
 * through plain getters. Subclasses set the type, the parent name and the subsets directly through
 * the protected fields.
 */
package com.garralin.adf.gis.geodb;

import java.util.List;

/**
 * 地理数据集基类
 */
public abstract class GeoDataset implements IGeoDataset {

    protected IFeatureWorkspace workspace;
    /**
     * Stays Unknown unless a subclass assigns it.
     */
    protected GeoDatasetType type = GeoDatasetType.Unknown;
    protected String name;
    protected String aliasName;
    protected String parentDatasetName;
    /**
     * Null until a subclass fills it.
     */
    protected List<IGeoDataset> subsets;

    protected GeoDataset(IFeatureWorkspace workspace, String name, String aliasName) {
        this.workspace = workspace;
        this.name = name;
        this.aliasName = aliasName;
    }

    @Override
    public IFeatureWorkspace getWorkspace() {
        return workspace;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAliasName() {
        return aliasName;
    }

    /**
     * The full name is just the name, with no parent name added in front.
     */
    @Override
    public String getFullName() {
        return name;
    }

    @Override
    public GeoDatasetType getType() {
        return type;
    }

    @Override
    public String getParentDatasetName() {
        return parentDatasetName;
    }

    @Override
    public List<IGeoDataset> getSubsets() {
        return subsets;
    }
}
