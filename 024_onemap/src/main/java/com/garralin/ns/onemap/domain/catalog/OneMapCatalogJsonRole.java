/*
 * Maps one row of the tb_biz_catalogjson_role table as a JPA entity, pairing a role id with a
 * catalog id stored in f_notcatalogid, plus a catalog type, a resource id type and a catalog
 * scheme id, all held as strings. The primary key is assigned on persist by the generator class
 * named in the @GenericGenerator annotation on id. Instances come either from the no-argument
 * constructor plus setters, or from builder(), whose build() passes the collected values to the
 * six-argument constructor. equals, hashCode and toString each read all six fields through their
 * getters.
 */
package com.garralin.ns.onemap.domain.catalog;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "tb_biz_catalogjson_role")
public class OneMapCatalogJsonRole implements Serializable {

    /**
     * A fixed value stops Java serialization from deriving one from the class shape; being static,
     * the field is never mapped to a column in any case.
     */
    @Transient
    private static final long serialVersionUID = -9010509399722548001L;
    /**
     * 主键
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tb_biz_catalogjson_role_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_catalogjson_role_id")
    private String id;

    /**
     * 目录类型
     */
    @Column(name = "f_catalogtype")
    private String catalogType;

    /**
     * 角色id
     */
    @Column(name = "f_roleid")
    private String roleId;

    /**
     * 非访问目录id
     */
    @Column(name = "f_notcatalogid")
    private String notCatalogId;

    /**
     * 目录资源类型
     */
    @Column(name = "f_idtype")
    private String idType;

    /**
     * 所属目录方案id
     */
    @Column(name = "f_catalogschemeid")
    private String catalogSchemeId;

    /**
     * Each call returns a fresh builder with every field null, so values from one chain never
     * carry into another.
     */
    public static OneMapCatalogJsonRoleBuilder builder(){
        return new OneMapCatalogJsonRoleBuilder();
    }

    public String getId() {
        return this.id;
    }

