/*
 * Manages per-user search history entries through SearchHistoryService, taking the user from the
 * request token when listing, adding and clearing. Listing and clearing are keyed by the caller's
 * id plus a type, adding stamps the caller's id onto the entry, and single deletion goes by entry
 * id. The add and both delete endpoints carry @OpLog with a name and operation type. Each endpoint
 * catches any exception and reports it as status "FAILURE" with the exception message.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.onemap.entity.SearchHistory;
import com.garralin.ns.onemap.service.SearchHistoryService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 用户搜索历史管理
 */
@Api(tags = "用户搜索历史")
@Controller
@RequestMapping(value ="/searchHistoryController")
public class SearchHistoryController extends BaseController  {
    @Resource
    private SearchHistoryService searchHistoryService;

    @Autowired
    private TokenServiceImpl tokenService;


    /**
     * type is optional and passed unchanged, possibly null; the service decides what a null type
     * means.
     */
    @ApiOperation("通过type获取用户搜索历史列表")
    @RequestMapping(value = "/getSearchHistoryList.json",method={RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getSearchHistoryList(HttpServletRequest request, @RequestParam(value = "type",required = false)String type){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser user = tokenService.getUserByToken(request,null);
            List<SearchHistory> list = searchHistoryService.getSearchHistoryList(user.getId(), type);
            response.setData(list);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * Form fields bind into SearchHistory; count defaults to 5 when omitted and goes to the
     * service with the entry, which returns a Boolean used as the data.
     */
    @ApiOperation("增加搜索历史")
    @RequestMapping(value="/add.do",method={RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name="增加搜索历史", opType= OpLog.OpType.add)
    public BaseResponse addSearchHistory(HttpServletRequest request, @ModelAttribute SearchHistory searchHistory,@RequestParam(value = "count",required = false,defaultValue = "5")Integer count) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser user = tokenService.getUserByToken(request,null);
            //设置用户ID
            searchHistory.setUserId(user.getId());
            Boolean flag = searchHistoryService.addSearchHistory(searchHistory, count);
            response.setData(flag);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("通过类型和用户清空搜索历史")
    @RequestMapping(value = "/clear.do", method = { RequestMethod.POST, RequestMethod.GET },
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name="通过类型和用户清空搜索历史", opType=OpLog.OpType.del)
    public BaseResponse clearSearchHistory(HttpServletRequest request,
                                           @RequestParam("type") String type) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Spring's StringUtils.isEmpty is true only for null or "", so a missing or empty type
            // skips everything and returns success without data or a token lookup, while "  "
            // still proceeds.
            if(!StringUtils.isEmpty(type)){
                SysUser user = tokenService.getUserByToken(request,null);
                // The Integer returned by the service, not a fixed flag, becomes the response
                // data.
                Integer flag = searchHistoryService.deleteSearchHistory(user.getId(),type);
                response.setData(flag);
            }
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * Deletion goes by id alone, without resolving the caller; an empty id returns success without
     * data.
     */
    @ApiOperation("通过id删除搜索历史")
    @RequestMapping(value = "/delete.do", method = { RequestMethod.POST, RequestMethod.GET },
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name="通过id删除搜索历史", opType=OpLog.OpType.del)
    public BaseResponse deleteSearchHistory(HttpServletRequest request,
                                            @RequestParam("id") String id) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if(!StringUtils.isEmpty(id)){
                Integer flag = searchHistoryService.deleteById(id);
                response.setData(flag);
            }
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }
}
