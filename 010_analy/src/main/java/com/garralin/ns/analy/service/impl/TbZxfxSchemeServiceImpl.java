/*
 * Spring service that stores special-analysis schemes through MyBatis-Plus. New schemes get a
 * generated UUID and the next display order, and a name may belong to only one scheme. The default
 * flag moves by clearing the previous default record before setting the new one, inside one
 * transaction. Deleting a scheme first deletes its catalog entries.
 */
package com.garralin.ns.analy.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.analy.entity.TbZxfxScheme;
import com.garralin.ns.analy.mapper.TbZxfxSchemeMapper;
import com.garralin.ns.analy.service.TbZxfxCatalogService;
import com.garralin.ns.analy.service.TbZxfxSchemeService;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 专项分析方案表 服务实现类
 * </p>
 *
 */
@Service
public class TbZxfxSchemeServiceImpl extends ServiceImpl<TbZxfxSchemeMapper, TbZxfxScheme> implements TbZxfxSchemeService {

	@Autowired
	private TbZxfxCatalogService tbZxfxCatalogService;

	@Autowired
	private TbZxfxSchemeMapper tbZxfxSchemeMapper;

	@Override
	@Transactional(rollbackFor = Exception.class)
	public boolean saveOrUpdateInfo(TbZxfxScheme zxfxScheme) {
		// A blank name aborts the call before any record is written.
		if (StringUtils.isBlank(zxfxScheme.getName())) {
			throw new RuntimeException("名称不能为空");
		}

		// A missing flag counts as not default, so the equals(1) check below cannot hit a null.
		if (zxfxScheme.getIsDefault() == null) {
			zxfxScheme.setIsDefault(0);
		}

		// The old default is cleared before the duplicate-name check, but a later exception rolls
		// this back with the rest of the transaction.
		if (zxfxScheme.getIsDefault().equals(1)) {
			//首先取消原来的默认方案
			TbZxfxScheme originDefault = getOne(Wrappers.lambdaQuery(TbZxfxScheme.class).eq(TbZxfxScheme::getIsDefault, 1));
			if (originDefault != null) {
				originDefault.setIsDefault(0);
				updateById(originDefault);
			}
		}

		TbZxfxScheme exist = getOne(Wrappers.lambdaQuery(TbZxfxScheme.class).eq(TbZxfxScheme::getName, zxfxScheme.getName()));
		// An empty id means insert; any other id means update.
		if (StringUtils.isEmpty(zxfxScheme.getId())) {
			if (exist != null) {
				throw new RuntimeException("同名方案已经存在");
			}
			zxfxScheme.setId(UUID.randomUUID().toString());
			// The next order is the current maximum plus one: a maximum of 5 gives 6, and an empty
			// table (null) gives 1.
			Integer order = tbZxfxSchemeMapper.selectMaxOrder();
			order = order == null ? 1 : order + 1;
			zxfxScheme.setOrder(order);
			return this.save(zxfxScheme);
		} else {
			// The name may stay unchanged on update, because the match found by name is then this
			// same record.
			if (exist != null && !exist.getId().equals(zxfxScheme.getId())) {
				throw new RuntimeException("同名方案已经存在");
			}
			return updateById(zxfxScheme);
		}
	}

	@Override
	public List<TbZxfxScheme> queryList() {
		return this.list(Wrappers.lambdaQuery(TbZxfxScheme.class)
				.orderByAsc(TbZxfxScheme::getOrder));
	}

	@Override
	public TbZxfxScheme queryDefault() {
		return getOne(Wrappers.lambdaQuery(TbZxfxScheme.class).eq(TbZxfxScheme::getIsDefault, 1));
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public boolean setDefault(String id) {
		//首先取消原来的默认方案
		TbZxfxScheme originDefault = getOne(Wrappers.lambdaQuery(TbZxfxScheme.class).eq(TbZxfxScheme::getIsDefault, 1));
		if (originDefault != null) {
			originDefault.setIsDefault(0);
			updateById(originDefault);
		}

		//设置当前id为默认
		TbZxfxScheme zxfxScheme = getById(id);
		zxfxScheme.setIsDefault(1);
		return updateById(zxfxScheme);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public boolean deleteById(String id) {
		// Catalog rows go first, in the same transaction, so a failure in either delete undoes
		// both.
		tbZxfxCatalogService.deleteBySchemeId(id);
		return removeById(id);
	}
}
