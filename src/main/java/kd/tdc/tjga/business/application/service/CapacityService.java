/*
 * Maps competency items to their competency dimensions and builds the dimension tree used for that
 * lookup. buildTreeRoot loads dims from hbss_capacitygroup and links them into parent and child
 * nodes, and buildAllDimTreeRoot hangs the top nodes under a root node with id -1.
 * getDimInfoByItems loads items whose group has status C and finds each group in the full tree. It
 * climbs to the group's first-level ancestor and records the id path, the display name and the
 * first-level id. getAllFirstDimIdsByItemIds reduces those results to the distinct first-level dim
 * ids, and every call queries the database again.
 */
package kd.tdc.tjga.business.application.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tjga.common.entity.DimParamInfo;
import kd.tdc.tjga.common.entity.ItemRefParamInfo;

/**
 * @description: 胜任力相关方法
 */

public class CapacityService {

    private static final Log LOGGER = LogFactory.getLog(CapacityService.class);

    /**
     * Shared query helper for hbss_capacityitem, reused by every call.
     */
    private static HRBaseServiceHelper ITEM_HELPER = new HRBaseServiceHelper("hbss_capacityitem");

    // 胜任力维度表
    private static String HBSS_CAPACITYGROUP = "hbss_capacitygroup";

    // 父级
    private static String PARENT_DIM = "parentdim";

    /**
     * Id of the root node; top-level dims get it as their parent id, and getFirstLevelNode stops
     * at the node whose parent is this id.
     */
    private static String TREE_ROOT = "-1";

    public static List<Long> getAllFirstDimIdsByItemIds(List<Long> allCapacityItemIds) {
        /**
         * itemRefParamInfos: key-itemId, value-itemRefParamInfo
         */
        Map<Long, ItemRefParamInfo> itemRefParamInfos = getDimInfoByItems(allCapacityItemIds);

        List<Long> allFirstDimIds = new ArrayList<>(itemRefParamInfos.size());

        // Walks the input list rather than the map, so the result keeps the order in which
        // first-level ids first appear; ids missing from the map, such as items whose group is not
        // status C, are skipped.
        for (Long capacityItemId : allCapacityItemIds) {
            ItemRefParamInfo itemRefParamInfo = itemRefParamInfos.get(capacityItemId);
            if (null != itemRefParamInfo) {
                DimParamInfo dimParamInfo = itemRefParamInfo.getDimParamInfo();
                if (null != dimParamInfo) {
                    if (null != dimParamInfo.getFirstLevelDimId()) {
                        // The contains check keeps each id once, so several items under the same
                        // first-level dim add a single entry.
                        if (allFirstDimIds.contains(dimParamInfo.getFirstLevelDimId())) {
                            continue;
                        }
                        allFirstDimIds.add(dimParamInfo.getFirstLevelDimId());
                    }else {
                        // 真正的顶级
                        if (allFirstDimIds.contains(dimParamInfo.getDimId())) {
                            // Without a first-level id, the item's own dim id is used instead and
                            // deduplicated the same way.
                            continue;
                        }
                        allFirstDimIds.add(dimParamInfo.getDimId());
                    }
                }
            }
        }
        return allFirstDimIds;
    }

