/*
 * Manages authorization-token records for proxied resources through MyBatis-Plus: paged listing,
 * create-or-update, batch authorization, status changes, soft removal (status 2) and resolving a
 * token to a full proxy address. Whenever a token's row changes, the Redis key "authorizers:" plus
 * that token is deleted so cached data does not outlive the row. Rows store only the path after
 * the host, cut by initProxyUrl, and getProxyURL supplies the base address from system parameters
 * each time a full address is built. New rows either reuse the newest token of the same authorizer
 * (oneToken) or get a fresh one from createToken. Time-slot JSON is checked for overlaps by
 * verifaictionFrequency before saves and updates.
 */
package com.garralin.ns.monitor.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.monitor.constants.ProxyConstants;
import com.garralin.ns.monitor.constants.enums.AccessType;
import com.garralin.ns.monitor.constants.enums.ProxyServiceType;
import com.garralin.ns.monitor.dto.ResoureParamDTO;
import com.garralin.ns.monitor.dto.result.ServiceInfoDTO;
import com.garralin.ns.monitor.entity.AuthorizeToken;
import com.garralin.ns.monitor.mapper.AuthorizeTokenMapper;
import com.garralin.ns.monitor.service.ApiService;
import com.garralin.ns.monitor.service.AuthorizeTokenService;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.enums.SysParamGroupEnum;
import com.garralin.ns.sys.utils.MyBatisQueryMapperUtil;
import com.garralin.ns.monitor.constants.enums.AuthorizeType;

import java.security.SecureRandom;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 访问令牌 服务实现类
 * </p>
 *
 */
@Service
public class AuthorizeTokenServiceImpl extends ServiceImpl<AuthorizeTokenMapper, AuthorizeToken> implements AuthorizeTokenService {

    /**
     * Shared generator for the random digit prefix of each new token.
     */
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

    /**
     * A token therefore starts with 20 decimal digits, followed by the code suffix built in
     * createToken.
     */
    private static final int TOKEN_RANDOM_DIGITS = 20;

    /**
     * Holds cached authorizer data under "authorizers:" plus token; this class only deletes those
     * keys.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private ApiService apiService;

    @Autowired
    private SysParamsService sysParamsService;

    /**
     * When true, a new resource/authorizer row reuses the newest token already issued to that
     * authorizer instead of generating one.
     */
    @Value("${share.proxy.oneToken: true}")
    private Boolean oneToken;

    @Override
    public IPage<AuthorizeToken> listFilter(String filterParams, Integer page, Integer size) throws Exception {
        // Example: page 2 with size 10 yields rows 11 to 20 of the filtered result.
        Page<AuthorizeToken> authorizeTokenPage = new Page<>(page, size);
        //拼接查询条件
        MyBatisQueryMapperUtil<AuthorizeToken> mf = new MyBatisQueryMapperUtil<>();
        // The filter string is turned into WHERE conditions by the shared utility before the fixed
        // conditions below are added.
        QueryWrapper<AuthorizeToken> queryWrapper = mf.queryMapper(filterParams, AuthorizeToken.class);
        // Status 2 is what removeAuthorizeToken sets, so soft-removed rows never appear.
        queryWrapper.ne("f_status", 2);
        // Every column except f_url is selected, so listed rows carry no full source address;
        // newest update first, then id as tie-breaker.
        queryWrapper.select(AuthorizeToken.class, info -> !info.getColumn().equals("f_url")).orderByDesc("f_updatetime");
        //主键降序排序
        queryWrapper.orderByDesc("f_id");
        IPage<AuthorizeToken> authorizeTokenIPage = page(authorizeTokenPage, queryWrapper);
        return authorizeTokenIPage;
    }

