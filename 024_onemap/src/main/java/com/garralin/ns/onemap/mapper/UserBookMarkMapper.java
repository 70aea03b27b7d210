/*
 * Pages a user's bookmarks, taking a UserBookMark filter bound as userBookMark.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.onemap.entity.UserBookMark;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("UserBookMarkMapper")
public interface UserBookMarkMapper extends BaseMapper<UserBookMark> {
    /**
     * The leading Page argument lets MyBatis-Plus pagination add the row limit and the total
     * count.
     */
    IPage<UserBookMark> getUserBookMarkPage(Page<UserBookMark> page, @Param("userBookMark") UserBookMark userBookMark);
}