    /**
     * 获取胜任力项对应的胜任力维度信息
     *
     * @param allCapacityItemIds 胜任力项id
     * @return key:胜任力项id
     *         value:胜任力维度信息
     */
    public static Map<Long, ItemRefParamInfo> getDimInfoByItems(List<Long> allCapacityItemIds) {
        if (null == allCapacityItemIds || allCapacityItemIds.size() == 0) {
            return new HashMap<>(1);
        }

        // Only items whose group has status C come back, so other ids get no entry in the result
        // map.
        DynamicObject[] items = ITEM_HELPER.query("id,group.id, group.number, group.name, group.status",
                new QFilter[] {
                        new QFilter("id", "in", allCapacityItemIds),
                        new QFilter("group.status", "=", "C")});

        if(null == items || items.length == 0){
            return new HashMap<>(1);
        }

        // The tree includes dims of every status and disabled dims, so the ancestors of a status C
        // group are found even when they are not status C or not enabled themselves.
        TreeNode rootNode = buildAllDimTreeRoot(true, true);

        Map<Long, ItemRefParamInfo> dimInfoByItemId = new HashMap<>(items.length);

        for (DynamicObject item : items) {
            Long itemId = item.getLong("id");
            ItemRefParamInfo itemRefParamInfo = new ItemRefParamInfo();
            itemRefParamInfo.setItemId(itemId);
            DynamicObject dim = item.getDynamicObject("group");
            if(dim != null){
                DimParamInfo dimParamInfo = new DimParamInfo();
                Long dimId = dim.getLong("id");
                String dimName = dim.getString("name");
                String dimNumber = dim.getString("number");
                dimParamInfo.setDimId(dimId);
                dimParamInfo.setDimNumber(dimNumber);

                TreeNode currDimNode = rootNode.getTreeNode(String.valueOf(dimId));
                // Climbs from the item's group to the node just under the root; the result is null
                // when the group or one of its ancestors is not in the tree.
                TreeNode firstLevelNode = getFirstLevelNode(rootNode, currDimNode);
                if(null != firstLevelNode){

                    String rootGroupId = firstLevelNode.getId();
                    // The path ids from the first-level node down to the dim are joined with -
                    // into dimPath. The display name skips the first-level node unless that node
                    // is the only element. Example: path A, B, C with A first-level gives dimPath
                    // A-B-C and display name B/C; path A alone gives dimPath A and A's text as the
                    // name.
                    List<String> childPath = firstLevelNode.getChildPath(String.valueOf(dimId));

                    StringBuilder dimPathSb = new StringBuilder();
                    StringBuilder showDimNameSb = new StringBuilder();

                    for (String childId : childPath) {
                        // 拼接path
                        if (dimPathSb.toString().isEmpty()) {
                            dimPathSb.append(childId);
                        } else {
                            dimPathSb.append("-").append(childId);
                        }

                        // 拼接名称
                        TreeNode childTreeNode = rootNode.getTreeNode(childId);
                        String childName = childTreeNode.getText();

                        if (StringUtils.equals(rootGroupId, childId) && 1 == childPath.size()) {
                            // 当前维度就是一级维度
                            if (showDimNameSb.toString().isEmpty()) {
                                showDimNameSb.append(childName);
                            }
                            continue;
                        } else if (StringUtils.equals(rootGroupId, childId)) {
                            // 首层组 不拼接
                            continue;
                        } else {
                            // 其他的正常拼接
                            if (showDimNameSb.toString().isEmpty()) {
                                showDimNameSb.append(childName);
                            } else {
                                showDimNameSb.append("/").append(childName);
                            }
                        }
                    }

                    dimParamInfo.setDimPath(dimPathSb.toString());
                    dimParamInfo.setShowCapacityDimName(showDimNameSb.toString());
                    dimParamInfo.setFirstLevelDimId(Long.parseLong(firstLevelNode.getId()));
                } else {
                    // 未在维度树中找到一级维度，以当前维度作为一级维度
                    dimParamInfo.setDimPath("" + dimId);
                    // Fallback: the dim counts as its own first-level dim, with a one-element path
                    // and its own name.
                    dimParamInfo.setFirstLevelDimId(dimId);
                    dimParamInfo.setShowCapacityDimName(dimName);
                }
                itemRefParamInfo.setDimParamInfo(dimParamInfo);
            }
            // An item without a group still gets an entry, but with no DimParamInfo, and
            // getAllFirstDimIdsByItemIds skips such entries.
            dimInfoByItemId.put(itemId, itemRefParamInfo);
        }

        return dimInfoByItemId;
    }

