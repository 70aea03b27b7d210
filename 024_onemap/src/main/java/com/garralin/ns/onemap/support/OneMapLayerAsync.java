/*
 * Runs the catalog service's rebuild of all catalog JSON on a background executor, so the caller
 * returns at once and any failure is only printed.
 */
package com.garralin.ns.onemap.support;

import com.garralin.ns.onemap.service.catalognew.DataItemCatalogService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class OneMapLayerAsync {
    @Autowired
    private DataItemCatalogService dataItemCatalogService;

    @Async("executor")
    public void upDataCatalogJson() {
        // The exception is caught here because a void async method has no caller to receive it.
        try{
            dataItemCatalogService.updataAllCatalogJson();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
