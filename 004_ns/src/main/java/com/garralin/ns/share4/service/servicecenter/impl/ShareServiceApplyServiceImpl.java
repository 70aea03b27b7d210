/*
 * Manages service applications from submission to approval. queryPageByFilter pages them, and
 * findDetailById assembles one application with its detail lines, service metadata, token proxy
 * URLs and attachments. saveOne writes the header first so its id can be copied into the detail
 * and attachment rows, then bumps service access counts. check either saves a rejection as is, or
 * issues one authorize token per detail line and then calls saveOne. uploadFile and preview move
 * attachment bytes to and from the file server.
 */
package com.garralin.ns.share4.service.servicecenter.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.monitor.constants.enums.AccessType;
import com.garralin.ns.monitor.entity.AuthorizeToken;
import com.garralin.ns.monitor.service.AuthorizeTokenService;
import com.garralin.ns.share.enums.AuthorizeType;
import com.garralin.ns.zyfx.constant.EnumCheckStatus;
import com.garralin.ns.share4.domain.servicecenter.ShareService;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceApplyAttachment;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceApplyDetail;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceApplyInfo;
import com.garralin.ns.share4.dto.servicecenter.ServiceApplyFilterDTO;
import com.garralin.ns.share4.mapper.servicecenter.ShareServiceApplyMapper;
import com.garralin.ns.share4.service.servicecenter.ShareServiceApplyAttachmentService;
import com.garralin.ns.share4.service.servicecenter.ShareServiceApplyDetailService;
import com.garralin.ns.share4.service.servicecenter.ShareServiceApplyService;
import com.garralin.ns.share4.service.servicecenter.ShareServiceService;
import com.garralin.ns.sys.dto.FileDownloadMeta;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.service.FileServerService;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 服务申请主表 服务实现类
 * </p>
 *
 */
@Service
public class ShareServiceApplyServiceImpl extends ServiceImpl<ShareServiceApplyMapper, ShareServiceApplyInfo> implements ShareServiceApplyService {
    /**
     * Stores the detail lines of each application, linked by applyId.
     */
    @Autowired
    private ShareServiceApplyDetailService detailService;
    /**
     * Creates tokens in check and resolves them to proxy URLs in findDetailById.
     */
    @Autowired
    private AuthorizeTokenService authorizeTokenService;
    /**
     * Supplies service metadata for each detail line and records how often each service is applied
     * for.
     */
    @Autowired
    private ShareServiceService shareService;
    @Autowired
    private ShareServiceApplyAttachmentService attachmentService;

    /**
     * Stores uploaded attachments and returns download metadata and streams for preview.
     */
    @Autowired
    private FileServerService fileServerService;

    /**
     * Newest applications come first. Each filter is added only when its DTO value is set, so an
     * empty DTO pages over every application.
     */
    @Override
    public IPage<ShareServiceApplyInfo> queryPageByFilter(ServiceApplyFilterDTO filterDTO) throws Exception {
        LambdaQueryWrapper<ShareServiceApplyInfo> pageQueryWrapper = Wrappers.lambdaQuery(ShareServiceApplyInfo.class);
        //根据申请时间排序
        pageQueryWrapper.orderByDesc(ShareServiceApplyInfo::getCreateTime);
        //若查询状态null或者-1，则代表全部
        if (filterDTO.getStatus() != null && filterDTO.getStatus() > -1)
            pageQueryWrapper.eq(ShareServiceApplyInfo::getCheckStatus, filterDTO.getStatus());
        //模糊查询申请人
        if (StrUtil.isNotEmpty(filterDTO.getName()))
            pageQueryWrapper.like(ShareServiceApplyInfo::getName, filterDTO.getName());
        // A read flag of 0 or more must match exactly, while -1 or less matches every application.
        // The same rule holds for hasReadCheck below.
        if (filterDTO.getHasReadApply() > -1) {
            pageQueryWrapper.eq(ShareServiceApplyInfo::getHasReadApply, filterDTO.getHasReadApply());
        }
        if (filterDTO.getHasReadCheck() > -1) {
            pageQueryWrapper.eq(ShareServiceApplyInfo::getHasReadCheck, filterDTO.getHasReadCheck());
        }
        if (StrUtil.isNotEmpty(filterDTO.getUserId())) {
            pageQueryWrapper.eq(ShareServiceApplyInfo::getUserId, filterDTO.getUserId());
        }
        // The page number and page size are passed to the library exactly as the DTO gives them.
        Page<ShareServiceApplyInfo> resultPage = new Page<>(filterDTO.getPage().intValue(), filterDTO.getSize().intValue());
        return this.page(resultPage, pageQueryWrapper);
    }

