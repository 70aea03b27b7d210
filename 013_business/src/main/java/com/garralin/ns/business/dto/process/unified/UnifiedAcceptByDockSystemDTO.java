/*
 * Paged request that names the calling external system and its key.
 */
package com.garralin.ns.business.dto.process.unified;

import com.garralin.ns.business.dto.base.PageParam;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class UnifiedAcceptByDockSystemDTO extends PageParam {

   /**
    * This code is kept as a String with documented values "1" and "2"; required=true only marks
    * the docs, because no validation annotation enforces it.
    */
   @ApiModelProperty(value = "对接系统:1 政务平台 2 长规", example = "1",required = true)
   private String dockSystem;

   @ApiModelProperty(value = "对接秘钥:每个对接系统生成的唯一秘钥", example = "12345678",required = true)
   private String dockKey;
}
