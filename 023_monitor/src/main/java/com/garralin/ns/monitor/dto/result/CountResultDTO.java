/*
 * Holds access and usage counts for output; Lombok's @Data supplies getters, setters, equals,
 * hashCode and toString.
 */
package com.garralin.ns.monitor.dto.result;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * @description:CountResult
 */
@Data
public class CountResultDTO {

    /**
     * Counters start at zero, so an unset count serializes as 0, while monthCompared and
     * accessTime stay null.
     */
    private Long accessCount = 0L;

    private Long todayAccessCount = 0L;

    private Integer users = 0;

    private Integer departments = 0;

    private Integer applications = 0;

    private Integer todayUsers = 0;

    private Integer todayDepartments = 0;

    private Integer todayApplications = 0;

    /**
     * 月均比较量
     * */
    private BigDecimal monthCompared;

    /**
     * 月分组时分组日期
     */
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private Date accessTime;
}
