-- 上报记录：类型、日期列与 DzzhQueryService 的查询同名
ALTER TABLE tb_data_upinfo RENAME COLUMN type TO f_type;
ALTER TABLE tb_data_upinfo RENAME COLUMN time TO f_time;
