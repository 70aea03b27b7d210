/*
 * Holds a day range in which each end is read from and written as yyyy-MM-dd. Fields left null are
 * omitted from JSON output.
 */
package com.garralin.ns.business.dto.process.subscribe;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class CanSubscribeDTO {

    private static final long serialVersionUID = 1L;

    /**
     * JsonFormat drives JSON reading and writing in GMT+8, while DateTimeFormat parses query or
     * form text; both expect the same day-only pattern.
     */
    @ApiModelProperty(value = "预约开始日期", example = "预约开始日期")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date subscribeDateBegin;

    @ApiModelProperty(value = "预约结束日期", example = "预约结束日期")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date subscribeDateEnd;


}
