/*
 * Exposes two endpoints under /echat, each accepting GET or POST. One registers the caller with
 * the chat service through EChatRelationService, and the other pushes a message to a user through
 * WebsocketServer. Both catch any exception from their delegate and return BaseResponse.error
 * carrying its message. On success they return an empty DataResponse.
 */
package com.garralin.ns.govt.controller;

import com.garralin.ns.govt.dto.AuthorizeServiceDTO;
import com.garralin.ns.govt.service.EChatRelationService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "即时通讯")
@RestController
@RequestMapping("/echat")
public class EchatController {

    @Autowired
    private EChatRelationService echatrelationService;

    @Autowired
    private WebsocketServer websocketServer;

    @ApiOperation(value = "1-添加用户")
    @RequestMapping(value = "/addEchatUser", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseResponse addEchatUser(AuthorizeServiceDTO authorizeServiceDTO) {
        DataResponse responseDataBase = new DataResponse();
        try {
            echatrelationService.addUser(authorizeServiceDTO);
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "2-即时通讯消息推送")
    @RequestMapping(value = "/echatMessage", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    public BaseResponse echatMessage(String msg, String userId) {
        DataResponse response = new DataResponse();
        try {
            websocketServer.sendMessage(msg, userId);
        } catch (Exception ex) {
            return BaseResponse.error(ex.getMessage());
        }
        return response;
    }

}
