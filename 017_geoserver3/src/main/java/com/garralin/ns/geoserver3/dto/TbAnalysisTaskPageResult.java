/*
 * One page of tasks, with the total count and page count.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

import java.util.List;

@Data
public class TbAnalysisTaskPageResult {
    private int total;
    private int totalPage;
    private List<TbAnalysisTask> list;
}
