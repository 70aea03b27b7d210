/*
 * Exposes POST endpoints under "business" to add, update, delete, page through and count business
 * records, binding request parameters into a Business with @ModelAttribute and delegating each
 * operation to BusinessService. Each handler builds a ResponseDataBaseDto, fills in a success
 * message or data under fixed keys, and converts any exception from the service into
 * ResponseDataBaseDto.error with that exception's message. The add, update and delete handlers
 * also carry @OpLog with their operation type and pass the service a newly constructed SysUserDto.
 */
package com.garralin.ns.rule.controller;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.rule.annotation.OpLog;
import com.garralin.ns.rule.constant.CommonConstant;
import com.garralin.ns.rule.dto.ResponseDataBaseDto;
import com.garralin.ns.rule.dto.SysUserDto;
import com.garralin.ns.rule.entity.Business;
import com.garralin.ns.rule.service.BusinessService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 描述 : 业务后台的业务信息操作
 *
 */
@Api(tags = "业务类操作")
@RestController
@RequestMapping("business")
public class BusinessController {

    private static final Logger log = LoggerFactory.getLogger(BusinessController.class);

    /**
     * Does the work behind every endpoint below.
     */
    @Resource
    private BusinessService businessService;

    /**
     * 功能描述: 新增业务信息
     *
     * @param request
     * @param business
     * @return com.garralin.ns.rule.dto.ResponseDataBaseDto
     */
    @ApiOperation(value = "新增业务信息：name(业务名称)、type(业务类别)必填")
    @OpLog(name = "新增业务信息", opType = OpLog.OpType.newBusiness)
    @PostMapping(value = "addBusiness", produces = "application/json;charset=UTF-8")
    public ResponseDataBaseDto addBusiness(HttpServletRequest request, @ModelAttribute Business business) throws Exception {
        ResponseDataBaseDto responseDataBaseDto = new ResponseDataBaseDto();
        // The service receives this newly constructed SysUserDto, and nothing in this method sets
        // its fields.
        SysUserDto sysUserDto = new SysUserDto();
        // The service is only called when name is non-blank and type is non-empty. Otherwise an
        // error response is returned.
        if (StrUtil.isNotBlank(business.getName()) && ObjectUtil.isNotEmpty(business.getType())) {
            try {
                // The creation time is stamped here with the server clock before the service is
                // called, overwriting any createTime bound from the request.
                business.setCreateTime(new Date());
                businessService.addBusiness(business, sysUserDto);
                responseDataBaseDto.put(CommonConstant.MESSAGE, "业务信息新建成功");
            } catch (Exception e) {
                // Any service exception is turned into an error response carrying its message
                // instead of propagating out of the handler.
                return ResponseDataBaseDto.error(e.getMessage());
            }
        } else {
            return ResponseDataBaseDto.error("业务名称和业务类别不能为空");
        }
        return responseDataBaseDto;
    }


    /**
     * 功能描述: 修改业务信息
     *
     * @param request
     * @param business
     * @return com.garralin.ns.rule.dto.ResponseDataBaseDto
     */
    @ApiOperation(value = "修改业务信息：id(业务id)、name(业务名称)、type(业务类别)必填")
    @OpLog(name = "修改业务信息", opType = OpLog.OpType.updateBusiness)
    @PostMapping(value = "updateBusiness", produces = "application/json;charset=UTF-8")
    public ResponseDataBaseDto updateBusiness(HttpServletRequest request, @ModelAttribute Business business) throws Exception {
        ResponseDataBaseDto responseDataBaseDto = new ResponseDataBaseDto();
        SysUserDto sysUserDto = new SysUserDto();
        // With a blank id the service is not called and the response is returned with neither a
        // message nor an error, so an update sent with only a name set does nothing.
        if (StrUtil.isNotBlank(business.getId())) {
            try {
                businessService.updateBusiness(business, sysUserDto);
                responseDataBaseDto.put(CommonConstant.MESSAGE, "业务信息修改成功");
            } catch (Exception e) {
                return ResponseDataBaseDto.error(e.getMessage());
            }
        }
        return responseDataBaseDto;
    }

    /**
     * 功能描述: 删除业务信息
     *
     * @param request
     * @param business
     * @return com.garralin.ns.rule.dto.ResponseDataBaseDto
     */
    @ApiOperation(value = "删除业务信息：id(业务id)必填")
    @OpLog(name = "删除业务信息", opType = OpLog.OpType.deleteBusiness)
    @PostMapping(value = "deleteBusiness", produces = "application/json;charset=UTF-8")
    public ResponseDataBaseDto deleteBusiness(HttpServletRequest request, @ModelAttribute Business business) throws Exception {
        ResponseDataBaseDto responseDataBaseDto = new ResponseDataBaseDto();
        SysUserDto sysUserDto = new SysUserDto();
        try {
            // There is no id check here: the bound id, even null or blank, goes straight to the
            // service, and whatever it throws becomes the error response.
            businessService.deleteBusiness(business.getId(), sysUserDto);
            responseDataBaseDto.put(CommonConstant.MESSAGE, "业务信息删除成功");
        } catch (Exception e) {
            return ResponseDataBaseDto.error(e.getMessage());
        }
        return responseDataBaseDto;
    }

    /**
     * 功能描述: 分页查询业务信息
     *
     * @param request
     * @param business
     * @return com.garralin.ns.rule.dto.ResponseDataBaseDto
     */
    @ApiOperation(value = "分页查询业务信息：rows(每页的查询数据)、page(页码)必填；id(业务id)、name(业务名称)、type(业务类别)、ruleExpireType(规则过期提示:1 预警 2 正常 3 过期)选填")
    @PostMapping(value = "getBusinessPage", produces = "application/json;charset=UTF-8")
    public ResponseDataBaseDto getBusinessPage(HttpServletRequest request, @ModelAttribute Business business) throws Exception {
        ResponseDataBaseDto responseDataBaseDto = new ResponseDataBaseDto();
        SysUserDto sysUserDto = new SysUserDto();
        try {
            // The whole bound Business goes to the service as the query, and the response puts the
            // current page's records under "rows" and the IPage total count under "total".
            IPage<Business> businessIPage = businessService.getBusinessPage(business);
            responseDataBaseDto.put("rows", businessIPage.getRecords());
            responseDataBaseDto.put("total", businessIPage.getTotal());
        } catch (Exception e) {
            return ResponseDataBaseDto.error(e.getMessage());
        }
        return responseDataBaseDto;
    }

    /**
     * 功能描述: 查询业务分组规则数量统计
     *
     * @param request
     * @return com.garralin.ns.rule.dto.ResponseDataBaseDto
     */
    @ApiOperation(value = "查询业务分组规则数量统计")
    @PostMapping(value = "countGroupBusinessStatic", produces = "application/json;charset=UTF-8")
    public ResponseDataBaseDto countGroupBusinessStatic(HttpServletRequest request) throws Exception {
        ResponseDataBaseDto responseDataBaseDto = new ResponseDataBaseDto();
        SysUserDto sysUserDto = new SysUserDto();
        try {
            // The statistics come back as Business objects and are returned unchanged under
            // "data".
            List<Business> businessList = businessService.countGroupBusinessStatic();
            responseDataBaseDto.put("data", businessList);
        } catch (Exception e) {
            return ResponseDataBaseDto.error(e.getMessage());
        }
        return responseDataBaseDto;
    }
}
