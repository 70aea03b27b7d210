/*
 * Keeps themes per group in a 1-based order column and manages them through the inherited
 * MyBatis-Plus CRUD. New themes are appended at the group's highest order plus one. Each move is
 * routed through sort, which shifts the themes between the old and new positions by one step and
 * writes them back in one batch. Deleting themes also asks the scene service to delete the scenes
 * of each deleted theme. Uploaded pictures are not stored; they come back as base64 data URI
 * strings.
 */
package com.garralin.ns.onemap.theme.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.theme.entity.TbTheme;
import com.garralin.ns.onemap.theme.mapper.TbThemeMapper;
import com.garralin.ns.onemap.theme.service.TbSceneService;
import com.garralin.ns.onemap.theme.service.TbThemeService;

import java.io.IOException;
import java.util.Base64;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 主题服务实现类
 * </p>
 */
@Service
public class TbThemeServiceImp extends ServiceImpl<TbThemeMapper, TbTheme> implements TbThemeService {

    /**
     * Used for selectMaxOrder, the per-group maximum order, alongside the inherited base mapper.
     */
    @Autowired
    private TbThemeMapper tbThemeMapper;

    /**
     * Deletes the scenes that belong to a theme after that theme has been removed.
     */
    @Autowired
    private TbSceneService tbSceneService;

    /**
     * 根据主题组id查询主题列表
     * @param groupId 主题组id
     * @param key 主题名称(可用作查询过滤条件)
     */
    @Override
    public List<TbTheme> listByGroup(Long groupId, String key){
        // A null key becomes an empty LIKE pattern, so names are not narrowed; results are ordered
        // by the order column ascending.
        key = key==null?"":key;

        return this.list(Wrappers.lambdaQuery(TbTheme.class)
                        .eq(TbTheme::getGroupId,groupId)
                        .like(TbTheme::getName,key)
                        .orderByAsc(TbTheme::getOrder));
    }


    @Override
    public TbTheme info(Long id) {
        TbTheme byId = this.getById(id);

        return byId;
    }

    @Override
    public TbTheme addOrUpdate(TbTheme param) {
        if(param.getId()==null) {
            // Only inserts (id null) get a computed order: the group maximum plus one, or 1 for an
            // empty group, e.g. max 4 gives 5. Updates keep the order the caller sent.
            Long order = this.tbThemeMapper.selectMaxOrder(param.getGroupId());
            order = order==null?1:order+1;
            param.setOrder(order);
        }
        // saveOrUpdate inserts or updates depending on the id; a false result is turned into an
        // exception, so callers only ever get back a saved entity.
        boolean res = this.saveOrUpdate(param);
        if(res) return param;
        throw new RuntimeException("保存失败");
    }

    @Override
    public String uploadPic(MultipartFile file) {
        // A null file yields null rather than an error.
        if(file!=null){
            String fileName = file.getOriginalFilename();
            assert fileName != null;
            // The suffix is the text after the last dot, e.g. "a.b.PNG" gives "PNG"; a name with
            // no dot yields the whole name, since lastIndexOf returns -1.
            String fileSuffix = fileName.substring(fileName.lastIndexOf(".")+1);

            try {
                // The whole file is read into memory and base64-encoded behind a data URI prefix
                // chosen from the suffix.
                String base64Str = getBase64Before(fileSuffix)+Base64.getEncoder()
                        .encodeToString(file.getBytes());

                return base64Str;
            } catch (IOException e) {
                throw new RuntimeException("图片解析失败："+e.getMessage());
            }
        }
        return null;
    }

    /**
     * svg suffixes give "data:image/svg+xml;base64,"; any other suffix is inserted as is with its
     * case kept, e.g. "jpg" gives "data:image/jpg;base64,".
     */
    private String getBase64Before(String fileSuffix) {
        switch (fileSuffix){
            //矢量
            case "svg":case "SVG":
                return "data:image/"+fileSuffix+"+xml;base64,";

            case "png":case "PNG":
            case "jpeg":case "JPEG":case "jpg":case "JPG":
            default:
                return "data:image/"+fileSuffix+";base64,";
        }
    }

