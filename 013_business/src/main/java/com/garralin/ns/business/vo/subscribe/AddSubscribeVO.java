/*
 * Wraps a single appointment number for JSON output. Lombok generates the accessors, and with
 * NON_NULL a null number is left out entirely.
 */
package com.garralin.ns.business.vo.subscribe;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AddSubscribeVO {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "预约号码", example = "预约号码")
    private String subscribeNumber;
}
