/*
 * Exposes the current user's associations with map tools, each identified by a string key, for
 * listing, adding, replacing and removing. Every endpoint first asks ITokenService for the
 * caller's user id and passes it to BizMaptoolUserService, so a client can only act on its own
 * associations and never supplies a user id. Except on delete, success returns the user's
 * resulting keys as a plain string list. Any exception becomes a failed BaseObjectResponse
 * carrying the exception message, not an HTTP error status.
 */
package com.garralin.ns.onemap.controller.maptool;

import com.garralin.ns.onemap.maptool.entity.BizMaptoolUser;
import com.garralin.ns.onemap.maptool.service.BizMaptoolUserService;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "用户关联地图工具")
@RestController
@RequestMapping("/maptoolUser")
public class MaptoolUserController {
    /**
     * Holds the association rows; every call here passes the resolved user id along with the keys.
     */
    @Autowired
    BizMaptoolUserService bizMaptoolUserService;

    /**
     * Resolves who is calling from the request's token; each endpoint calls it inside its try
     * block, so a failed lookup ends up as a failure message too.
     */
    @Autowired
    ITokenService iTokenService;

    @ApiOperation("列表")
    @GetMapping(value = "/list")
    public BaseResponse list(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String currentUserId = iTokenService.queryCurrentSysUserId();
            List<BizMaptoolUser> mapToolUsers = bizMaptoolUserService.listByUser(currentUserId);
            // Only the key of each returned row goes to the client, in the order the service
            // returns the rows.
            response.setData(mapToolUsers.stream().map(map -> map.getKey()).collect(Collectors.toList()));
        } catch (Exception ex) {
            // Failures are reported inside the body, so clients must check the response's failure
            // flag and message rather than the HTTP status.
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * 添加关联工具
     */
    @ApiOperation("新增")
    @PostMapping(value = "/add")
    public BaseResponse add(@RequestParam(value = "key", required = true) String key) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String currentUserId = iTokenService.queryCurrentSysUserId();
            // The service returns the user's full list after the insert, which lets the client
            // refresh its tool list from this one response.
            List<BizMaptoolUser> mapToolUsers = bizMaptoolUserService.add(currentUserId, key);
            response.setData(mapToolUsers.stream().map(map -> map.getKey()).collect(Collectors.toList()));
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    @ApiOperation("更新列表")
    @PostMapping(value = "/updateList")
    public BaseResponse updateList(HttpServletRequest request, @RequestParam(value = "keysStr", required = true) String keysStr) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String currentUserId = iTokenService.queryCurrentSysUserId();
            // 如果传一个空，则认为删除该用户所有相关关联工具
            if (StringUtils.isBlank(keysStr)) {
                bizMaptoolUserService.deleteByUser(currentUserId);
            } else {
                // For example "a,b,c" gives three rows with keys a, b and c; String.split drops
                // trailing empty pieces, so "a,b," also gives two rows, while "a,,b" keeps an
                // empty key in the middle.
                String keys[] = keysStr.split(",");
                List<BizMaptoolUser> list = new ArrayList<>();
                for (int i = 0; i < keys.length; i++) {
                    BizMaptoolUser mu = new BizMaptoolUser();
                    mu.setUserid(currentUserId);
                    mu.setKey(keys[i]);
                    list.add(mu);
                }
                // The whole new list and the user id go to the service together, and the keys it
                // returns are what the client sees as the user's current set.
                List<BizMaptoolUser> mapToolUsers = bizMaptoolUserService.updateList(list, currentUserId);
                response.setData(mapToolUsers.stream().map(map -> map.getKey()).collect(Collectors.toList()));
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * 删除单个地图工具关联
     */
    @ApiOperation("删除")
    @PostMapping(value = "/delete")
    public BaseResponse delete(HttpServletRequest request, @RequestParam(value = "key", required = true) String key) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String currentUserId = iTokenService.queryCurrentSysUserId();
            // Success leaves the response data unset, so a client that needs the remaining keys
            // must call list again.
            bizMaptoolUserService.deleteOneByUserAndKey(currentUserId, key);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }
}
