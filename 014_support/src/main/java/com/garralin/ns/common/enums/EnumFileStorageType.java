/*
 * Maps stored integer codes to file storage backends.
 */
package com.garralin.ns.common.enums;

/**
 * 文件存储类型（fileStorageType）
 */
public enum EnumFileStorageType {

    Share(0),

    Minio(1),

    Huawei(2);

    public final Integer value;

    EnumFileStorageType(Integer value) {
        this.value = value;
    }

    /**
     * A null or unknown code returns null rather than throwing.
     */
    public static EnumFileStorageType getEnumByValue(Integer value) {
        for (EnumFileStorageType type : EnumFileStorageType.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