    @Override
    public boolean remove(Long id) {
        // Scenes are removed only when the theme row was actually deleted.
        boolean res = this.removeById(id);
        if(!res) return false;
        //删除相关场景
        this.tbSceneService.removeByTheme(id);

        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean removes(List<Long> ids) {
        // Once the batch delete reports success, scene removal runs for every id in the list; the
        // transaction rolls back the theme deletes if a scene removal throws.
        boolean res = this.removeByIds(ids);
        if(!res) return false;
        ids.forEach(id->{
            //相关场景一并删除
            this.tbSceneService.removeByTheme(id);
        });
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean removeByGroup(Long groupId) {
        // The themes are read before the delete because their ids are still needed afterwards to
        // remove their scenes.
        List<TbTheme> tbThemes = this.listByGroup(groupId,null);

        //删除该组下所有主题
        boolean res = this.remove(new QueryWrapper<TbTheme>().lambda()
                .eq(TbTheme::getGroupId,groupId));
        // A group with no themes deletes nothing and returns false.
        if(!res) return false;
        tbThemes.forEach(tbTheme -> {
            //每一项相关场景一并删除
            this.tbSceneService.removeByTheme(tbTheme.getId());
        });
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToFirst(Long id) {
        // Moving to the front is a sort to position 1.
        return this.sort(id,1L);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToLast(Long id) {
        TbTheme cur = this.getById(id);
        if(cur==null) return false;

        // The theme with the highest order in the same group supplies the target; the list cannot
        // be empty because cur itself belongs to the group.
        TbTheme max = this.list(Wrappers.lambdaQuery(TbTheme.class)
                .eq(TbTheme::getGroupId,cur.getGroupId())
                .orderByDesc(TbTheme::getOrder)).get(0);

        return this.sort(id,max.getOrder());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToPre(Long id) {
        TbTheme cur = this.getById(id);
        if(cur==null) return false;
        // Already first: nothing is written and the call counts as a success.
        if(cur.getOrder().equals(1L)) return true;

        return this.sort(id,cur.getOrder()-1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToSuffix(Long id) {
        TbTheme cur = this.getById(id);
        if(cur==null) return false;

        //最大序号
        Long maxOrder = this.tbThemeMapper.selectMaxOrder(cur.getGroupId());
        // Already at the group's maximum order: nothing to move.
        if(cur.getOrder().equals(maxOrder)) return true;

        return this.sort(id,cur.getOrder()+1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean sort(Long id, Long order) {
        // A missing theme or an unchanged position returns true without writing anything.
        TbTheme cur = this.getById(id);
        if(cur==null) return true;
        if(cur.getOrder().equals(order)) return true;

        //需要更改order的目标集合
        List<TbTheme> needUpdateList = null;

        //序号向前排
        if(cur.getOrder()>order){
            // Moving up, e.g. 4 to 2 within orders 1..5: themes with order >= 2 and < 4 (orders 2
            // and 3) are selected.
            needUpdateList = this.list(Wrappers.lambdaQuery(TbTheme.class)
                            .eq(TbTheme::getGroupId,cur.getGroupId())
                            .ge(TbTheme::getOrder,order)
                            .lt(TbTheme::getOrder,cur.getOrder())
                            .orderByAsc(TbTheme::getOrder));

            // The selected themes are renumbered by list position from order+1, so 2 and 3 become
            // 3 and 4, which frees slot 2 for cur.
            for (int i = 0; i < needUpdateList.size(); i++) {
                //从order+1开始排
                needUpdateList.get(i).setOrder(order+i+1);
            }

        }//序号向后排
        else{
            // Moving down, e.g. 2 to 4: themes with order > 2 and <= 4 (orders 3 and 4) are
            // selected.
            needUpdateList = this.list(Wrappers.lambdaQuery(TbTheme.class)
                    .eq(TbTheme::getGroupId,cur.getGroupId())
                    .gt(TbTheme::getOrder,cur.getOrder())
                    .le(TbTheme::getOrder,order)
                    .orderByAsc(TbTheme::getOrder));

            // Renumbering starts at cur's old order, so 3 and 4 become 2 and 3, which frees slot
            // 4. Gaps inside the range close because the new numbers come from list positions.
            for (int i = 0; i < needUpdateList.size(); i++) {
                //从原先的order开始排下来
                needUpdateList.get(i).setOrder(cur.getOrder()+i);

            }

        }

        cur.setOrder(order);
        // cur joins the batch so its new order is written in the same update as its neighbours.
        needUpdateList.add(cur);

        return this.updateBatchById(needUpdateList);
    }
}
