/*
 * MyBatis-Plus mapper for application records, registered as the bean "ApplicationSysMapper". It
 * inherits BaseMapper's CRUD and adds queryHelpList, which returns ApplicationSysVO rows selected
 * by the hideHelp argument.
 */
package com.garralin.ns.govt.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.govt.entity.ApplicationSys;
import com.garralin.ns.govt.vo.ApplicationSysVO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component(value = "ApplicationSysMapper")
public interface ApplicationSysMapper extends BaseMapper<ApplicationSys> {

  // 查询帮助应用
  List<ApplicationSysVO> queryHelpList(@Param("hideHelp") Integer hideHelp);

}
