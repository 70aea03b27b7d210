/*
 * Spring MVC controller that serves data-classification records as pages and as directory trees,
 * delegating every query to DataClassifyService. Both paging endpoints first set the caller's user
 * id on the bound DTO. When a pid is given, they also replace the DTO's id list with the ids under
 * that directory, then run the page query. searchSharePage adds a second stage that looks up the
 * map services and applications for the rows on the page and merges them through the service. Any
 * exception from these steps is caught and returned as the failure response built by
 * EasyUIResponse.buildFailuaResponse, never rethrown.
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.entity.DataClassify;
import com.garralin.ns.onemap.service.DataClassifyService;
import com.garralin.ns.onemap.vo.BizMapServiceVO;
import com.garralin.ns.onemap.vo.DataClassifyVO;
import com.garralin.ns.onemap.vo.SimpleServiceApplyVO;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.BizMapServiceDTO;
import com.garralin.ns.sys.dto.BizRequestParamDTO;
import com.garralin.ns.sys.dto.DataClassifyDTO;
import com.garralin.ns.sys.dto.SimpleServiceApplyDTO;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "数据资源管理")
@Controller
@RequestMapping("/dataClassifyController")
public class DataClassifyController extends BaseController {

    @Resource
    private ITokenService tokenService;

    @Autowired
    private DataClassifyService dataClassifyService;

    @ApiOperation(value = "分页查询所有数据")
    @RequestMapping(value = {"/searchSharePage.do"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public EasyUIResponse searchSharePage(HttpServletRequest request, @Validated @ModelAttribute DataClassifyDTO dataClassifyDTO) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            SysUser sysUser=new SysUser();
            // 用户信息
            if (dataClassifyDTO.getIsToken().booleanValue()) {
                sysUser = this.tokenService.getUserByToken(request, null);
                // The id from the token overwrites any userId the client bound into the DTO, so
                // later queries run as the token's user.
                dataClassifyDTO.setUserId(sysUser.getId());
            }else {
                dataClassifyDTO.setUserId("-999");
            }
            // A blank pid leaves idList as bound from the request; a non-blank pid replaces it
            // with the ids the service finds under that directory.
            if (StringUtils.isNotBlank(dataClassifyDTO.getPid())) {
                //获取目录下的所有id列表
                dataClassifyDTO.setIdList(dataClassifyService.getDataClassifyIdListByPid(dataClassifyDTO.getPid()));
            }
            IPage<DataClassifyVO> dataClassifyVOIPage = dataClassifyService.listDataClassify(dataClassifyDTO);
            List<DataClassifyVO> dataClassifyVOList = dataClassifyVOIPage.getRecords();
            long total =dataClassifyVOIPage.getTotal();
            // Only a non-empty page triggers the service and application lookups. An empty or null
            // record list returns no rows and a total of 0, even if the page query reported a
            // larger total.
            if (dataClassifyVOList != null && dataClassifyVOList.size() > 0) {

                //查询服务的申请列表
                SimpleServiceApplyDTO simpleServiceApplyDTO=new SimpleServiceApplyDTO();
                // The application lookup uses the same user id resolved above, so non-token
                // requests search with "-999" and state 2.
                simpleServiceApplyDTO.setUserId(dataClassifyDTO.getUserId());
                simpleServiceApplyDTO.setState(2);
                List<String> serviceIds=new ArrayList<>();
                for(DataClassifyVO dataClassifyVO : dataClassifyVOList){
                    // Rows with a blank mapserviceId add nothing, so serviceIds can be shorter
                    // than the page or empty. Repeated ids are kept as they appear.
                    if (StringUtils.isNotBlank(dataClassifyVO.getMapserviceId())){
                        serviceIds.add(dataClassifyVO.getMapserviceId());
                    }
                }
                simpleServiceApplyDTO.setServiceIds(serviceIds);//服务的id列表
                simpleServiceApplyDTO.setIsToken(dataClassifyDTO.getIsToken());//是否带token请求
                List<SimpleServiceApplyVO> simpleServiceApplyVOList = dataClassifyService.getSimpleServiceAppliesByIds(simpleServiceApplyDTO);

                //查询服务
                BizMapServiceDTO bizMapServiceDTO=new BizMapServiceDTO();
                bizMapServiceDTO.setIds(serviceIds);
                // The service lookup reuses the serviceIds list built for the application query,
                // so both lookups cover the same set of ids.
                List<BizMapServiceVO> bizMapServiceVOList = dataClassifyService.getBizMapServicesByIds(bizMapServiceDTO);

                //构建返回对象
                List<DataClassifyVO> dataClassifyVOS = dataClassifyService.buildDataClassifyList(dataClassifyVOList,bizMapServiceVOList,simpleServiceApplyVOList);

                // The total comes from the page query, not from the size of the built list, so
                // paging counts stay those of the unmerged query.
                response.setTotal(total);
                response.setRows(dataClassifyVOS);
            } else {
                response.setRows(new ArrayList<>());
                response.setTotal(0L);
            }
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "分页查询所有数据")
    @RequestMapping(value = {"/searchDepotPage.do"}, method = {RequestMethod.GET, RequestMethod.POST}
    ,produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchDepotPage(HttpServletRequest request, @Validated @ModelAttribute DataClassifyDTO dataClassifyDTO){
        EasyUIResponse response = new EasyUIResponse();
        try {
            // Unlike searchSharePage, there is no anonymous path: the user is always resolved from
            // the request together with the DTO's token before querying.
            SysUser user = tokenService.getUserByToken(request,dataClassifyDTO.getToken());
            dataClassifyDTO.setUserId(user.getId());
            //判断信息
            if (StringUtils.isNotBlank(dataClassifyDTO.getPid())) {
                //获取目录下的所有id列表
                dataClassifyDTO.setIdList(dataClassifyService.getDataClassifyIdListByPid(dataClassifyDTO.getPid()));
            }
            // The depot query returns entity records that go into the response without the service
            // and application merge used by searchSharePage.
            IPage<DataClassify> dataClassifyIPage = dataClassifyService.getDepotMap(dataClassifyDTO);
            //构建返回对象
            response.setRows(dataClassifyIPage.getRecords());
            response.setTotal(dataClassifyIPage.getTotal());
        }catch (Exception ex){
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * 查询数据目录树
     */
    @ApiOperation(value = "查询数据目录树")
    @RequestMapping(value = {"/searchDataClassifyListTree.do"}, method = {RequestMethod.GET, RequestMethod.POST}
            , produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse searchDataClassifyListTree(HttpServletRequest request,@Validated @ModelAttribute BizRequestParamDTO bizRequestParamDTO){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // type is overwritten with 2 before the check, so any client-supplied type is ignored
            // and the service is always called.
            bizRequestParamDTO.setType(2);
            if (ObjectUtil.isNotEmpty(bizRequestParamDTO.getType())){
                // This is the same DataClassify entity imported above, written with its full name.
                List<com.garralin.ns.onemap.entity.DataClassify> trees = dataClassifyService.searchDataClassifyListTree(bizRequestParamDTO);
                response.setData(trees);
            }else{
                response.setData(new ArrayList<>());
            }
        }catch (Exception ex){
            // EasyUIResponse is returned through the BaseResponse return type, so failures here
            // have the EasyUI shape rather than BaseObjectResponse.
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * 查询数据目录树
     */
    @ApiOperation(value = "查询数据目录树")
    @RequestMapping(value = {"/searchDataClassifyTree.do"}, method = {RequestMethod.GET, RequestMethod.POST}
    , produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse searchDataClassifyTree(HttpServletRequest request,@Validated @ModelAttribute BizRequestParamDTO bizRequestParamDTO){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A missing or empty type returns an empty data list without calling the service.
            if (ObjectUtil.isNotEmpty(bizRequestParamDTO.getType())){
                List<Tree<String>> trees = dataClassifyService.searchDataClassifyTree(bizRequestParamDTO);
                response.setData(trees);
            }else{
                response.setData(new ArrayList<>());
            }
        }catch (Exception ex){
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

}
