/*
 * Exposes instant-messaging endpoints under /echat. One endpoint registers a messaging user
 * through EchatrelationService. The other pushes a text message to a user through the
 * WebsocketServer bean. Both turn any exception into ResponseDataBase.error carrying the
 * exception's message.
 */
package com.garralin.ns.api.controller.gzt;

import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.gzt.config.websocket.WebsocketServer;
import com.garralin.ns.gzt.service.EchatrelationService;
import com.garralin.ns.sys.dto.AuthorizeServiceDTO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 即时通讯功能
 */
@Api(tags = "即时通讯")
@RestController
@RequestMapping("/echat")
public class EchatController {

    @Autowired
    private EchatrelationService echatrelationService;
    @Autowired
    private WebsocketServer websocketServer;

    /**
     * 新增即时通讯用户
     */
    @RequestMapping(value = "/addEchatUser", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase addEchatUser(AuthorizeServiceDTO authorizeServiceDTO) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            echatrelationService.addUser(authorizeServiceDTO);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * 即时通讯消息推送
     */
    @ApiOperation(value = "即时通讯消息推送")
    @RequestMapping(value = "/echatMessage", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json"})
    public ResponseDataBase echatMessage(String msg, String userId) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            websocketServer.sendMessage(msg, userId);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return response;
    }

}
