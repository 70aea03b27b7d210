/*
 * Distinguishes a news directory (code 0) from a news article (code 1) and maps a code back to its
 * constant.
 */
package com.garralin.ns.business.enums;

import java.util.Objects;

public enum NewsTypeEnum {

    Dir("新闻目录", "dir", 0),
    News("新闻正文", "news", 1);

    /**
     * 描述
     */
    public final String description;
    public final String type;
    public final Integer value;

    NewsTypeEnum(String description, String type, Integer value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Objects.equals compares the Integer codes by value. Null, or any code other than 0 and 1,
     * returns Dir, the same as code 0.
     */
    public static NewsTypeEnum getBizNewsTypeEnum(Integer type) {

        for (NewsTypeEnum typeIdEnum : NewsTypeEnum.values()) {
            if (Objects.equals(typeIdEnum.value, type)) {
                return typeIdEnum;
            }
        }
        return NewsTypeEnum.Dir;
    }

}
