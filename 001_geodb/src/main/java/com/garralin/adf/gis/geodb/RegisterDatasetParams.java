/*
 * Holds the settings for registering a dataset: its name, parent dataset name, object-id and shape
 * field names, feature type and reference scale. All six are plain mutable properties, and only
 * featureType has a default.
 */
package com.garralin.adf.gis.geodb;

public class RegisterDatasetParams {
    private String datasetName;
    private String parentDatasetName;
    private String oidFieldName;
    private String shapeFieldName;
    private FeatureType featureType;
    private Double referenceScale;

    /**
     * featureType starts as Unknown instead of null. Every other field stays null until set,
     * including referenceScale, which as a boxed Double can hold null.
     */
    public RegisterDatasetParams() {
        this.featureType = FeatureType.Unknown;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public String getParentDatasetName() {
        return parentDatasetName;
    }

    public void setParentDatasetName(String parentDatasetName) {
        this.parentDatasetName = parentDatasetName;
    }

    public String getOidFieldName() {
        return oidFieldName;
    }

    public void setOidFieldName(String oidFieldName) {
        this.oidFieldName = oidFieldName;
    }

    public String getShapeFieldName() {
        return shapeFieldName;
    }

    public void setShapeFieldName(String shapeFieldName) {
        this.shapeFieldName = shapeFieldName;
    }

    public FeatureType getFeatureType() {
        return featureType;
    }

    public void setFeatureType(FeatureType featureType) {
        this.featureType = featureType;
    }

    public Double getReferenceScale() {
        return referenceScale;
    }

    public void setReferenceScale(Double referenceScale) {
        this.referenceScale = referenceScale;
    }
}
