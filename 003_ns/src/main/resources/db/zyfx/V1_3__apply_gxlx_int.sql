-- 申请的共享类型与资源对象的 f_gxlx 同为整数（ZyfxObjectApply.gxlx，无条件共享为 1）
alter table tb_zyfx_object_apply alter column f_gxlx type int using case when f_gxlx ~ '^-?[0-9]+$' then f_gxlx::int end;
