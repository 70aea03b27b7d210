-- 目录方案的上级方案（方案树与数据概览按 f_pid 取方案）
alter table tb_zyfx_catalog_scheme add column if not exists f_pid text;
