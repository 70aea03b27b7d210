/*
 * Declares single and batch deletion of ShareServiceInterface records, on top of MyBatis-Plus
 * generic CRUD.
 */
package com.garralin.ns.share4.service.servicecenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceInterface;

public interface ShareServiceInterfaceService extends IService<ShareServiceInterface> {
    void deleteOne(String id);

    /**
     * All ids arrive as a single string.
     */
    void batchDelete(String ids);
}
