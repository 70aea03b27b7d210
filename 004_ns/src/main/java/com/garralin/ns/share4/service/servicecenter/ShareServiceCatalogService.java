/*
 * Declares the ShareServiceCatalog service: MyBatis-Plus generic CRUD plus one operation that
 * marks a catalog as default.
 */
package com.garralin.ns.share4.service.servicecenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceCatalog;

public interface ShareServiceCatalogService extends IService<ShareServiceCatalog> {
    /**
     * 设置目录为默认目录
     * @param id 目录id
     */
    void setDefault(String id);
}
