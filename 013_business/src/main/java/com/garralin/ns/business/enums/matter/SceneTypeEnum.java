/*
 * Business scene categories numbered "1" to "9", each carrying a description, with a lookup that
 * turns a code string back into its constant.
 */
package com.garralin.ns.business.enums.matter;

public enum SceneTypeEnum {
    RealEstateRegistration("不动产登记","1"),
    Entry("入境(户籍)","2"),
    TaxHandling("税务办理","3"),
    CommercialRegistration("商事登记","4"),
    IntermediaryService("中介服务办理","5"),
    HumanSociety("人社","6"),
    PublicUtility("公共公用","7"),
    ConstructionProject("建设工程项目","8"),
    OtherBusiness("其他业务","9");

    public final String description;
    public final String code;

    SceneTypeEnum(String description, String code) {
        this.description=description;
        this.code=code;

    }

    /**
     * Codes are single digits, so "10" or "01" find nothing and return RealEstateRegistration, the
     * same constant as a genuine "1"; callers cannot tell the two apart from the result.
     */
    public static SceneTypeEnum getSceneTypeEnum(String code){
        for (SceneTypeEnum typeIdEnum:SceneTypeEnum.values()){
            if (typeIdEnum.code.equals(code)){
                return typeIdEnum;
            }
        }
        return RealEstateRegistration;
    }
}
