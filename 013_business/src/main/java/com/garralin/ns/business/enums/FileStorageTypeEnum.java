/*
 * Names the two object-storage backends by Integer code, 1 and 2, and resolves a code back to its
 * constant.
 */
package com.garralin.ns.business.enums;

import java.util.Objects;

public enum FileStorageTypeEnum {

    MinIo("minio对象存储", "minIo", 1),
    Huawei("华为云对象存储", "huawei", 2);

    /**
     * 描述
     */
    public final String description;
    public final String type;
    public final Integer value;

    FileStorageTypeEnum(String description, String type, Integer value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Objects.equals compares the Integer codes by value, not by identity, so boxed codes from any
     * source match. A null or unknown code, such as 3, returns MinIo.
     */
    public static FileStorageTypeEnum getFileStorageTypeEnum(Integer type) {

        for (FileStorageTypeEnum typeIdEnum : FileStorageTypeEnum.values()) {
            if (Objects.equals(typeIdEnum.value, type)) {
                return typeIdEnum;
            }
        }
        return FileStorageTypeEnum.MinIo;
    }

}
