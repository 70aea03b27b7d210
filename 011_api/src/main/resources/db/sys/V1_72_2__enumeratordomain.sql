-- 枚举字典的值项（034_sys EnumeratorDomain，按 f_dicno 挂在 tbdm_enumeratorvalue 下）：合规审查规则表模板 /plan_analysis/downloadTemplate 按字典 key 读取
CREATE TABLE IF NOT EXISTS tbdm_enumeratordomain (
    f_id bigint PRIMARY KEY,
    f_dicno bigint,
    f_code varchar(255),
    f_name varchar(255)
);
