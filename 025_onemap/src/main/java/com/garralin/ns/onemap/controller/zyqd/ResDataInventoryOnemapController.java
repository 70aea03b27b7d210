/*
 * Exposes two HTTP endpoints under /rescatalogOnemap that hand each request straight to the
 * injected service and wrap whatever it returns in Response.ok.
 */
package com.garralin.ns.onemap.controller.zyqd;

import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.common.web.Response;
import com.garralin.ns.onemap.zyqd.service.ResDataInventoryOnemapService;
import com.garralin.ns.onemap.zyqd.vo.ResDataVO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/rescatalogOnemap")
public class ResDataInventoryOnemapController {

    @Autowired
    private ResDataInventoryOnemapService resDataInventoryOnemapService;


    @GetMapping(value = "/tree")
    public Response<ResCatalogNodeDTO> getCatalogTree() {
        // Passes null as the only argument to getTree, so which tree is returned is decided
        // entirely by the service for that null.
        return Response.ok(resDataInventoryOnemapService.getTree(null));
    }

    /**
     * Accepts both POST and GET. nodeId has no annotation, so Spring binds it from a request
     * parameter of the same name and leaves it null when absent.
     */
    @RequestMapping(value = "/metas", method = {RequestMethod.POST, RequestMethod.GET})
    public Response<List<ResDataVO>> getMetaList(String nodeId,@RequestParam(value = "isDetail", required = false, defaultValue = "true") Boolean isDetail) {

        // isDetail reaches the service as true whenever the caller omits it.
        return Response.ok(resDataInventoryOnemapService.metaList(nodeId,isDetail));
    }

}
