/*
 * Carries a history result from the inherited GLHSResult together with what is needed to display
 * it: a dataset render description, one graph configuration and the list of table fields. The
 * hand-written equals, hashCode and toString cover only the three fields declared here and never
 * call the superclass, so two objects that differ only in inherited state compare equal and hash
 * alike.
 */
package com.garralin.ns.onemap.lshs.dto;

import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.ns.geoserver3.dto.GLHSResult;
import com.garralin.ns.onemap.lshs.entity.TbLSHSGraph;
import com.garralin.ns.onemap.lshs.entity.TbLSHSTableField;

import java.io.Serializable;
import java.util.List;

public class LSHSResultDetail extends GLHSResult implements Serializable {

    private DatasetRenderDTO render;

    private TbLSHSGraph graph;

    private List<TbLSHSTableField> fields;

    public DatasetRenderDTO getRender() {
        return render;
    }


    public TbLSHSGraph getGraph() {
        return graph;
    }

    public List<TbLSHSTableField> getFields() {
        return fields;
    }

    public void setRender(DatasetRenderDTO render) {
        this.render = render;
    }

    public void setGraph(TbLSHSGraph graph) {
        this.graph = graph;
    }

    public void setFields(List<TbLSHSTableField> fields) {
        this.fields = fields;
    }

    /**
     * Compares render, graph and fields in that order and returns false at the first difference; a
     * null field matches only another null. The canEqual call on the other object lets a subclass
     * that overrides canEqual refuse equality, which keeps the relation symmetric.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof LSHSResultDetail)) return false;
        final LSHSResultDetail other = (LSHSResultDetail) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$render = this.getRender();
        final Object other$render = other.getRender();
        if (this$render == null ? other$render != null : !this$render.equals(other$render)) return false;
        final Object this$graph = this.getGraph();
        final Object other$graph = other.getGraph();
        if (this$graph == null ? other$graph != null : !this$graph.equals(other$graph)) return false;
        final Object this$fields = this.getFields();
        final Object other$fields = other.getFields();
        if (this$fields == null ? other$fields != null : !this$fields.equals(other$fields)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof LSHSResultDetail;
    }

    /**
     * Starts from 1 and, for each of the three fields, multiplies by 59 and adds the field's hash,
     * or 43 for null. With all three null: 1*59+43=102, 102*59+43=6061, 6061*59+43=357642.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $render = this.getRender();
        result = result * PRIME + ($render == null ? 43 : $render.hashCode());
        final Object $graph = this.getGraph();
        result = result * PRIME + ($graph == null ? 43 : $graph.hashCode());
        final Object $fields = this.getFields();
        result = result * PRIME + ($fields == null ? 43 : $fields.hashCode());
        return result;
    }

    public String toString() {
        return "LSHSResultDetail(render=" + this.getRender() + ", graph=" + this.getGraph() + ", fields=" + this.getFields() + ")";
    }
}
