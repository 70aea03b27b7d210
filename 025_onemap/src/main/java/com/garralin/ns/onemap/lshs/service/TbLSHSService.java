package com.garralin.ns.onemap.lshs.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.lshs.dto.LSHSResultDetail;
import com.garralin.ns.onemap.lshs.entity.TbLSHS;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 历史数据表 服务类
 * </p>
 *
 */
public interface TbLSHSService extends IService<TbLSHS> {
    /**
     * 查询所有
     *
     * @param name
     * @return
     */
    List<TbLSHS> search(String name);

    /**
     * 根据分词查询
     *
     * @param roleids
     * @param userids
     * @return
     */
    List<TbLSHS> selectByToken(List<String> roleids, String userids);

    /**
     * 根据ID获取
     *
     * @param id
     * @return
     */
    TbLSHS selectById(Serializable id);

    /**
     * 根据名称查询
     *
     * @param name
     * @return
     */
    TbLSHS selectByName(String name);

    /**
     * 新增或更新
     *
     * @param lshs
     * @return
     */
    TbLSHS addOrUpdate(TbLSHS lshs);


    /**
     * 删除单个
     *
     * @param id
     * @return
     */
    boolean deleteById(Serializable id);


    /**
     * 删除多个
     *
     * @param ids
     * @return
     */
    boolean deleteMulti(String ids);


    /**
     * 更新为第一项
     *
     * @param id
     * @return
     */
    boolean updateToFirst(Long id);

    /**
     * 更新为最后一项
     *
     * @param id
     * @return
     */
    boolean updateToLast(Long id);

    /**
     * 更新为前一项
     *
     * @param id
     * @return
     */
    boolean updateToPre(Long id);

    /**
     * 更新为后一项
     *
     * @param id
     * @return
     */
    boolean updateToSuffix(Long id);

    /**
     * 设置历史数据顺位
     *
     * @param id
     * @param to
     * @return
     */
    public boolean sort(Long id, int to);

    /**
     * 历史数据回溯分析
     *
     * @param param
     * @param serviceName
     * @return
     */
    List<LSHSResultDetail> analysis(Map<String, Object> param, String serviceName);
}
