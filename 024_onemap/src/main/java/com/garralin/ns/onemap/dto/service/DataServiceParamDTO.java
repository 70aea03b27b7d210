/*
 * Filter and paging input for data service lookups: page and rows, xzqdm and year given either
 * singly or as lists, plus a name, an id and a tag name.
 */
package com.garralin.ns.onemap.dto.service;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DataServiceParamDTO {
    private Integer page;
    private Integer rows;
    private String xzqdm;
    private List<String> xzqdmList;
    private String year;
    private List<Integer> yearList;
    private String name;
    private String id;
    private String tagName;
}
