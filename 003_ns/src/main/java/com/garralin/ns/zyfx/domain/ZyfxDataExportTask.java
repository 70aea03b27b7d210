/*
 * Maps rows of table tb_share4_data_exporttask to a MyBatis-Plus entity holding an export task's
 * key, apply id, name and path, plus two status fields kept only in memory.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 数据导出任务
 */
@TableName(value = "tb_share4_data_exporttask")
@Data
public class ZyfxDataExportTask implements Serializable {

  @TableId(value="f_id")
  private String id;

  /**
   * With exist = false, MyBatis-Plus leaves this out of generated SQL.
   */
  @TableField(exist = false)
  private Integer exportStatus;

  @TableField(exist = false)
  private Boolean succeed;

  @TableField(value = "f_applyid")
  private String applyId;

  @TableField(value = "f_taskname")
  private String taskName;

  @TableField(value = "f_exportpath")
  private String exportPath;

  @TableField(exist = false)
  private static final long serialVersionUID = 1L;

}
