/*
 * Row model for an EasyExcel spreadsheet export. Each field fills one column: the annotation's
 * value is the header text, and its index fixes the column position, from 0 to 11. Lombok supplies
 * the accessors.
 */
package com.garralin.ns.monitor.dto;

import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Data;

import java.util.Date;

/**
 * Lombok generates getters, setters, equals, hashCode and toString. The class keeps its implicit
 * no-argument constructor.
 */
@Data
public class ProxyObjectExportDto {
    /**
     * Nothing in this class assigns the serial number, so whoever fills each row must set it.
     */
    @ExcelProperty(value = {"序号" }, index = 0)
    private Integer serialNumber;

    @ExcelProperty(value = {"服务ID" }, index = 1)
    private String serviceid;

    @ExcelProperty(value = {"服务名称" }, index = 2)
    private String servicename;

    @ExcelProperty(value = {"服务类型" }, index = 3)
    private String servicetype;

    @ExcelProperty(value = {"授权类型" }, index = 4)
    private String authtype;

    @ExcelProperty(value = {"服务地址" }, index = 5)
    private String url;

    @ExcelProperty(value = {"IP范围" }, index = 6)
    private String ipscope;

    /**
     * The date cell has no format annotation here, so its cell format is left to the library's
     * defaults.
     */
    @ExcelProperty(value = {"过期时间" }, index = 7)
    private Date expiretime;

    @ExcelProperty(value = {"可用状态" }, index = 8)
    private String status;

    @ExcelProperty(value = {"Token Gk" }, index = 9)
    private String token;

    @ExcelProperty(value = {"Token Key" }, index = 10)
    private String tokenKey;

    @ExcelProperty(value = {"Token Secret" }, index = 11)
    private String tokenSecret;
}
