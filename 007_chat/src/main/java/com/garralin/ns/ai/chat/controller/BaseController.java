/*
 * Generic REST base that maps read, filter, list, page, save and delete paths for one entity type
 * onto a MyBatis-Plus service. Subclasses supply the service and a sample entity, and add their
 * own @RequestMapping prefix. Filter and sort strings are turned into query wrappers by
 * MyQueryMapperUtil, which is built from the constructor's entity. Subclasses override these
 * handlers to add checks and then call super, and use getUserId to find the current user through
 * AiUserService.
 */
package com.garralin.ns.ai.chat.controller;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.ai.base.controller.RestResult;
import com.garralin.ns.ai.chat.service.AiUserService;
import com.garralin.ns.ai.chat.util.query.MyQueryMapperUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * BaseController类是一个通用控制器基类，为各种实体类提供基本的CRUD操作。
 * @param <T> 实体类类型
 * @param <S> 服务类类型，需要继承IService<T>接口
 */
public class BaseController<T , S extends IService<T>> {

    /**
     * 服务类实例，用于处理实体类的业务逻辑。
     */
    protected final S service;

    /**
     * 查询映射工具类实例，用于构建查询条件。
     */
    protected final MyQueryMapperUtil<T> qmu;

    /**
     * This field is injected after construction, so getUserId must not be called from a subclass
     * constructor.
     */
    @Autowired
    protected AiUserService aiUserService;

    /**
     * 构造方法，初始化服务类和查询映射工具类。
     * @param baseService 服务类实例
     * @param entity 实体类实例，用于查询映射工具类的初始化
     */
    public BaseController(S baseService, T entity) {
        this.service = baseService;
        // The query helper is bound to the sample entity here and shared by every request this
        // controller handles.
        this.qmu = new MyQueryMapperUtil<T>(entity);
    }

    /**
     * 根据ID查询实体类的方法。
     * @param id 实体类的ID
     * @return 包含实体类信息的RestResult<T>对象
     * @throws Exception 可能抛出的异常
     */
    @GetMapping("/{id}")
    public RestResult<T> queryById(@PathVariable String id) throws Exception {
        T entity = service.getById(id);
        return RestResult.success(entity);
    }

    /**
     * 根据过滤条件查询第一个实体类的方法。
     * @param filterParam 过滤参数
     * @return 包含实体类信息的RestResult<T>对象
     * @throws Exception 可能抛出的异常
     */
    @GetMapping("/filter")
    public RestResult<T> queryByFilter(String filterParam) throws Exception {
        QueryWrapper<T> wrapper = getWrapper(filterParam);
        // Appends a raw LIMIT 1 to the SQL, so getOne receives at most one row and returns the
        // first match instead of failing on several.
        wrapper.last("limit 1");
        T entity = service.getOne(wrapper);
        return RestResult.success(entity);
    }

    /**
     * 查询实体类列表的方法。
     * @param filterParam 过滤参数
     * @param sortParam 排序参数
     * @return 包含实体类列表的RestResult<List<T>>对象
     * @throws Exception 可能抛出的异常
     */
    @GetMapping("/list")
    public RestResult<List<T>> queryList(String filterParam, String sortParam) throws Exception {
        QueryWrapper<T> wrapper = getWrapper(filterParam, sortParam);
        List<T> entity = service.list(wrapper);
        return RestResult.success(entity);
    }

    /**
     * 查询实体类分页列表的方法。
     * @param filterParam 过滤参数
     * @param sortParam 排序参数
     * @param page 当前页码
     * @param size 每页大小
     * @return 包含实体类分页列表的RestResult<IPage<T>>对象
     * @throws Exception 可能抛出的异常
     */
    @GetMapping("/page")
    public RestResult<IPage<T>> queryList(String filterParam, String sortParam, Integer page, Integer size) throws Exception {
        QueryWrapper<T> wrapper = getWrapper(filterParam, sortParam);
        Page<T> pages = new Page<T>();
        // A null page or size leaves the Page default in place; for example, size=20 with no page
        // reads the first 20 rows.
        if (page != null) {
            pages.setCurrent(page);
        }
        if (size != null) {
            pages.setSize(size);
        }
        IPage<T> entity = service.page(pages,wrapper);
        return RestResult.success(entity);
    }

    /**
     * 新增或修改实体类的方法。
     * @param entity 要新增或修改的实体类对象
     * @return 包含操作结果信息和新增或修改后实体类ID的RestResult<String>对象
     * @throws Exception 可能抛出的异常
     */
    @PostMapping("/saveOrUpdate")
    @Transactional(rollbackFor = {Exception.class})
    public RestResult<String> saveOrUpdate(@RequestBody T entity) throws Exception {
        service.saveOrUpdate(entity);
        // The id is read back by property name after saving. The entity must therefore expose a
        // property named id whose value is set once the save returns.
        Map<String, Object> map = BeanUtil.beanToMap(entity);
        return RestResult.success(map.get("id").toString());
    }

