// Stand-in for the maker's class DatasetTypeEnum.
package com.garralin.adf.dms.datasource.constant;


public enum DatasetTypeEnum {
    Unknown(0, "未知"),
    FeatureClass(1, "要素类"),
    Table(2, "表格"),
    RasterDataset(3, "栅格数据集"),
    MosaicDataset(4, "镶嵌数据集"),
    TileDataset(5, "瓦片数据集"),
    ServiceDataset(6, "服务数据集"),
    DatumDataset(7, "资料数据集"),
    ModelDataset(8, "模型数据集"),
    TableView(9, "视图");

    public final int value;
    private final String desc;

    DatasetTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static DatasetTypeEnum getByValue(Integer value) {
        for (DatasetTypeEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
