/*
 * Query input for analysis services: page and rows for paging, a single year or a list of years, a
 * token, a user id and the name of a statistics field.
 */
package com.garralin.ns.onemap.dto.service;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AnalyServiceParamDTO {
    private Integer page;
    private Integer rows;
    private String year;
    private List<Integer> yearList;
    private String token;
    private String userId;
    private String statisticsField;
}
