-- 经 add / addOrderApply 发起的申请为主动申请（f_dataapplytype 0，申请人与审核人的列表、待办统计只取 0）
alter table tb_zyfx_object_apply alter column f_dataapplytype set default 0;
update tb_zyfx_object_apply set f_dataapplytype = 0 where f_dataapplytype is null;
