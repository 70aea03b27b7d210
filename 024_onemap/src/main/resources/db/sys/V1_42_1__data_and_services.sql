ALTER TABLE tb_biz_data_classify ADD COLUMN IF NOT EXISTS f_mapserviceid varchar;
ALTER TABLE tb_biz_serviceapply RENAME COLUMN id TO f_id;
ALTER TABLE tb_biz_unit_service ADD COLUMN IF NOT EXISTS f_unitid varchar, ADD COLUMN IF NOT EXISTS f_svrid varchar;
ALTER TABLE v_service_monitor ADD COLUMN IF NOT EXISTS f_success_times bigint, ADD COLUMN IF NOT EXISTS f_fail_times bigint;
