/*
 * Describes the three project tiers a device belongs to (a first-level project, a second-level
 * project and a block), each as a name and id pair, in a bean with no logic. DeviceAndSenorMo
 * carries it under the JSON key projectInfo.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("项目信息mo")
public class ProjectInfoMo {
    /**
     * Names and ids are set independently. Nothing here keeps a name matching its id or checks
     * that a block belongs to the named second-level project.
     */
    @ApiModelProperty("一级项目")
    private String firstProject;
    @ApiModelProperty("一级项目编号")
    private String firstProjectId;
    @ApiModelProperty("二级项目")
    private String secondProject;
    @ApiModelProperty("二级项目编号")
    private String secondProjectId;
    @ApiModelProperty("标段信息")
    private String blockProject;
    /**
     * Shares its name with DeviceInfoMo's blockProjectId, which is the only one of the three tier
     * ids that DeviceInfoMo also holds.
     */
    @ApiModelProperty("标段编号")
    private String blockProjectId;

    public String getFirstProject() {
        return firstProject;
    }

    public void setFirstProject(String firstProject) {
        this.firstProject = firstProject;
    }

    public String getFirstProjectId() {
        return firstProjectId;
    }

    public void setFirstProjectId(String firstProjectId) {
        this.firstProjectId = firstProjectId;
    }

    public String getSecondProject() {
        return secondProject;
    }

    public void setSecondProject(String secondProject) {
        this.secondProject = secondProject;
    }

    public String getSecondProjectId() {
        return secondProjectId;
    }

    public void setSecondProjectId(String secondProjectId) {
        this.secondProjectId = secondProjectId;
    }

    public String getBlockProject() {
        return blockProject;
    }

    public void setBlockProject(String blockProject) {
        this.blockProject = blockProject;
    }

    public String getBlockProjectId() {
        return blockProjectId;
    }

    public void setBlockProjectId(String blockProjectId) {
        this.blockProjectId = blockProjectId;
    }
}
