ALTER TABLE tb_cfg_data_classify ALTER COLUMN f_weight SET DEFAULT 0;
UPDATE tb_cfg_data_classify SET f_weight = 0 WHERE f_weight IS NULL;
ALTER TABLE tb_cfg_data_classify ADD COLUMN IF NOT EXISTS f_absoluteimgurl varchar(255);