    /**
     * 生成根节点
     *
     * @param isIncludeSaveAndSubmitDim 是否包含暂存和已提交的维度
     * @param isIncludeDisableDim       是否包含禁用的维度
     * @return 根节点
     */
    public static TreeNode buildAllDimTreeRoot(boolean isIncludeSaveAndSubmitDim, boolean isIncludeDisableDim) {
        TreeNode root = new TreeNode();
        // The root has the localized text for all, the id TREE_ROOT and an empty parent id.
        root.setText(ResManager.loadKDString("全部", "CapacityService_0", "tdc-tjga-business", new Object[] {}));
        root.setParentid("");
        root.setId(TREE_ROOT);
        root.setIsOpened(true);

        // 胜任力维度树节点
        List<TreeNode> dimNodes = buildTreeRoot(isIncludeSaveAndSubmitDim, isIncludeDisableDim);
        // Only top-level dims are added directly; deeper dims are reached through their parents'
        // children lists.
        root.addChildren(dimNodes);

        return root;
    }

    private static TreeNode getFirstLevelNode(TreeNode rootNode, TreeNode currDimNode) {
        if(null == currDimNode){
            return null;
        }

        String parentId = currDimNode.getParentid();
        if(TREE_ROOT.equals(parentId)){
            return currDimNode;
        }else{
            return getFirstLevelNode(rootNode, rootNode.getTreeNode(parentId));
        }
    }

    /**
     * Loads the dims that pass the optional filters and returns only the top-level nodes, each
     * carrying its linked descendants.
     */
    public static List<TreeNode> buildTreeRoot(boolean isIncludeSaveAndSubmitDim, boolean isIncludeDisableDim) {
        List<TreeNode> dimNodeList = new ArrayList<>(16);
        List<TreeNode> allDimNodeList = new ArrayList<>(16);
        Map<String, TreeNode> treeMap = new HashMap<>(16);

        HRBaseServiceHelper capDimHelper = new HRBaseServiceHelper(HBSS_CAPACITYGROUP);

        QFilter qFilter = null;

        // With both flags false, enable = 1 and status = C must both hold; with both flags true no
        // filter is applied and every dim is loaded.
        if (!isIncludeDisableDim) {
            qFilter = new QFilter("enable", "=", "1");
        }

        if (!isIncludeSaveAndSubmitDim) {
            QFilter statusFilter = new QFilter("status", "=", "C");
            if (null != qFilter) {
                qFilter.and(statusFilter);
            } else {
                qFilter = statusFilter;
            }
        }

        QFilter[] qFilters = null == qFilter ? new QFilter[] {} : new QFilter[] {qFilter};
        // Sorted by number, so siblings keep number order in the children lists built below.
        DynamicObject[] dims = capDimHelper.query("id,number,name,parentdim,type,description,index",
                    qFilters, "number asc");

        for (DynamicObject dim : dims) {
            String dimId = dim.getString("id");
            TreeNode node = new TreeNode();
            node.setId(dimId);
            node.setText(dim.getString("name"));
            DynamicObject parentDim = dim.getDynamicObject(PARENT_DIM);
            // Whether a node is a leaf depends only on whether it has a non-zero parent id: such
            // dims are marked leaf and linked later, and the rest are top-level, non-leaf and
            // returned.
            if (null != parentDim && parentDim.getLong("id") != 0) {
                String parentDimId = parentDim.getString("id");
                node.setLeaf(true);
                node.setParentid(parentDimId);
            } else {
                node.setParentid(TREE_ROOT);
                node.setLeaf(false);
                dimNodeList.add(node);
            }
            treeMap.put(dimId, node);
            allDimNodeList.add(node);
        }

        // Linking is done in a second pass because a child may sort before its parent; by then
        // every loaded node is in treeMap.
        for (TreeNode currTreeNode : allDimNodeList){
            String currParentId = currTreeNode.getParentid();
            if(TREE_ROOT.equals(currParentId)){
                continue;
            }else {
                TreeNode parentNode = treeMap.get(currParentId);
                // A parent that the filters excluded is not in treeMap, so the child, and
                // everything under it, is left out of the returned tree.
                if(null == parentNode){
                    continue;
                }
                List<TreeNode> children = parentNode.getChildren();
                if(null == children){
                    children = new ArrayList<>();
                }
                children.add(currTreeNode);
                parentNode.setChildren(children);
            }
        }
        return dimNodeList;
    }
}
