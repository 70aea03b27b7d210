/*
 * Serves GET /approveDetail/getDetail, returning the detail of one implementation item by its id.
 * A caller without a usable token still gets the detail, and an empty user id is passed to the
 * service.
 */
package com.garralin.ns.business.controller.matter;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.business.dto.base.RestResult;
import com.garralin.ns.business.service.matter.ApproveInfoService;
import com.garralin.ns.business.vo.matter.info.ApproveDetailVO;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "办事指南详情页")
@RestController
@RequestMapping("/approveDetail")
public class ApproveDetailController {

    @Autowired
    private ApproveInfoService approveInfoService;
    @Autowired
    private ITokenService tokenService;

    @ApiOperation("查询当前实施清单的详细信息")
    @GetMapping("/getDetail")
    @ApiImplicitParam(name = "approveId", value = "事项ID", required = true, example = "1024", dataTypeClass = String.class)
    public RestResult<ApproveDetailVO> getDetailByApproveId(@RequestHeader(value = "token",required = false) final String token,
                                                            final String approveId) throws Exception {
        // An empty string, not null, is the user id the service receives for anonymous callers.
        String userId = "";
        // A header that is blank or holds the literal text "null" counts as absent, and no lookup
        // is made.
        if(StrUtil.isNotBlank(token)&& !"null".equals(token)) {

            // An exception from the token lookup is not caught and fails the request; only a null
            // user falls back to the anonymous id.
            SysUserDTO sysUserDTO = tokenService.querySysUserByToken(token);
            if(sysUserDTO!=null){
                userId = sysUserDTO.getId();
            }
        }
        return RestResult.success(approveInfoService.getDetailByApproveId(approveId,userId));

    }

}