    @Override
    public ShareServiceApplyInfo findDetailById(String applyId) throws Exception {
        ShareServiceApplyInfo shareServiceApplyInfo = this.getById(applyId);
        // An in() on a single id acts as an equality match, so this loads every detail line of the
        // application.
        shareServiceApplyInfo.setDetail(detailService.list(Wrappers.lambdaQuery(ShareServiceApplyDetail.class).in(ShareServiceApplyDetail::getApplyId, applyId)));
        for (ShareServiceApplyDetail detail : shareServiceApplyInfo.getDetail()) {
            // Each detail line costs its own service lookup, so an application with five lines
            // makes five queries.
            ShareService restService = shareService.getById(detail.getServiceId());
            detail.setServiceGroupid(restService.getGroupId());
            // When the service has an empty name, its alias is shown instead.
            detail.setServiceName(StrUtil.isNotEmpty(restService.getName()) ? restService.getName() : restService.getAlias());
            detail.setServiceTime(restService.getVersion());
            detail.setServiceOid(restService.getOid());
            detail.setServiceType(restService.getServicetype().toString());
            // Only lines that already carry a token get a proxy URL, and check is where those
            // tokens are set.
            if (StrUtil.isNotEmpty(detail.getToken())) {
                detail.setProxyUrl(authorizeTokenService.findByToken(detail.getToken()).getRelativeUrl());
            }
        }
        // Attachments are loaded the same way, and an application without attachments gets an
        // empty list.
        shareServiceApplyInfo.setAttachments(attachmentService.list(Wrappers.lambdaQuery(ShareServiceApplyAttachment.class).in(ShareServiceApplyAttachment::getApplyId, applyId)));
        return shareServiceApplyInfo;
    }

    @Override
    public void saveOne(ShareServiceApplyInfo shareServiceApplyInfo) {
        // The header is saved first so that a new application has its id before the loops below
        // copy it into child rows.
        saveOrUpdate(shareServiceApplyInfo);
        // The detail list must not be null here, unlike the attachment list, which is checked
        // before use.
        shareServiceApplyInfo.getDetail().forEach(f -> {
            f.setApplyId(shareServiceApplyInfo.getId());
        });
        detailService.saveOrUpdateBatch(shareServiceApplyInfo.getDetail());
        if (shareServiceApplyInfo.getAttachments() != null && shareServiceApplyInfo.getAttachments().size() > 0) {
            shareServiceApplyInfo.getAttachments().forEach(f -> {
                f.setApplyId(shareServiceApplyInfo.getId());
            });
            attachmentService.saveOrUpdateBatch(shareServiceApplyInfo.getAttachments());
        }
        //计算服务被申请数量
        List<ShareServiceApplyDetail> details = shareServiceApplyInfo.getDetail();
        // Service ids are passed as they appear, duplicates included. check also ends in saveOne,
        // so the counts are raised again each time an application is approved or rejected.
        List<String> ids = details.stream().map(i -> i.getServiceId()).collect(Collectors.toList());
        shareService.addServiceAccessSt(ids);
    }

