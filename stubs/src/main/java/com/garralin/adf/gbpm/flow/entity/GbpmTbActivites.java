// Stand-in for the maker's gbpm activity record: a user task of a process and its form (BPMN formKey).
package com.garralin.adf.gbpm.flow.entity;

import lombok.Data;

@Data
public class GbpmTbActivites {
    private String procDefId;
    private String actDefKey;
    private String actName;
    private String formUrl;
}
