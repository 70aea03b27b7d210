/*
 * Catalog node kinds, folder or data node, each with description, type label and integer code;
 * getEnumByValue turns a stored code back into a constant.
 */
package com.garralin.ns.share.constant;

public enum EnumCatalogNodeType {

    Folder("目录节点", "目录节点", 0),
    DataNode("数据节点", "数据节点", 1);

    public String description;
    public String type;
    public int value;

    EnumCatalogNodeType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Returns the constant whose value equals the code; unmatched codes such as -1 or 2 yield
     * Folder, so this method never returns null.
     */
    public static EnumCatalogNodeType getEnumByValue(int type) {
        for (EnumCatalogNodeType typeIdEnum : EnumCatalogNodeType.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return EnumCatalogNodeType.Folder;
    }
}
