/*
 * Exposes REST endpoints under /approveInfo for item-handling data: a paged PC listing, an unpaged
 * mini-program listing, item counts with their online applications, and a hidden clear operation.
 * The two listing endpoints turn the optional token header into a user id and set it on the
 * request DTO before delegating to ApproveInfoService. The other two pass their validated input
 * straight to the service.
 */
package com.garralin.ns.business.controller.matter;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.business.dto.base.PageResult;
import com.garralin.ns.business.dto.base.RestResult;
import com.garralin.ns.business.dto.matter.ApproveInfoAndOnlineCountDTO;
import com.garralin.ns.business.dto.matter.ApproveInfoHandlePageReqDTO;
import com.garralin.ns.business.dto.matter.ApproveInfoHandleQueryReqDTO;
import com.garralin.ns.business.service.base.BaseService;
import com.garralin.ns.business.service.matter.ApproveInfoService;
import com.garralin.ns.business.vo.matter.info.ApproveInfoAndOnlineCountVO;
import com.garralin.ns.business.vo.matter.info.ApproveInfoHandleVO;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 事项基本信息操作
 */
@Api(tags = "实施清单基本信息操作")
@RestController
@RequestMapping("/approveInfo")
@Slf4j
public class ApproveInfoController {
    @Autowired
    private ITokenService tokenService;
    @Autowired
    private ApproveInfoService approveInfoService;

    @ApiOperation("分页查询事项处理数据(pc)")
    @GetMapping(value = "/pageApproveInfoHandle")
    public RestResult<PageResult<ApproveInfoHandleVO>> getApproveInfoHandlePage(@RequestHeader(value = "token",required = false) final String token,
                                                                                @Valid final ApproveInfoHandlePageReqDTO reqDTO) throws Exception {

        // Blank tokens and the literal "null" skip the lookup, leaving userId as the DTO already
        // had it.
        if(StrUtil.isNotBlank(token)&& !"null".equals(token)) {
            // Unlike the mini-program listing, a failing lookup here propagates and fails the
            // whole request.
            SysUserDTO sysUserDTO = tokenService.querySysUserByToken(token);
            if(sysUserDTO!=null){
                String userId = sysUserDTO.getId();
                reqDTO.setUserId(userId);
            }
        }

        return RestResult.success(approveInfoService.getApproveInfoHandlePage(reqDTO));
    }
    @ApiOperation("分页查询事项处理数据(小程序)")
    @GetMapping(value = "/listApproveInfoHandle")
    public RestResult<List<ApproveInfoHandleVO>> listApproveInfoHandle(@RequestHeader(value = "token",required = false) final String token,
                                                                       @Valid final ApproveInfoHandleQueryReqDTO reqDTO) {

        if(StrUtil.isNotBlank(token)&& !"null".equals(token)) {
            // Lookup errors are swallowed, so the listing is still returned, just without a userId
            // set on the request.
            try {
                SysUserDTO sysUserDTO = tokenService.querySysUserByToken(token);
                if(sysUserDTO!=null){
                    String userId = sysUserDTO.getId();
                    reqDTO.setUserId(userId);
                }
            } catch (Exception e) {
                //获取失败,不记录userId不影响正常功能
            }
        }

        // The query DTO is copied into an ApproveInfoHandlePageReqDTO through
        // BaseService.convertToDO, because listApproveInfoHandle takes that type. Which fields
        // carry over depends on that conversion.
        return RestResult.success(approveInfoService.listApproveInfoHandle(BaseService.convertToDO(reqDTO, new ApproveInfoHandlePageReqDTO())));
    }

    /**
     * Hidden from the generated API docs. The tag goes unchanged to the service, which decides
     * what is cleared, and the response is true whenever that call does not throw.
     */
    @ApiOperation(value = "清空所有一体化数据", hidden = true)
    @PostMapping(value = "/clearMatter")
    @ApiImplicitParam(name = "tag", value = "清空的数据标识", required = true, example = "1024", dataTypeClass = String.class)
    public RestResult<Boolean> clearMatter(final String tag) {
        approveInfoService.clearMatter(tag);
        return RestResult.success(true);
    }


    @GetMapping(value = "/getApproveInfoAndOnlineCount")
    @ApiOperation("获取办理事项及其在线申办的数目")
    public RestResult<List<ApproveInfoAndOnlineCountVO>> getApproveInfoAndOnlineCount(@Valid final ApproveInfoAndOnlineCountDTO reqDTO) {
        return RestResult.success(approveInfoService.getApproveInfoAndOnlineCount(reqDTO));
    }

}
