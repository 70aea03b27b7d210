/*
 * Turns flat lists of entities into trees and back, finding each node's id, parent id, children
 * and weight under the key names of a Hutool TreeNodeConfig. listBuildTree hands the list to
 * Hutool's TreeUtil and returns map-based Tree nodes. listToTree and getChildren instead link the
 * entities themselves by reflection, writing children into each node's own field. treeListToList
 * and treeList2List flatten trees back into lists.
 */
package com.garralin.ns.sys.utils;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.lang.tree.TreeUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class BaseTreeUtil {


    public  static <T>List<Tree<String>> listBuildTree(List<T> list,Class<?> clazz,TreeNodeConfig treeNodeConfig){
        return listBuildTree(list,clazz,treeNodeConfig, "-1");
    }

    public static <T> List<Tree<String>> listBuildTree(List<T> list,Class<?> clazz,TreeNodeConfig treeNodeConfig,String parentId) {

            // Tree reads id, parent id and weight from its map under the config's keys, so the
            // entity's field names must match those keys; a null result becomes an empty list.
            return ObjectUtil.defaultIfNull(TreeUtil.build(list, parentId,
                    treeNodeConfig,
                    (t, tree) -> {
                        // Superclass fields are included, and each field becomes an extra entry
                        // under its own name; dates are stored as yyyy-MM-dd HH:mm:ss text.
                        Field[] fields =  ReflectUtil.getFieldsDirectly(clazz,true);
                         for (Field field:fields){
                             String fieldName = field.getName();
                             Object fieldValue = ReflectUtil.getFieldValue(t,field);
                             if(fieldValue instanceof Date){
                                 tree.putExtra(fieldName, DateUtil.formatDateTime((Date) fieldValue));
                             }else {
                                 tree.putExtra(fieldName, fieldValue);
                             }
                         }
                    }), new ArrayList<>());

    }

    /**
     * 把列表组装成树，父节点ID默认为 -1
     * @param tList
     * @param treeNodeConfig
     * @return
     */
    public static <T> List<T> listToTree(List<T> tList ,TreeNodeConfig treeNodeConfig) {
       return listToTree(tList,treeNodeConfig,"-1");
    }
    public static <T> List<T> listToTree(List<T> tList ,TreeNodeConfig treeNodeConfig,String parentId) {
        if (tList == null || tList.isEmpty()) {
            return new ArrayList<T>();
        }

        // Roots match only when parentId.equals the parent field, so that field must hold a
        // String. Each root gets its subtree through peek, then siblings are sorted by weight,
        // where a missing or unconvertible weight counts as 0.
        return tList.stream()
                .filter(root -> {
                    // 选出一级节点
                    return parentId.equals(ReflectUtil.getFieldValue(root,treeNodeConfig.getParentIdKey()));
                })
                .peek(children -> {
                    // 递归设置子节点

                    ReflectUtil.setFieldValue(children,treeNodeConfig.getChildrenKey(),getChildren(children, tList,treeNodeConfig));
                })
                .sorted(Comparator.nullsLast(Comparator.comparingInt(o -> Convert.toInt(ReflectUtil.getFieldValue(o,treeNodeConfig.getWeightKey()),0))))
                .collect(Collectors.toList());

    }

 /**
  * 把树形列表展开到 all 中，并清空各节点的子节点属性
  */
 public static <T> List<T> treeListToList(List<T> tList ,List<T> all ,TreeNodeConfig treeNodeConfig) {
     tList.stream()
             .forEach(new Consumer<T>() {
                 @Override
                 public void accept(T t) {


                     // The children field is cleared before the node is added, so nodes come out
                     // in pre-order with no links: A with children B and C, where B has child D,
                     // gives A, B, D, C.
                     List<T> childT = (List<T>) ReflectUtil.getFieldValue(t,treeNodeConfig.getChildrenKey());
                     ReflectUtil.setFieldValue(t,treeNodeConfig.getChildrenKey(),null);
                     all.add(t);
                     if( childT!=null  && childT.size()> 0){
                         treeListToList(childT, all,treeNodeConfig);
                     }
                 }
             });

     return all;

    }

    /**
     * 递归查询子节点
     * @param root 根节点
     * @param all 所有节点列表
     * @return 子节点列表
     */
    private static <T> List<T> getChildren(T root, List<T> all ,TreeNodeConfig treeNodeConfig) {
        // Scans the whole list once per node to find those whose parent field equals this node's
        // id, recursing into each.
        return all.stream()
                .filter(menu -> {
                    return ReflectUtil.getFieldValue(root,treeNodeConfig.getIdKey()).equals(ReflectUtil.getFieldValue(menu,treeNodeConfig.getParentIdKey()));
                })
                .peek(children -> {
                    ReflectUtil.setFieldValue(children,treeNodeConfig.getChildrenKey(),getChildren(children, all,treeNodeConfig));
                })
                .sorted(Comparator.nullsLast(Comparator.comparingInt(o -> Convert.toInt(ReflectUtil.getFieldValue(o,treeNodeConfig.getWeightKey()),0))))
                .collect(Collectors.toList());
    }

    /**
     * Rewrites each name as its path from the top, e.g. A holding leaf B gives "A" and "A/B";
     * parentName holds the ancestors as "/"-prefixed segments.
     */
    public static void treeList2List(List<Map> treeList, List<Map> list ,StringBuffer parentName){
        if(ObjectUtil.isNull(parentName))
        {
            parentName = new StringBuffer();
        }

        for (Map t:treeList) {

            List<Map> children = (List<Map>) t.get("children");
            t.remove("children");

            // Any present children entry, even an empty list, makes a branch whose name is pushed
            // onto the buffer for the recursive call.
            if(ObjectUtil.isNotNull(children)){

                t.put("name", (parentName.append("/").append(t.get("name")).toString().replaceFirst("/","")));
                list.add(t);
                treeList2List(children,list,parentName);
            }else {

                t.put("name", (parentName.toString()+"/"+t.get("name")).replaceFirst("/",""));
                list.add(t);
            }
        }

        // Pops the segment the caller pushed before recursing, so later siblings see the right
        // prefix.
        if(parentName.indexOf("/")!=-1){
            parentName.delete(parentName.lastIndexOf("/"),parentName.length());
        }

    }
}
