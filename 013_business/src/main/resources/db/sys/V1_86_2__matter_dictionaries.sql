-- 事项详情（/approveDetail/getDetail，ApproveInfoServiceImpl.getDetailByApproveId）按固定键读取的十个字典。
-- 值项取自程序自己给出的代码：TypeCodeEnum、TransTypeEnum、ApproveSourceEnum、TransactionFromEnum，是否为 1 是、0 否；
-- sourceChannel、serveType、materialType、materialStandard、commitWay 的代码程序中无处给出，只建字典（无值项）
insert into dm_dictionary (dictionary_key, name)
select v.k, v.n from (values
    ('typeCode', '事项类型'),
    ('transType', '办件类型'),
    ('approveSource', '行使层级'),
    ('noYes', '是否'),
    ('sourceChannel', '来源渠道'),
    ('serveType', '服务类别'),
    ('transactionFrom', '办理形式'),
    ('materialType', '材料类型'),
    ('materialStandard', '材料形式'),
    ('commitWay', '提交方式')) v(k, n)
where not exists (select 1 from dm_dictionary d where d.dictionary_key = v.k);

insert into tbdm_domainvalue (f_dicno, f_code, f_name, f_level, f_corder)
select d.dictionary_id, v.c, v.n, 1, v.o from (values
    ('typeCode', '01', '行政许可', 1),
    ('typeCode', '02', '行政处罚', 2),
    ('typeCode', '03', '行政强制', 3),
    ('typeCode', '04', '行政征收', 4),
    ('typeCode', '05', '行政给付', 5),
    ('typeCode', '06', '行政检查', 6),
    ('typeCode', '07', '行政确认', 7),
    ('typeCode', '08', '行政奖励', 8),
    ('typeCode', '09', '行政裁决', 9),
    ('typeCode', '10', '其他行政权利', 10),
    ('typeCode', '20', '公共服务', 11),
    ('transType', '1', '即办件', 1),
    ('transType', '2', '承诺件', 2),
    ('approveSource', '1', '国家级/局（署、会）', 1),
    ('approveSource', '2', '省级/直属', 2),
    ('approveSource', '3', '市级/隶属', 3),
    ('approveSource', '4', '县级', 4),
    ('approveSource', '5', '镇（乡、街道）级', 5),
    ('approveSource', '6', '村（社区）级', 6),
    ('approveSource', '7', '分级管理', 7),
    ('noYes', '1', '是', 1),
    ('noYes', '0', '否', 2),
    ('transactionFrom', '1', '窗口办理', 1),
    ('transactionFrom', '2', '网上办理', 2),
    ('transactionFrom', '3', '快递申请', 3)) v(k, c, n, o)
join dm_dictionary d on d.dictionary_key = v.k
where not exists (select 1 from tbdm_domainvalue t where t.f_dicno = d.dictionary_id and t.f_code = v.c);
