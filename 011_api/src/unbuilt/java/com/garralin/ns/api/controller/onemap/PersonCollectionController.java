/*
 * Lets a user list, add and remove personal favourites through BizRequestParamDTO, resolving the
 * user from a token before handing the DTO to PersonCollectionService. The list endpoint returns a
 * paged EasyUI result and the add endpoint a JSON object, while the delete endpoint writes its
 * JSON straight to the servlet response. Add and delete take a comma-separated id string, reject
 * it when it is blank or splits into nothing, and pass the pieces on as a list. Each method
 * catches its own errors and reports them as a failure.
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.entity.AnalysisService;
import com.garralin.ns.onemap.service.PersonCollectionService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.BizRequestParamDTO;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "个人收藏相关操作")
@Controller
@RequestMapping("/personCollection")
public class PersonCollectionController {

    /**
     * Used only when the delete endpoint serialises its response.
     */
    private final Logger logger = LoggerFactory.getLogger(PersonCollectionController.class);

    @Resource
    private ITokenService tokenService;

    @Resource
    private PersonCollectionService personCollectionService;

    @ApiOperation("分页查询个人收藏列表")
    @RequestMapping(value = "/searchPersonCollectionPage.do", method = {RequestMethod.POST,
                                                                        RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchPersonCollectionPage(HttpServletRequest request,
                                                     @Validated @ModelAttribute BizRequestParamDTO bizRequestParamDTO) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The user is resolved from the token carried in the DTO and stamped on it as userId.
            // If the token yields no user, the call fails at getId and ends in a failure response.
            SysUser sysUser = this.tokenService.getUserByToken(request, bizRequestParamDTO.getToken());
            bizRequestParamDTO.setUserId(sysUser.getId());
            // Only type 3, analysis services, is handled. Any other type returns an empty response
            // with no total, no rows and no error.
            if (bizRequestParamDTO.getType() == 3) {
                IPage<AnalysisService> analysisServiceIPage = this.personCollectionService.searchAnalysisServicePageByPersonCollection(bizRequestParamDTO);
                response.setTotal(analysisServiceIPage.getTotal());
                response.setRows(analysisServiceIPage.getRecords());
            }
        } catch (Exception ex) {
            response = EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("保存个人收藏")
    @RequestMapping(value = "/addPersonCollection.do", method = {RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "个人收藏", opType = OpLog.OpType.add)
    public BaseObjectResponse addPersonCollection(HttpServletRequest request, HttpServletResponse httpResponse,
                                                  @ModelAttribute BizRequestParamDTO bizRequestParamDTO) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Unlike the list endpoint, this reads the token from the access_token request header.
            String token = request.getHeader("access_token");
            SysUser sysUser = this.tokenService.querySysUserByToken(token);
            if (StrUtil.isBlank(bizRequestParamDTO.getId())) {
                throw new IllegalAccessException("数据不存在");
            }
            // Splitting "a,b" gives two ids. A string of only commas such as "," passes the blank
            // check but splits to an empty array, because split drops trailing empty strings, so
            // the length check rejects it.
            String[] dataClassifyId = bizRequestParamDTO.getId().split(",");
            if (dataClassifyId.length <= 0) {
                throw new IllegalAccessException("数据不存在");
            }
            bizRequestParamDTO.setIdList(Arrays.asList(dataClassifyId));
            // The user is passed to the service alongside the DTO rather than set on it as userId,
            // unlike in the delete endpoint.
            this.personCollectionService.savePersonCollection(sysUser, bizRequestParamDTO);
            response.setData("数据收藏成功");
        } catch (Exception ex) {
            // Errors are reported by marking this same response FAILURE with the exception's
            // message, not by building a new failure response.
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("删除个人收藏")
    @RequestMapping(value = "/deletePersonCollection.do", method = {RequestMethod.POST,
                                                                    }, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "个人收藏", opType = OpLog.OpType.add)
    public void deletePersonCollection(HttpServletRequest request, HttpServletResponse httpResponse,
                                              @Validated @ModelAttribute BizRequestParamDTO bizRequestParamDTO) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String token = request.getHeader("access_token");
            SysUser sysUser = this.tokenService.querySysUserByToken(token);
            if (StrUtil.isBlank(bizRequestParamDTO.getId())) {
                throw new IllegalAccessException("数据不存在");
            }
            // The owner is set on the DTO before the ids are parsed, so the service receives both
            // the user and the id list in one object.
            bizRequestParamDTO.setUserId(sysUser.getId());
            String[] dataClassifyId = bizRequestParamDTO.getId().split(",");
            if (dataClassifyId.length <= 0) {
                throw new IllegalAccessException("数据不存在");
            }
            bizRequestParamDTO.setIdList(Arrays.asList(dataClassifyId));
            this.personCollectionService.deletePersonCollection(bizRequestParamDTO);
            response.setData("数据取消收藏成功");
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        // The method returns void, so the response is written to the servlet response through
        // buildJsonResponse. The mapping declares text/plain rather than JSON as its content type.
        response.buildJsonResponse(httpResponse, response, logger);
    }

}
