// Stand-in for the maker's gbpm task comment, read from Flowable task comments.
package com.garralin.adf.gbpm.flow.entity;

import lombok.Data;

import java.util.Date;

@Data
public class GbpmTbTaskComment {
    private String processInstanceId;
    private String taskId;
    private String taskName;
    private String assignee;
    private String assigneeName;
    /** agree / refuse / back / jump / revoke / transfer / stop */
    private String approvalType;
    private String comment;
    private Date createTime;
}
