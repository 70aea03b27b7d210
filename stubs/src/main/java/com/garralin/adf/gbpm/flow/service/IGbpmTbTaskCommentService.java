// Stand-in for the maker's gbpm task comment service.
package com.garralin.adf.gbpm.flow.service;

import com.garralin.adf.gbpm.flow.entity.GbpmTbTaskComment;

import java.util.List;

public interface IGbpmTbTaskCommentService {

    List<GbpmTbTaskComment> getFlowTaskCommentList(String processInstanceId);
}
