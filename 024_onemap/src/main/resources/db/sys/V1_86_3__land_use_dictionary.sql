-- 国土空间规划用途分类（DIC_GTKJGHYTFL）：规划分析、选址分析的书签（PlanAnalysisBookmarkService、SitingAnalysisBookmarkService）
-- 按其 f_dicno 与用地类型代码查出名称；值项为用地用海分类的一级类
insert into tbdm_enumeratorvalue (f_dicno, f_dicname, f_diccodelen, f_key)
select 1001, '国土空间规划用途分类', 2, 'DIC_GTKJGHYTFL'
where not exists (select 1 from tbdm_enumeratorvalue where f_key = 'DIC_GTKJGHYTFL');

insert into tbdm_enumeratordomain (f_id, f_dicno, f_code, f_name)
select (select coalesce(max(f_id), 0) from tbdm_enumeratordomain) + row_number() over (order by v.c), e.f_dicno, v.c, v.n from (values
    ('01', '耕地'),
    ('02', '园地'),
    ('03', '林地'),
    ('04', '草地'),
    ('05', '湿地'),
    ('06', '农业设施建设用地'),
    ('07', '居住用地'),
    ('08', '公共管理与公共服务用地'),
    ('09', '商业服务业用地'),
    ('10', '工矿用地'),
    ('11', '仓储用地'),
    ('12', '交通运输用地'),
    ('13', '公用设施用地'),
    ('14', '绿地与开敞空间用地'),
    ('15', '特殊用地'),
    ('16', '留白用地'),
    ('17', '陆地水域'),
    ('18', '渔业用海'),
    ('19', '工矿通信用海'),
    ('20', '交通运输用海'),
    ('21', '游憩用海'),
    ('22', '特殊用海'),
    ('23', '其他土地'),
    ('24', '其他海域')) v(c, n)
join tbdm_enumeratorvalue e on e.f_key = 'DIC_GTKJGHYTFL'
where not exists (select 1 from tbdm_enumeratordomain t where t.f_dicno = e.f_dicno and t.f_code = v.c);
