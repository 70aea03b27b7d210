/*
 * Extends the camera entity with extra search options on top of the inherited entity fields:
 * include and exclude lists of primary keys, plus a fuzzy name match.
 */
package com.garralin.ns.sx.biz.dzzh.seo;

import com.garralin.ns.sx.biz.dzzh.entity.CamCameraPo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "摄像头SearchDto")
public class CamCameraSeo extends CamCameraPo {

    private static final long serialVersionUID = 1712736482766L;

    @ApiModelProperty(value = "查询多个主键数据")
    private String[] andIdsIn;

    @ApiModelProperty(value = "查询排除多个主键数据")
    private String[] andIdsNotIn;

    @ApiModelProperty(value = "摄像头名称模糊查询")
    private String cameraNameLike;

    public String getCameraNameLike() {
        return cameraNameLike;
    }

    public void setCameraNameLike(String cameraNameLike) {
        this.cameraNameLike = cameraNameLike;
    }

    /**
     * The array reference is stored as given, not copied, so later changes to the caller's array
     * show up through the getter; the same holds for andIdsNotIn.
     */
    public void setAndIdsIn(String[] andIdsIn) {
        this.andIdsIn = andIdsIn;
    }

    public String[] getAndIdsIn() {
        return this.andIdsIn;
    }

    public void setAndIdsNotIn(String[] andIdsNotIn) {
        this.andIdsNotIn = andIdsNotIn;
    }

    public String[] getAndIdsNotIn() {
        return this.andIdsNotIn;
    }
}