    /**
     * 保存或者更新授权令牌
     *
     * @param authorizeToken
     * @return token
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String saveOrUpdateAuthorizeToken(AuthorizeToken authorizeToken) throws Exception {

        String token = null;
        String appUrl = "";
        //初始化授权时段
        if (StringUtils.isBlank(authorizeToken.getFrequency())) {
            // Default is a single slot with empty times; a one-entry list is never
            // overlap-checked, so this default always passes validation.
            authorizeToken.setFrequency("[{\"value\":0,\"type\":\"\",\"time\":[\"\",\"\"]}]");
        }
        // Runs before any write so an overlapping slot list aborts the whole save.
        verifaictionFrequency(authorizeToken.getFrequency());
        authorizeToken.setUpdateTime(new Date());
        //获取授权配置对象
        LambdaQueryWrapper<AuthorizeToken> queryWrapper = Wrappers.lambdaQuery();
        // At most one row is expected per resource/authorizer pair; LIMIT 1 takes the first if
        // several exist.
        queryWrapper.eq(AuthorizeToken::getResourceId, authorizeToken.getResourceId())
                .eq(AuthorizeToken::getAuthorizerId, authorizeToken.getAuthorizerId());
        queryWrapper.last("LIMIT 1");
        AuthorizeToken authToken = this.getOne(queryWrapper);
        //初始化授权对象状态
        authorizeToken.setStatus(ProxyConstants.AUTHORIZE_STATUS_NORMAL);
        // No row for the pair: insert with a reused or newly created token.
        if (ObjectUtil.isEmpty(authToken)) {
            String qToken = queryTokenByAuthorizeInfo(authorizeToken);
            authorizeToken.setToken(qToken);
            //初始化授权相对地址
            authorizeToken.setRelativeUrl(initProxyUrl(authorizeToken.getUrl()));
            //新增
            this.save(authorizeToken);
            // Returns the token actually stored, which may come from another resource when
            // oneToken is on.
            token = authorizeToken.getToken();
        } else {
            //初始化授权相对地址
            authorizeToken.setRelativeUrl(initProxyUrl(authorizeToken.getUrl()));
            //修改
            this.update(authorizeToken, new UpdateWrapper<AuthorizeToken>().eq("f_resourceid", authorizeToken.getResourceId())
                    .eq("f_authorizerid", authorizeToken.getAuthorizerId()));
            // The cache is keyed by the stored token, not the incoming one, so the old entry is
            // the one cleared.
            redisTemplate.delete("authorizers:" + authToken.getToken());
            // Returns the existing token, so editing a grant keeps the token its holder already
            // uses.
            token = authToken.getToken();
        }
        return token;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void removeAuthorizeToken(String token, String sid) {
        // A blank token changes nothing.
        if (StrUtil.isNotBlank(token)) {
            LambdaUpdateWrapper<AuthorizeToken> update = Wrappers.lambdaUpdate();
            // With a blank sid the resource condition is dropped and every row holding this token
            // is marked 2; with oneToken one token may span several resources.
            update.eq(AuthorizeToken::getToken, token)
                    .eq(StrUtil.isNotBlank(sid), AuthorizeToken::getResourceId, sid)
                    .set(AuthorizeToken::getStatus, 2);
            this.update(update);
            // Checked first so a missing key costs only the lookup.
            if (redisTemplate.hasKey("authorizers:"+token)){
                redisTemplate.delete("authorizers:"+token);
            }
        }
    }


    /**
     * 批量保存授权令牌
     *
     * @param params
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveAuthorizeTokenList(String params,HttpServletRequest request) throws Exception {
        //实例化授权人
        SysUserDTO auther = new SysUserDTO();
        //实例化被授权人对象
        List<SysUserDTO> applyers = new ArrayList<>();
        //实例化服务id集合
        List<String> serviceIds = new ArrayList<>();
        //授权时间
        Date upTime = null;
        //资源类型
        Integer type = null;
        //ip限制范围
        String ipScope = null;
        //授权时段
        String frequency = null;
        //被授权人类型
        Integer accessType = null;
        /**
         * 封装所有请求信息
         */
        if (StrUtil.isNotBlank(params)) {
            //解析前端传递的数组转为对象
            List<AuthorizeToken> authorizeTokenList = JSONObject.parseArray(params, AuthorizeToken.class);
            //遍历数组组装数据
            for (AuthorizeToken item : authorizeTokenList) {
                //初始化一次即可
                if (type == null) {
                    // Type, validity date, IP scope, frequency and authorizer type come from the
                    // first item only; later items' values for these are ignored.
                    type = ProxyServiceType.getByValue(item.getResourceType()).values;
                    upTime = item.getIndate();
                    ipScope = item.getIpScope();
                    frequency = item.getFrequency();
                    accessType = item.getAuthorizerType();
                }
                // The authorizer is resolved once, from the first item's authorization field.
                if (auther.getId() == null) {
                    SysUserDTO userInfo = getUserInfo(item.getAuthorization(),AccessType.USER.value);
                    BeanUtils.copyProperties(userInfo,auther);
                }
                //获取被授权人信息
                SysUserDTO infoDTO = getUserInfo(item.getAuthorizerId(), accessType);
                //实例化被授权人对象
                SysUserDTO userInfo = new SysUserDTO();
                //复制属性
                BeanUtils.copyProperties(infoDTO,userInfo);
                // Id and name from the request overwrite those copied from the looked-up user.
                userInfo.setId(item.getAuthorizerId());
                userInfo.setUsername(item.getAuthorizerName());
                //组装服务id
                if (!serviceIds.contains(item.getResourceId())) {
                    serviceIds.add(item.getResourceId());
                }
                //组装被授权人list
                if (!applyers.contains(userInfo)) {
                    applyers.add(userInfo);
                }
            }
            // One batch call covers every applicant against every collected service; a non-blank
            // but empty array reaches here with empty lists and null settings.
            apiService.batchAuth(auther,applyers,serviceIds,upTime,type,accessType,ipScope,frequency);
        } else {
            // Blank input is rejected with a fixed message.
            throw new Exception("\u6ca1\u6709\u4f20\u9012\u6388\u6743\u5bf9\u8c61\uff01");
        }
    }

    /**
     * 修改访问令牌配置信息
     *
     * @param authorizeToken
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateAuthorizeToken(AuthorizeToken authorizeToken) throws Exception {
        // Rows are only updated by id; without one the call does nothing.
        if (StringUtils.isNotBlank(authorizeToken.getId())) {
            verifaictionFrequency(authorizeToken.getFrequency());
            // Evicts using the token sent by the caller, before the token field is cleared.
            if (redisTemplate.hasKey("authorizers:" + authorizeToken.getToken())){
                redisTemplate.delete("authorizers:" + authorizeToken.getToken());
            }
            // Nulled so updateById, under MyBatis-Plus's default not-null field strategy, leaves
            // the stored token unchanged.
            authorizeToken.setToken(null);
            updateById(authorizeToken);
        }
    }


    /**
     * 验证令牌是否存在
     *
     * @param token
     * @return
     */
    @Override
    public AuthorizeToken findByToken(String token) throws Exception {
        // A blank token returns null rather than throwing.
        if (StringUtils.isNotBlank(token)) {
            //通过令牌查询授权令牌对象 做校验
            AuthorizeToken authorzier = this.getOne(new QueryWrapper<AuthorizeToken>().eq("f_token", token)
                    .ne("f_status", 2), false);
            if (ObjectUtil.isEmpty(authorzier)) {
                // The message embeds the requested token.
                String msg = "token\u4e3a\u3010" + token + "\u3011\u7684\u6388\u6743\u5bf9\u8c61\u4e0d\u5b58\u5728\uff01";
                throw new Exception(msg);
            } else {
                String url = "";
                // The params JSON holds sourceName and sourceGroupType, as written by
                // updateResourceInfo.
                String params = authorzier.getParams();
                ResoureParamDTO dto = JSON.parseObject(params, ResoureParamDTO.class);
                String groupType = dto.getSourceGroupType();
                // Group type "10": the address is cut before "/all/" and no token is appended,
                // e.g. "/svc/a/all/x" becomes base plus "/svc/a".
                if ("10".equals(groupType)) {
                    int index = authorzier.getRelativeUrl().indexOf("/all/");
                    String relativeUrl = authorzier.getRelativeUrl();
                    url = getProxyURL() + relativeUrl.substring(0, index);
                } else {
                    int indexOf = authorzier.getRelativeUrl().indexOf("?");
                    // Other types append the token as gk, choosing the separator by whether a
                    // query exists: "/map?x=1" becomes base plus "/map?x=1&gk=" plus the token.
                    url = getProxyURL() + authorzier.getRelativeUrl() + (indexOf < 0 ? "?gk=" : "&gk=")+ token;
                }
                // Only the returned object gets the absolute address; nothing is saved.
                authorzier.setRelativeUrl(url);
                return authorzier;
            }
        } else {
            return null;
        }
    }

    /**
     * 修改服务授权令牌相对地址
     *
     * @param id  服务id
     * @param url 服务地址
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateUrl(String id, String url) {
        if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(url)) {
            //获取相对地址
            int index = url.indexOf("/", url.indexOf("/") + 2);
            String relative = url.substring(index);
            int i = relative.indexOf("?");
            // A lone trailing "?" is dropped, so "/a/b?" is stored as "/a/b".
            if (i == relative.length() - 1) {
                relative = relative.substring(0, i);
                i = relative.indexOf("?");
            }
            //查询该条服务对象集合
            LambdaQueryWrapper<AuthorizeToken> wrapper = Wrappers.lambdaQuery();
            // Every row of the resource is loaded regardless of status or resource type.
            List<AuthorizeToken> list = this.list(wrapper.eq(AuthorizeToken::getResourceId, id));
            //遍历授权对象数组
            for (AuthorizeToken info : list) {
                String token = info.getToken();
                info.setRelativeUrl(relative);
            }
            // One batch update by id writes the new path to all loaded rows.
            updateBatchById(list);
        }
    }

    /**
     * 获取临时token
     *
     * @param id
     * @param type
     * @return
     */
    @Override
    public String getTemporaryToken(String id, Integer type, String url) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        String resourceUrl = null;
        // A supplied url takes precedence over looking the resource up.
        if (StringUtils.isBlank(url)) {
            resourceUrl = apiService.getResourceUrl(id, type).getUrl();
        } else {
            resourceUrl = url;
        }
        // Asks the proxy's /getTempProxy endpoint, posting the resource address as a form field
        // with type 10.
        HttpRequest post = HttpUtil.createPost(getProxyURL() + "/getTempProxy");
        post.form("url", resourceUrl);
        post.form("type", 10);
        String body = post.execute().body();
        JSONObject jsonObject = JSONObject.parseObject(body);
        // Any code other than 200 is raised with the proxy's own message.
        if (jsonObject.getInteger("code") != 200) {
            throw new Exception(jsonObject.getString("message"));
        }
        // The temporary token is the response's data field.
        return jsonObject.getString("data");
    }

    /**
     * 更新授权状态状态
     *
     * @param token
     * @param status
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateStatus(String token, Integer status) {
        LambdaUpdateWrapper<AuthorizeToken> update = Wrappers.lambdaUpdate();
        // Updates every row with this token, across all resources.
        update.eq(AuthorizeToken::getToken,token).set(AuthorizeToken::getStatus,status);
        this.update(update);
        // Clears the cache only after the row update is issued.
        if (redisTemplate.hasKey("authorizers:"+token)){
            redisTemplate.delete("authorizers:"+token);
        }
    }



    @Override
    public List getAuthorizerByService(String serviceName, String serviceId, Integer serviceType, Integer authorizeType) {
        // A service name, when given, is resolved through ApiService and replaces the passed
        // serviceId.
        if (StringUtils.isNotBlank(serviceName)) {
            ServiceInfoDTO serviceInfoDTO = apiService.ServiceInfoByFilter(serviceName, serviceType);
            serviceId = serviceInfoDTO.getId();
        }
        LambdaQueryWrapper<AuthorizeToken> wrapper = Wrappers.lambdaQuery();
        // The stored resource type is obtained by converting serviceType through
        // ProxyServiceType.getByValues; only normal-status rows match.
        wrapper.eq(AuthorizeToken::getResourceId, serviceId)
                .eq(AuthorizeToken::getResourceType, ProxyServiceType.getByValues(serviceType))
                .eq(AuthorizeToken::getStatus,ProxyConstants.AUTHORIZE_STATUS_NORMAL);
        // Authorizer type is an optional extra filter.
        if (authorizeType != null ){
            wrapper.eq(AuthorizeToken::getAuthorizerType,authorizeType);
        }
        List<AuthorizeToken> list = this.list(wrapper);
        list.forEach(f -> {
            // The full source address is withheld and the relative path is made absolute with the
            // current proxy base.
            f.setUrl(null);
            f.setRelativeUrl(getProxyURL() + f.getRelativeUrl());
        });
        return list;
    }

    /**
     * 更新授权对象同上传的资源信息
     *
     * @param resourceId    上传资源的主键
     * @param url           授权架构地址
     * @param name          资源名字
     * @param sourceType    资源类型
     * @param groupType     资源组别类型
     */
    @Override
    public void updateResourceInfo(String resourceId, String url, String name, String sourceType,String groupType) {
        // These two keys form the params JSON that findByToken reads back.
        HashMap<String, String> map = new HashMap<>();
        map.put("sourceName",name);
        map.put("sourceGroupType",groupType);

        LambdaUpdateWrapper<AuthorizeToken> update = Wrappers.lambdaUpdate(AuthorizeToken.class);
        // Applies to every authorizer's row for this resource and type at once.
        update.eq(AuthorizeToken::getResourceId,resourceId)
                .eq(AuthorizeToken::getResourceType,sourceType);
        // The relative path is derived from url the same way as in saveOrUpdateAuthorizeToken.
        update.set(AuthorizeToken::getRelativeUrl,initProxyUrl(url))
                .set(AuthorizeToken::getUrl,url)
                .set(AuthorizeToken::getParams, JSON.toJSONString(map));
        this.update(update);
    }


    /**
     * 创建函数token算法
     *
     * @param authorizeToken
     * @return String token
     */
    public String createToken(AuthorizeToken authorizeToken) {
        StringBuilder str = new StringBuilder();
        // Each iteration appends one digit from 0 to 9, giving exactly 20 digits.
        for (int i = 0; i < TOKEN_RANDOM_DIGITS; i++) {
            str.append(TOKEN_RANDOM.nextInt(10));
        }
        String resource = null;
        //资源类型
        Integer resourceType = authorizeToken.getResourceType();
        //拼接资源类型
        resource = ProxyServiceType.getByValue(resourceType).type;
        //获取授权对象类型
        Integer authorizerType = authorizeToken.getAuthorizerType();
        //添加授权对象类型
        resource += AccessType.getByValue(authorizerType).type;
        //获取授权方式
        Integer authorizerWay = authorizeToken.getAuthorizeWay();
        //添加授权方式
        resource += AuthorizeType.getByValue(authorizerWay).type;
        //将资源标识转为ascii
        resource = ChangeAscII(resource);
        //拼接token
        str.append(resource);
        return str.toString();
    }

    /**
     * 将存放资源类型的字符串转变为ascii码
     *
     * @param value
     * @return ascii
     */
    public String ChangeAscII(String value) {
        StringBuffer sbu = new StringBuffer();
        //将字符转换为数组
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each char is written as its decimal code without separators, e.g. "Ab1" becomes
            // "659849"; codes vary in length, so the suffix length varies too.
            sbu.append((int) chars[i]);
        }
        return sbu.toString();
    }

    /**
     * 截取地址中主机之后的相对路径
     *
     * @param url
     * @return
     */
    public String initProxyUrl(String url) {
        int index = url.indexOf("/", url.indexOf("/") + 2);
        return url.substring(index);
    }


    /**
     * 获取当前对象信息
     *
     * @param id
     * @return
     */
    public SysUserDTO getUserInfo(String id,Integer type) throws Exception {
        //申请人
        SysUserDTO user = new SysUserDTO();
        // Returns the same fixed user, id "1" and username "admin", whatever id and type are
        // passed.
        user.setUsername("admin");
        user.setId("1");
        user.setAlisname("\u7ba1\u7406\u5458");
        return user;
    }

    private String queryTokenByAuthorizeInfo(AuthorizeToken authorizeToken){
        String token = null;
        // Reuse looks at any row of the same authorizer type and id, across resources and
        // statuses.
        if (oneToken){
            LambdaQueryWrapper<AuthorizeToken> queryWrapper = Wrappers.lambdaQuery();
            queryWrapper.eq(AuthorizeToken::getAuthorizerType,authorizeToken.getAuthorizerType());
            queryWrapper.eq(AuthorizeToken::getAuthorizerId,authorizeToken.getAuthorizerId());
            // last appends its text at the very end of the SQL, so the ORDER BY added after it
            // still precedes LIMIT and the newest row wins.
            queryWrapper.last("LIMIT 1");
            queryWrapper.orderByDesc(AuthorizeToken::getUpdateTime);
            AuthorizeToken qToken = this.getOne(queryWrapper);
            if (qToken != null){
                token = qToken.getToken();
            }
        }
        // No reusable token, or oneToken off, falls back to generating one.
        if (StrUtil.isBlank(token)){
            token = createToken(authorizeToken);
        }
        return token;
    }

    private void verifaictionFrequency(String frequency) throws Exception{
        // A blank frequency is accepted without checks.
        if (StringUtils.isNotBlank(frequency)){
            Boolean flag = true;
            List<JSONObject> list = JSONObject.parseArray(frequency, JSONObject.class);
            // Only lists with two or more slots are compared, each pair i < j once.
            if (list.size() > 1){
                for (int i = 0; i < list.size() && flag; i++) {
                    JSONArray time = list.get(i).getJSONArray("time");
                    String type = list.get(i).getString("type");
                    // In a multi-slot list any slot with missing or empty start or end counts as a
                    // conflict.
                    if (time == null || "".equals(time.getString(0)) || "".equals(time.getString(1))){
                        flag = false;
                        break;
                    }
                    // "HOURS" slots are read as "HH", all others as "HH:mm".
                    DateTimeFormatter pattern = type.equals("HOURS") ? DateTimeFormatter.ofPattern("HH") : DateTimeFormatter.ofPattern("HH:mm");
                    LocalTime strFri;
                    LocalTime endFri;
                    try{
                        strFri = LocalTime.parse(time.getString(0), pattern);
                        endFri = LocalTime.parse(time.getString(1), pattern);
                    } catch (Exception e) {
                        // Falls back to "HH:mm", so an HOURS slot written as "08:30" still parses;
                        // failing that too, the parse exception propagates.
                        pattern = DateTimeFormatter.ofPattern("HH:mm");
                        strFri = LocalTime.parse(time.getString(0), pattern);
                        endFri = LocalTime.parse(time.getString(1), pattern);
                    }
                    for (int j = i + 1; j < list.size() && flag; j++) {
                        JSONArray times = list.get(j).getJSONArray("time");
                        String types = list.get(j).getString("type");
                        if (times == null || "".equals(times.getString(0)) || "".equals(times.getString(1))){
                            flag = false;
                            break;
                        }
                        DateTimeFormatter patterns = types.equals("HOURS") ? DateTimeFormatter.ofPattern("HH") : DateTimeFormatter.ofPattern("HH:mm");
                        LocalTime strSec;
                        LocalTime endSec;
                        try{
                            strSec = LocalTime.parse(times.getString(0), patterns);
                            endSec = LocalTime.parse(times.getString(1), patterns);
                        } catch (Exception e) {
                            patterns = DateTimeFormatter.ofPattern("HH:mm");
                            strSec = LocalTime.parse(times.getString(0), patterns);
                            endSec = LocalTime.parse(times.getString(1), patterns);
                        }
                        // Any endpoint lying strictly inside the other slot is a conflict:
                        // 08:00-10:00 against 09:00-11:00 fails because 09:00 is inside.
                        if (strSec.compareTo(strFri) == 1 && strSec.compareTo(endFri) == -1){
                            flag = false;
                        }else if (endSec.compareTo(strFri) == 1 && endSec.compareTo(endFri) == -1){
                            flag = false;
                        }else if (strFri.compareTo(strSec) == 1 && strFri.compareTo(endSec) == -1){
                            flag = false;
                        }else if (endFri.compareTo(strSec) == 1 && endFri.compareTo(endSec) == -1){
                            flag = false;
                        }else if (strSec.compareTo(strFri) == 0 && endSec.compareTo(endFri) == 0){
                            flag = false;
                        }
                    }
                }
                // A single fixed message reports any conflict.
                if (!flag){throw new Exception("\u65f6\u6bb5\u5b58\u5728\u51b2\u7a81\uff01");}
            }
        }
    }

    private String getProxyURL(){
        // The proxy base address is read from the API parameter group on every call rather than
        // stored in a field.
        SysParamDTO api = sysParamsService.getDetail(SysParamGroupEnum.API.value, SysParamGroupEnum.API_PROXY_URL.value);
        return api.getValue();
    }

}
