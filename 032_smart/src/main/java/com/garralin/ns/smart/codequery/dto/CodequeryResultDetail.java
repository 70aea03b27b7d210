/*
 * Serializable Lombok result holder for one catalog's analysis: the graph, the returned fields, a
 * results list and the task's ID, status and message, with YearResult describing one point's
 * outcome for one year.
 */
package com.garralin.ns.smart.codequery.dto;

import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.ns.smart.codequery.entity.CodequeryField;
import com.garralin.ns.smart.codequery.entity.CodequeryGraph;
import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Data
public class CodequeryResultDetail  implements Serializable {
   //分析类型
   private String fxType = "yzfx";
   // 编码ID
   private String catalogId;
   //编码名称
   private String catalogName;
   //影响/溯源图
   private CodequeryGraph graph;
   //返回字段
   private List<CodequeryField> fields;
   //分析结果
   private List<Object> results = new ArrayList<>();
   // 任务ID
   private String uniqueTaskId;
   private Integer status;
   private String message;

   /**
    * Results is typed Object so any result shape can be stored, and Lombok still generates
    * getResults and setResults for the capitalised field name.
    */
   @Data
   public static class YearResult{
      // 点位Id
      private String resNodeId;
      // 年度
      private String year;
      private DatasetRenderDTO render;
      // 任务ID
      private String uniqueTaskId;
      // 影响/溯源结果
      private Object Results;
   }
}
