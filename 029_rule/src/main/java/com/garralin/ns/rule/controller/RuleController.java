/*
 * Exposes rule operations as POST endpoints under "rule". Each one binds request parameters into a
 * Rule, calls RuleService and returns a ResponseDataBaseDto map. Every handler catches any
 * Exception from the service and returns an error body (code 1000, the exception message) instead
 * of letting it propagate, so callers read failures from the body. Only addRule and updateRule
 * check fields before calling the service; the other handlers pass the bound values straight
 * through. The handlers that change data carry @OpLog, while getRulePage and countRuleStatic do
 * not.
 */
package com.garralin.ns.rule.controller;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.rule.annotation.OpLog;
import com.garralin.ns.rule.dto.ResponseDataBaseDto;
import com.garralin.ns.rule.dto.SysUserDto;
import com.garralin.ns.rule.entity.Rule;
import com.garralin.ns.rule.service.RuleService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 对外提供的业务规则控制器
 */
@Api(tags = "规则库操作")
@RestController
@RequestMapping("rule")
public class RuleController {

    private static final Logger log = LoggerFactory.getLogger(RuleController.class);

    /**
     * Every handler hands its work to this service; the controller itself only checks fields,
     * delegates and shapes the reply.
     */
    @Resource
    private RuleService ruleService;

    /**
     * 新增业务规则
     */
    @ApiOperation("新增业务规则:pid(业务id)、name(规则名称)、type(规则类型)必填")
    @OpLog(name = "新增业务规则", opType = OpLog.OpType.newRule)
    @PostMapping(value = "addRule",produces = "application/json;charset=UTF-8")
    public ResponseDataBaseDto addRule(HttpServletRequest request, @ModelAttribute Rule rule) throws Exception {
        ResponseDataBaseDto responseDataBaseDto = new ResponseDataBaseDto();
        // A newly built SysUserDto goes to the service as is; this method sets none of its fields
        // from the request.
        SysUserDto sysUserDto = new SysUserDto();

        // The save runs only when pid and name are non-blank and type is non-empty. Otherwise
        // nothing is stored and an error response is returned.
        if(StrUtil.isNotBlank(rule.getPid()) && StrUtil.isNotBlank(rule.getName()) && ObjectUtil.isNotEmpty(rule.getType())){
            try {
                // The creation time comes from the server clock and is set just before saving, so
                // any value bound from the request is replaced; updateRule sets no time.
                rule.setCreateTime(new Date());
                ruleService.addRule(rule,sysUserDto);
                // Writing "message" replaces the empty string the constructor put there, so a
                // success reply carries status OK, code 200 and this text.
                responseDataBaseDto.put("message", "业务规则新建成功");
            } catch (Exception e) {
                // Any service failure, even one whose message is null, comes back as a normal
                // response with code 1000 and that message under "message".
                return ResponseDataBaseDto.error(e.getMessage());
            }
        } else {
            return ResponseDataBaseDto.error("pid(业务id)、name(规则名称)、type(规则类型)不能为空");
        }
        return responseDataBaseDto;
    }


    /**
     * 修改业务规则信息
     */
    @ApiOperation("修改业务规则信息：id(规则id)、pid(业务id)、name(规则名称)、type(规则类型)必填")
    @OpLog(name = "修改业务规则", opType = OpLog.OpType.updateRule)
    @PostMapping(value = "updateRule",produces = "application/json;charset=UTF-8")
    public ResponseDataBaseDto updateRule(HttpServletRequest request, @ModelAttribute Rule rule) throws Exception {
        ResponseDataBaseDto responseDataBaseDto = new ResponseDataBaseDto();
        SysUserDto sysUserDto = new SysUserDto();

        // This is the same field check as addRule; when it fails, nothing is changed and an
        // error response is returned.
        if(StrUtil.isNotBlank(rule.getPid()) && StrUtil.isNotBlank(rule.getName()) && ObjectUtil.isNotEmpty(rule.getType())){
            try {
                // The id field is not checked here, so an update with a missing id still reaches
                // the service.
                ruleService.updateRule(rule,sysUserDto);
                responseDataBaseDto.put("message", "业务规则修改成功");

            } catch (Exception e) {
                return ResponseDataBaseDto.error(e.getMessage());
            }
        } else {
            return ResponseDataBaseDto.error("pid(业务id)、name(规则名称)、type(规则类型)不能为空");
        }
        return responseDataBaseDto;
    }


