package com.garralin.ns.business.vo.usercenter;

import com.garralin.ns.business.dto.evaluation.ProcessingEvaluationDTO;
import com.garralin.ns.business.vo.instance.InstanceProcessVO;
import com.garralin.ns.business.vo.instance.MyDoInstanceDetailVO;
import com.garralin.ns.business.vo.instance.material.InstanceMaterialRespVO;
import com.garralin.ns.business.vo.opinion.accept.MyDoAcceptDetailVO;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

/**
 * @Description 我的待办详情
 **/
@Data
public class MyDoDetailVO {

    /**
     * 基本信息
     */
    @ApiModelProperty("基本信息")
    private MyDoInstanceDetailVO myDoInstanceDetailVO;

    /**
     * 受理信息
     */
    @ApiModelProperty("受理信息")
    private MyDoAcceptDetailVO myDoAcceptDetailVO;

    /**
     * 办理进度信息
     */
    @ApiModelProperty("办理进度信息")
    private List<InstanceProcessVO> myDoProcessDetailVOList;

    /**
     * 办件材料信息
     */
    @ApiModelProperty("办件材料信息")
    private List<InstanceMaterialRespVO> instanceMaterialRespVOList;

    /**
     * 办件评价参数
     */
    @ApiModelProperty("办件评价参数")
    private ProcessingEvaluationDTO processingEvaluationDTO;
}