    @Override
    public void check(ShareServiceApplyInfo shareServiceApplyInfo) throws Exception {
        //若是拒绝申请，则直接保存申请，不做其余任何操作
        if (EnumCheckStatus.getEnumByValue(shareServiceApplyInfo.getCheckStatus().shortValue()).equals(EnumCheckStatus.Reject)) {
            // A rejection saves the header and its lines without creating any tokens.
            this.saveOne(shareServiceApplyInfo);
            return;
        }
        //通过申请，需要生成令牌
        for (ShareServiceApplyDetail detail : shareServiceApplyInfo.getDetail()) {
            //申请明细中，每一项都需要生成令牌
            AuthorizeToken proxyEntity = new AuthorizeToken();
            // The token is built from the service's id and URL. Its indate comes from the
            // application's service end time, and its authorization field holds the department.
            ShareService restService = shareService.getById(detail.getServiceId());
            proxyEntity.setResourceId(restService.getId());
            proxyEntity.setUrl(restService.getUrl());
            proxyEntity.setIndate(shareServiceApplyInfo.getServiceendTime());
            proxyEntity.setAuthorization(shareServiceApplyInfo.getDepartment());
            proxyEntity.setAuthorizeWay(AuthorizeType.SQ.value);
            //资源类型取服务分组
            proxyEntity.setResourceType(restService.getGroupId().intValue());
            //参数
            HashMap<String, Object> map = new HashMap<String, Object>() {{
                put("sourceName", detail.getServiceName());
                put("sourceGroupType", detail.getServiceType());
            }};
            // A style list such as "a,b" is stored as the string array ["a","b"].
            if (StrUtil.isNotEmpty(detail.getStyleIds())) {
                map.put("sourceStyle", detail.getStyleIds().split(","));
            }
            if (StrUtil.isNotEmpty(detail.getVectorServiceTypes())) {
                // A list such as "1,3" becomes the int array [1,3]. A non-numeric entry throws
                // NumberFormatException, which ends check before saveOne runs.
                map.put("sourceType", Arrays.asList(detail.getVectorServiceTypes().split(",")).stream().mapToInt(Integer::parseInt).toArray());
            }
            // The parameters are stored as one JSON string, for example
            // {"sourceName":…,"sourceGroupType":…,"sourceType":[1,3]}.
            proxyEntity.setParams(JSON.toJSONString(map));
            proxyEntity.setAuthorizerType(AccessType.USER.value);
            proxyEntity.setAuthorizerId(shareServiceApplyInfo.getUserId());
            proxyEntity.setAuthorizerName(shareServiceApplyInfo.getUserName());
            proxyEntity.setFrequency(shareServiceApplyInfo.getFrequency());
            proxyEntity.setIpScope(shareServiceApplyInfo.getIpScope());
            proxyEntity.setXzqLimit(detail.getXzqLimit());
            // The returned token is written into the detail line so that saveOne persists it and
            // findDetailById can later resolve its proxy URL.
            String token = this.authorizeTokenService.saveOrUpdateAuthorizeToken(proxyEntity);
            detail.setToken(token);
        }
        // Runs only after every detail line has received a token.
        this.saveOne(shareServiceApplyInfo);
    }

    /**
     * Sends the file to the file server folder "shareApply" and returns an attachment that has not
     * been saved yet. saveOne later sets its applyId and persists it.
     */
    @Override
    public ShareServiceApplyAttachment uploadFile(MultipartFile multipartFile) throws Exception {
        try {
            String fileName = multipartFile.getOriginalFilename();
            FileServerResponse fileServerResponse = fileServerService.sendFileToServerOnSpeFolder(multipartFile, "shareApply");
            ShareServiceApplyAttachment attachment = new ShareServiceApplyAttachment();
            attachment.setName(fileName);
            attachment.setFileType(fileServerResponse.getFileType());
            attachment.setPath(fileServerResponse.getPath());
            return attachment;
        } catch (Exception e) {
            // Logs the failure, then rethrows the same exception so the caller still sees it.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void preview(HttpServletRequest request, HttpServletResponse response, String fileType, String path) throws IOException {
        ServletOutputStream stream = null;
        InputStream fis = null;
        try {
            FileDownloadMeta fileDownloadMeta = fileServerService.queryDownLoadMeta(path);
            // The generic binary type is the default, and the branches below replace it only for
            // known extensions. The match is case-sensitive, so "PDF" keeps the default.
            response.setContentType("application/octet-stream");
            if ("pdf".equals(fileType))
                response.setContentType("application/pdf");
            else if ("xls".equals(fileType))
                response.setContentType("application/vnd.ms-excel");
            else if ("xlsx".equals(fileType))
                response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            else if ("doc".equals(fileType))
                response.setContentType("application/msword");
            else if ("docx".equals(fileType))
                response.setContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            else if ("txt".equals(fileType))
                response.setContentType("text/plain");
            else if ("ppt".equals(fileType))
                response.setContentType("application/vnd.ms-powerpoint");
            else if ("pptx".equals(fileType))
                response.setContentType("application/vnd.openxmlformats-officedocument.presentationml.presentation");
            else if ("jpg".equals(fileType) || "jpeg".equals(fileType)) {
                response.setContentType("image/jpeg");
            } else if ("png".equals(fileType)) {
                response.setContentType("image/png");
            } else if ("bmp".equals(fileType)) {
                response.setContentType("image/bmp");
            }
            response.addHeader("Accept-Ranges", "bytes");
            // The length is taken from the server metadata rather than from the bytes actually
            // copied below.
            response.setContentLengthLong(fileDownloadMeta.getFileSize());

            stream = response.getOutputStream();
            fis = fileDownloadMeta.getInputStream();
            // Copies through a 1 MiB buffer. Each write sends only the len bytes just read, and
            // the loop stops when read returns -1.
            int BUFFERSIZE = 1024 * 1024;
            byte data[] = new byte[BUFFERSIZE];
            int len = 0;
            while ((len = fis.read(data)) != -1) {
                stream.write(data, 0, len);
            }
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception is wrapped so the method still throws only IOException.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            // Each stream is closed in its own try block, so a failure closing the output stream
            // does not stop the input stream from being closed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
