/*
 * Declares operations on service applications stored as ShareServiceApplyInfo: a filtered paged
 * query, lookup by id, save, check, attachment upload and file preview. These sit on top of
 * MyBatis-Plus generic CRUD.
 */
package com.garralin.ns.share4.service.servicecenter;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceApplyAttachment;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceApplyInfo;
import com.garralin.ns.share4.dto.servicecenter.ServiceApplyFilterDTO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.web.multipart.MultipartFile;

public interface ShareServiceApplyService extends IService<ShareServiceApplyInfo> {

    /**
     * Returns a MyBatis-Plus page built from the filter DTO.
     */
    IPage<ShareServiceApplyInfo> queryPageByFilter(ServiceApplyFilterDTO applyFilterDTO) throws Exception;

    ShareServiceApplyInfo findDetailById(String applyId) throws Exception;

    void saveOne(ShareServiceApplyInfo shareServiceApplyInfo);

    void check(ShareServiceApplyInfo shareServiceApplyInfo) throws Exception;

    /**
     * Takes a Spring multipart upload and returns a ShareServiceApplyAttachment.
     */
    ShareServiceApplyAttachment uploadFile(MultipartFile file) throws Exception;

    /**
     * Writes the file at path to the response, with a content type for the given file type.
     */
    void preview(HttpServletRequest request, HttpServletResponse response, String fileType, String path) throws IOException;
}
