/*
 * Describes one resource: its URL, name, group type, group and resource ids, a list of integer
 * service types, and style names that the field note ties to vector groups.
 */
package com.garralin.ns.proxy.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates the accessors, equals, hashCode, toString and a builder, along with no-argument
 * and all-argument constructors.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ResourceInfoDTO {
   /**
    * 资源URL
    */
   private String sourceUrl;

   /**
    * 资源名称
    */
   private String sourceName;

   /**
    * 资源类型
    */
   private String sourceGroupType;

   /**
    * 分组ID
    */
   private String groupId;

   /**
    * 资源Id
    */
   private String sourceId;

   /**
    * 服务类型
    */
   private List<Integer> sourceType;

   /**
    * 如果sourceGroupType等于vector才有值，
    * 值暂定为三种，vector，custom，光栅
    * 不用转成枚举，方便扩展
    * 底图图层：vector
    * 自定义注记图层；custom
    * 光栅图层：光栅
    */
   private List<String> sourceStyle;
}
