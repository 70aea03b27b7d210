/*
 * Stores applications for access to REST services and answers queries about them. insertOne fills
 * the service and group names from the comma-separated service ids when they are absent. It saves
 * the application as not yet checked and then creates a check record that shares the application's
 * id. searchApplyDetails turns an application's services into proxy descriptions and attaches a
 * proxy URL when a token was issued for that service under this application. Paged search returns
 * the mapper's rows recast to RestServiceApplyInfo with the paging figures kept.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.compoment.RestServiceApplyQueryParams;
import com.garralin.ns.share.constant.EnumApplyType;
import com.garralin.ns.zyfx.constant.EnumCheckStatus;
import com.garralin.ns.share.entity.RestDataServiceApply;
import com.garralin.ns.share.entity.RestServiceApply;
import com.garralin.ns.share.entity.RestServiceApplyInfo;
import com.garralin.ns.share.entity.RestServiceCheck;
import com.garralin.ns.share.entity.RestServiceInfo;
import com.garralin.ns.share.entity.RestServiceProxy;
import com.garralin.ns.share.entity.RestServiceToken;
import com.garralin.ns.share.mapper.RestServiceApplyMapper;
import com.garralin.ns.share.service.IRestServiceApplyService;
import com.garralin.ns.share.service.IRestServiceGroupService;
import com.garralin.ns.share.service.IRestServiceProxyAuthorizeService;
import com.garralin.ns.share.service.IRestServiceTokenService;
import com.garralin.ns.task.service.TaskService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RestServiceApplyServiceImpl extends ServiceImpl<RestServiceApplyMapper, RestServiceApply> implements IRestServiceApplyService {

    @Autowired
    private UnityServiceInfoServiceImpl serviceInfoService;

    @Autowired
    private IRestServiceGroupService groupService;

    @Autowired
    private UnityServiceCheckServiceImpl checkService;

    @Autowired
    private TaskService taskService;

    @Autowired
    private IRestServiceTokenService restServiceTokenService;

    @Autowired
    private IRestServiceProxyAuthorizeService restServiceProxyAuthorizeService;


    @Override
    public IPage<RestServiceApplyInfo> searchPage( RestServiceApplyQueryParams params){
        // Page number and page size are passed through as given, with no check for missing values.
        Page<RestServiceApply> dataServicePage = new Page<RestServiceApply>(params.getPage(), params.getRows());
        IPage<RestServiceApply> result = baseMapper.searchPage(dataServicePage, params);
        return this.convertTo(result);
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean insertOne( RestServiceApplyInfo applyInfo)
    {
        // The argument must be a RestServiceApply instance, because it is saved as that entity.
        RestServiceApply entity = (RestServiceApply)applyInfo;
        // Names are derived only when serviceNames is blank; names sent by the caller are kept as
        // they are.
        if(StringUtils.isBlank(entity.getServiceNames())) {
            List<String> serviceNames = new ArrayList<>();
            List<String> groupNames = new ArrayList<>();
            // Each comma-separated id is looked up by the application's type, so the names stay in
            // the same order as the ids.
            String[] serviceIds = entity.getServiceIds().split(",");
            for(String id: serviceIds) {
                RestServiceInfo serviceInfo = serviceInfoService.getOneById(applyInfo.getType().shortValue(), id);
                serviceNames.add(serviceInfo.getName());
                groupNames.add(serviceInfo.getGroupName());
            }
            //设置服务名称、组名称
            entity.setServiceNames(String.join(",", serviceNames));
            entity.setServiceGroupNames(String.join(",", groupNames));
            if(StringUtils.isBlank(entity.getName())) {
                // The default name is the joined service names followed by "&" and the current
                // milliseconds. Example: services "A" and "B" give "A,B&" plus the time.
                entity.setName(String.join(",", serviceNames) + "&" + System.currentTimeMillis());
            }
        }

        entity.setCreateTime(new Date());
        // Every new application starts in the NotCheck state.
        entity.setCheckStatus(EnumCheckStatus.NotCheck.value);//待审核
        this.save(entity);
        //新增审核记录
        RestServiceCheck restServiceCheck = new RestServiceCheck();
        restServiceCheck.setType(applyInfo.getType());
        // entity.getId() is read after save, so the id must already be assigned by then. The check
        // record takes the application id as both its apply id and its own id, so a check can
        // later be looked up by the application id.
        restServiceCheck.setApplyId(entity.getId());
        restServiceCheck.setId(entity.getId());
        // The method's result is the check insert's result. The whole insert is one transaction,
        // so a failed check rolls back the saved application.
        return checkService.insertOne(restServiceCheck);
    }

    @Override
    public   RestServiceApplyInfo getOneById(String id) {
        return baseMapper.searchOneById(id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean  updateOne( RestServiceApplyInfo applyInfo) {
        // The properties are copied onto a new RestDataServiceApply, which is a RestServiceApply,
        // before updateById runs.
        RestServiceApply temp = new RestDataServiceApply();
        BeanUtil.copyProperties(applyInfo, temp);
        return this.updateById(temp);
    }

    @Override
    public InputStream getDownloadFileStream( String id, String userId, String mode) throws Exception {
        return null;
    }

    @Override
    public void setDownloadStatusByApplyId(String applyId, Integer status) {

    }

    @Override
    public List<Object> searchApplyDetails( String id) throws Exception {
        // Returns an empty list when the application does not exist or lists no service ids.
        RestServiceApplyInfo restServiceApplyInfo = getOneById(id);
        if(restServiceApplyInfo!=null && !StringUtils.isBlank(restServiceApplyInfo.getServiceIds())){
            List<Object> objects = new ArrayList<>();
            String[] idLst =restServiceApplyInfo.getServiceIds().split(",");
            List<RestServiceInfo>  listRestService =  serviceInfoService.searchByIds( restServiceApplyInfo.getType().shortValue(),  Arrays.stream(idLst).collect(Collectors.toList())  );

            for(RestServiceInfo restService : listRestService)
            {
                RestServiceProxy proxy = new RestServiceProxy();
                proxy.setId(restService.getId());
                proxy.setName(restService.getName());
                proxy.setDesc(restService.getDesc());
                proxy.setGroup(restService.getGroupName());

                // A token must match both this service and this application. When several match,
                // only the first one's proxy URL is used.
                QueryWrapper<RestServiceToken> tokenWrapper = new QueryWrapper<>();
                tokenWrapper.lambda().eq(RestServiceToken::getServiceId,restService.getId())
                        .eq(RestServiceToken::getApplyId,id);
                List<RestServiceToken> restServiceTokenList = restServiceTokenService.list(tokenWrapper);
                if(!restServiceTokenList.isEmpty()) {
                    proxy.setProxyUrl(restServiceProxyAuthorizeService.queryProxyUrl(restServiceTokenList.get(0).getToken()));
                }
                // Every proxy lists HTTP as its only apply item.
                List<Integer> items =new ArrayList<>();
                items.add(EnumApplyType.HTTP.value);
                proxy.setApplyItems(items);
                objects.add(proxy);
            }
            return objects;
        }
        return new ArrayList<>();
    }

    /**
     * Copies pages, current, size and total, then recasts the records as the same instances.
     */
    private IPage<RestServiceApplyInfo> convertTo(IPage<RestServiceApply> srcPage) {
        IPage<RestServiceApplyInfo> tarPage = new Page<>();
        tarPage.setPages(srcPage.getPages());
        tarPage.setCurrent(srcPage.getCurrent());
        tarPage.setSize(srcPage.getSize());
        tarPage.setTotal(srcPage.getTotal());
        tarPage.setRecords(convertTo(srcPage.getRecords()));
        return tarPage;
    }

    private List<RestServiceApplyInfo> convertTo(List<RestServiceApply> srcLst) {
        return srcLst.stream().map(f->(RestServiceApplyInfo)f).collect(Collectors.toList());
    }
}