    public String getCatalogType() {
        return this.catalogType;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public String getNotCatalogId() {
        return this.notCatalogId;
    }

    public String getIdType() {
        return this.idType;
    }

    public String getCatalogSchemeId() {
        return this.catalogSchemeId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCatalogType(String catalogType) {
        this.catalogType = catalogType;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setNotCatalogId(String notCatalogId) {
        this.notCatalogId = notCatalogId;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setCatalogSchemeId(String catalogSchemeId) {
        this.catalogSchemeId = catalogSchemeId;
    }

    /**
     * Two instances are equal only when all six fields match, id included, so a new entity whose
     * id is still null differs from the saved row that later gets an id.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof OneMapCatalogJsonRole)) return false;
        final OneMapCatalogJsonRole other = (OneMapCatalogJsonRole) o;
        // Asking the other object as well as this one keeps equals symmetric if a subclass
        // overrides canEqual to reject plain instances.
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Two nulls count as equal, while null against a value does not, and the same null rule
        // repeats for each field below.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$catalogType = this.getCatalogType();
        final Object other$catalogType = other.getCatalogType();
        if (this$catalogType == null ? other$catalogType != null : !this$catalogType.equals(other$catalogType))
            return false;
        final Object this$roleId = this.getRoleId();
        final Object other$roleId = other.getRoleId();
        if (this$roleId == null ? other$roleId != null : !this$roleId.equals(other$roleId)) return false;
        final Object this$notCatalogId = this.getNotCatalogId();
        final Object other$notCatalogId = other.getNotCatalogId();
        if (this$notCatalogId == null ? other$notCatalogId != null : !this$notCatalogId.equals(other$notCatalogId))
            return false;
        final Object this$idType = this.getIdType();
        final Object other$idType = other.getIdType();
        if (this$idType == null ? other$idType != null : !this$idType.equals(other$idType)) return false;
        final Object this$catalogSchemeId = this.getCatalogSchemeId();
        final Object other$catalogSchemeId = other.getCatalogSchemeId();
        if (this$catalogSchemeId == null ? other$catalogSchemeId != null : !this$catalogSchemeId.equals(other$catalogSchemeId))
            return false;
        return true;
    }

    /**
     * Subclasses that add state can override this to return false for instances that are not of
     * their own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof OneMapCatalogJsonRole;
    }

    /**
     * Uses the same six fields as equals, so equal objects always hash alike, and any setter call
     * changes the hash of an object already stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        // A null field adds 43; with every field null the sums run 102, 6061, 357642, 21100921,
        // 1244954382, then wrap past the int range to 437864549.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $catalogType = this.getCatalogType();
        result = result * PRIME + ($catalogType == null ? 43 : $catalogType.hashCode());
        final Object $roleId = this.getRoleId();
        result = result * PRIME + ($roleId == null ? 43 : $roleId.hashCode());
        final Object $notCatalogId = this.getNotCatalogId();
        result = result * PRIME + ($notCatalogId == null ? 43 : $notCatalogId.hashCode());
        final Object $idType = this.getIdType();
        result = result * PRIME + ($idType == null ? 43 : $idType.hashCode());
        final Object $catalogSchemeId = this.getCatalogSchemeId();
        result = result * PRIME + ($catalogSchemeId == null ? 43 : $catalogSchemeId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, and no field is masked.
        return "OneMapCatalogJsonRole(id=" + this.getId() + ", catalogType=" + this.getCatalogType() + ", roleId=" + this.getRoleId() + ", notCatalogId=" + this.getNotCatalogId() + ", idType=" + this.getIdType() + ", catalogSchemeId=" + this.getCatalogSchemeId() + ")";
    }

    /**
     * JPA needs a no-argument constructor to instantiate the entity when it reads rows.
     */
    public OneMapCatalogJsonRole() {
    }

    /**
     * Stores the arguments exactly as given with no checks, so null or empty strings are kept as
     * they are.
     */
    public OneMapCatalogJsonRole(String id, String catalogType, String roleId, String notCatalogId, String idType, String catalogSchemeId) {
        this.id = id;
        this.catalogType = catalogType;
        this.roleId = roleId;
        this.notCatalogId = notCatalogId;
        this.idType = idType;
        this.catalogSchemeId = catalogSchemeId;
    }

    /**
     * Mutable and unsynchronized, so it is meant to be filled and built on a single thread.
     */
    public static class OneMapCatalogJsonRoleBuilder {
        private String id;
        private String catalogType;
        private String roleId;
        private String notCatalogId;
        private String idType;
        private String catalogSchemeId;

        /**
         * Being package-private, this constructor leaves builder() as the entry point for code
         * outside the package.
         */
        OneMapCatalogJsonRoleBuilder() {
        }

        /**
         * Each setter returns the same builder, so calls chain, and a repeated call keeps only the
         * last value.
         */
        public OneMapCatalogJsonRoleBuilder id(String id){
            this.id = id;
            return this;
        }

        public OneMapCatalogJsonRoleBuilder catalogType(String catalogType){
            this.catalogType = catalogType;
            return this;
        }

        public OneMapCatalogJsonRoleBuilder roleId(String roleId){
            this.roleId = roleId;
            return this;
        }

        public OneMapCatalogJsonRoleBuilder notCatalogId(String notCatalogId){
            this.notCatalogId = notCatalogId;
            return this;
        }

        public OneMapCatalogJsonRoleBuilder idType(String idType){
            this.idType = idType;
            return this;
        }

        public OneMapCatalogJsonRoleBuilder catalogSchemeId(String catalogSchemeId){
            this.catalogSchemeId = catalogSchemeId;
            return this;
        }

        /**
         * Fields never set stay null in the built entity, and the builder can be reused to build
         * further instances from its current values.
         */
        public OneMapCatalogJsonRole build(){
            return new OneMapCatalogJsonRole(this.id, this.catalogType, this.roleId, this.notCatalogId, this.idType, this.catalogSchemeId);
        }

        /**
         * Shows the values gathered so far, with unset fields printed as null.
         */
        public String toString(){
            return "OneMapCatalogJsonRole.OneMapCatalogJsonRoleBuilder(" +
                    "id=" + this.id +
                    ", catalogType=" + this.catalogType +
                    ", roleId=" + this.roleId +
                    ", notCatalogId=" + this.notCatalogId +
                    ", idType=" + this.idType +
                    ", catalogSchemeId=" + this.catalogSchemeId +
                    ")";
        }
    }
}