    /**
     * 删除业务规则
     */
    @ApiOperation("删除业务规则：id(规则id)必填，若存在多个id，则用英文逗号,隔开")
    @OpLog(name = "删除业务规则", opType = OpLog.OpType.deleteRule)
    @PostMapping(value = "deleteRule",produces = "application/json;charset=UTF-8")
    public ResponseDataBaseDto deleteRule(HttpServletRequest request, @ModelAttribute Rule rule) throws Exception {
        ResponseDataBaseDto responseDataBaseDto = new ResponseDataBaseDto();
        SysUserDto sysUserDto = new SysUserDto();

        try {
            // No field is checked; the id value is passed exactly as bound, without splitting the
            // comma-separated form that the operation description allows.
            ruleService.deleteRule(rule.getId(),sysUserDto);
            responseDataBaseDto.put("message", "业务规则删除成功");

        } catch (Exception e) {
            return ResponseDataBaseDto.error(e.getMessage());
        }
        return responseDataBaseDto;
    }

    /**
     * 业务规则分页
     */
    @ApiOperation("分页查询业务规则：pid(业务id)、rows(每页的查询数据)、page(页码)必填；name(规则名称)、type(规则类型)选填")
    @PostMapping(value = "getRulePage",produces = "application/json;charset=UTF-8")
    public ResponseDataBaseDto getRulePage(HttpServletRequest request, @ModelAttribute Rule rule) throws Exception {
        ResponseDataBaseDto responseDataBaseDto = new ResponseDataBaseDto();
        SysUserDto sysUserDto = new SysUserDto();

        try {
            // The same bound Rule is both the filter and the paging input; the reply gives only
            // the current page's records under "rows" and the total match count under "total".
            IPage<Rule> rulePage = ruleService.getRulePage(rule);
            responseDataBaseDto.put("rows", rulePage.getRecords());
            responseDataBaseDto.put("total", rulePage.getTotal());
        } catch (Exception e) {
            return ResponseDataBaseDto.error(e.getMessage());
        }
        return responseDataBaseDto;
    }


    /**
     * 启用/停用业务规则
     */
    @ApiOperation("启用/停用规则:id(规则id)、state(规则启停用状态)必填，若存在多个id，则用英文逗号,隔开")
    @OpLog(name = "启用业务规则", opType = OpLog.OpType.enableRule)
    @PostMapping(value = "enableOrDisEnableRule",produces = "application/json;charset=UTF-8")
    public ResponseDataBaseDto enableOrDisEnableRule(HttpServletRequest request, @ModelAttribute Rule rule) throws Exception {
        ResponseDataBaseDto responseDataBaseDto = new ResponseDataBaseDto();
        SysUserDto sysUserDto = new SysUserDto();

        try {
            // Both id and state go to the service unchecked, so this controller raises no error of
            // its own for a missing state or id.
            ruleService.enableOrDisEnableRule(rule.getId(), rule.getState(), sysUserDto);
            responseDataBaseDto.put("message", "业务规则操作成功");

        } catch (Exception e) {
            return ResponseDataBaseDto.error(e.getMessage());
        }
        return responseDataBaseDto;
    }


    /**
     * 复制业务规则到其他业务
     */
    @ApiOperation("复制规则到其他业务:id(规则id)、pid(业务id)必填，若存在多个pid或多个id，则用英文逗号,隔开")
    @OpLog(name = "复制规则到其他业务", opType = OpLog.OpType.copyToOtherBusiness)
    @PostMapping(value = "copyToOtherBusiness",produces = "application/json;charset=UTF-8")
    public ResponseDataBaseDto copyToOtherBusiness(HttpServletRequest request, @ModelAttribute Rule rule) throws Exception {
        ResponseDataBaseDto responseDataBaseDto = new ResponseDataBaseDto();
        SysUserDto sysUserDto = new SysUserDto();

        try {
            // Here pid names the target business or businesses, not the rule's own business; both
            // values pass through unchanged, without splitting.
            ruleService.copyToOtherBusiness(rule.getId(), rule.getPid(), sysUserDto);
            responseDataBaseDto.put("message", "业务规则复制到其他业务操作成功");

        } catch (Exception e) {
            return ResponseDataBaseDto.error(e.getMessage());
        }
        return responseDataBaseDto;
    }


    /**
     * 统计查询规则
     */
    @ApiOperation("查询规则数量统计")
    @PostMapping(value = "countRuleStatic",produces = "application/json;charset=UTF-8")
    public ResponseDataBaseDto countRuleStatic(HttpServletRequest request) throws Exception {
        ResponseDataBaseDto responseDataBaseDto = new ResponseDataBaseDto();
        SysUserDto sysUserDto = new SysUserDto();

        try {
            // The list of row maps is sent under "data" exactly as returned, with no paging or
            // reshaping.
            List<Map<String, Object>> mapList = ruleService.countRuleStatic();
            responseDataBaseDto.put("data", mapList);
        } catch (Exception e) {
            return ResponseDataBaseDto.error(e.getMessage());
        }
        return responseDataBaseDto;


    }

}
