ALTER TABLE tb_biz_data_service_task ALTER COLUMN f_downloadnum SET DEFAULT 0;
UPDATE tb_biz_data_service_task SET f_downloadnum = 0 WHERE f_downloadnum IS NULL;
