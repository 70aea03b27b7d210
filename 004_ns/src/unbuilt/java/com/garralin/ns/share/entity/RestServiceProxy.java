package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 服务代理
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RestServiceProxy implements Serializable {
    /**
     * exist = false keeps MyBatis-Plus from treating the version id as a column.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = -1781676039690866999L;

    /**
     * Holds a proxied service's labels, URLs, map extent and region limits as a serializable
     * value, built through the Lombok builder or either constructor.
     */
    private String group;
    private String name;
    private String proxyUrl;
    private String id;
    private String desc;
    private String year;
    /**
     * Holds Integer codes, and the list may be null when it is not set.
     */
    private List<Integer> applyItems;
    /**
     * The extent values are primitive doubles, so an unset bound reads 0 rather than null, and
     * nothing enforces min ≤ max.
     */
    private double xmin;
    private double xmax;
    private double ymin;
    private double ymax;
    private String url;
    private String xzqName;
    private String xzq;
    private String xzqLimit; //行政区限制
    private String xzqLimitName; //行政区限制名称
}