    /**
     * 批量新增或修改实体类的方法。
     * @param keepUp 是否保持更新标志，如果为true，则出错后继续处理下一个实体类，如果为false，则出错后立即抛出异常
     * @param entities 要批量新增或修改的实体类对象列表
     * @return 包含操作结果信息的RestResult<String>对象
     * @throws Exception 可能抛出的异常
     */
    @PostMapping("/saveOrUpdateBatch")
    public RestResult<String> saveOrUpdateBatch(@RequestParam(name = "keepUp", defaultValue = "true") Boolean keepUp , @RequestBody List<T> entities) throws Exception {
        StringBuilder sbr = new StringBuilder();
        // Entities are saved one at a time, and this method has no transaction. With keepUp false,
        // the first failure is rethrown and the loop stops. With keepUp true, every error message
        // is collected and the remaining entities still run.
        for (T entity : entities) {
            try {
                service.saveOrUpdate(entity);
            } catch (Exception e){
                if(!keepUp){
                    throw e;
                }
                sbr.append(e.getMessage() + "; ");
            }
        }
        // Any collected message makes the result an error. For example, if three entities are
        // saved and the second fails with "duplicate", the error text is "duplicate; " and the
        // other two are saved.
        return sbr.length() > 1 ? RestResult.error(sbr.toString()) : RestResult.success("操作成功！");
    }

    /**
     * 根据ID删除实体类的方法。
     * @param id 要删除的实体类的ID
     * @return 包含删除操作结果信息的RestResult<String>对象
     * @throws Exception 可能抛出的异常
     */
    @RequestMapping(value = "/{id}", method = {RequestMethod.DELETE, RequestMethod.POST})
    @Transactional(rollbackFor = {Exception.class})
    public RestResult<String> delete(@PathVariable String id) throws Exception {
        service.removeById(id);
        return RestResult.success("删除成功！");
    }

    /**
     * 批量删除实体类的方法。
     * @param ids 要删除的实体类的ID列表，多个ID之间用逗号分隔
     * @return 包含删除操作结果信息的RestResult<String>对象
     * @throws Exception 可能抛出的异常
     */
    @RequestMapping(value = "/deleteByIds", method = {RequestMethod.DELETE, RequestMethod.POST})
    @Transactional(rollbackFor = {Exception.class})
    public RestResult<String> deleteBatch(@RequestParam String ids) throws Exception {
        // Ids are split on commas without trimming, so "1, 2" yields "1" and " 2".
        List<String> idList = Arrays.asList(ids.split(","));
        service.removeBatchByIds(idList);
        return RestResult.success("删除成功！");
    }

    /**
     * 根据过滤参数和排序参数构建查询条件的方法。
     * @param filterParam 过滤参数
     * @param sortParam 排序参数
     * @return 包含构建好的查询条件的QueryWrapper<T>对象
     * @throws Exception 可能抛出的异常
     */
    private QueryWrapper<T> getWrapper(String filterParam, String sortParam) throws Exception {
        // Chooses the mapper call by which parameters are non-blank: both, filter only, sort only,
        // or neither. The last case gives an empty wrapper that matches every row.
        QueryWrapper<T> wrapper = null;
        if(StrUtil.isNotBlank(filterParam) && StrUtil.isNotBlank(sortParam)) {
            wrapper = qmu.queryMapper(filterParam, sortParam);
        } else if(StrUtil.isNotBlank(filterParam)){
            wrapper = qmu.queryMapper(filterParam);
        } else if(StrUtil.isNotBlank(sortParam)){
            wrapper = qmu.queryMapperSort(sortParam);
        } else {
            wrapper = new QueryWrapper<T>();
        }
        return wrapper;
    }

    /**
     * 根据过滤参数构建查询条件的方法。
     * @param filterParam 过滤参数
     * @return 包含构建好的查询条件的QueryWrapper<T>对象
     * @throws Exception 可能抛出的异常
     */
    private QueryWrapper<T> getWrapper(String filterParam) throws Exception {
        // Unlike the two-argument form, this passes the filter on even when it is blank.
        return qmu.queryMapper(filterParam);
    }

    /**
     * 获取当前用户ID的方法，通过用户服务获取，获取不到时抛出异常。
     * @return 当前用户的ID
     */
    protected String getUserId() throws Exception {
        // Fails with an IllegalArgumentException carrying the message below when the service
        // returns null or a blank id, so callers can rely on a non-blank value.
        String userId = aiUserService.getUserId();
        Assert.isTrue(StrUtil.isNotBlank(userId), "无法获取用户登录信息！");
        return userId;
    }
}
