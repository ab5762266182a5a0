/*
 * Checks how CapacityService maps items to competency dimensions: distinct first-level ids, the
 * dimension tree, and each item's path, display name and first level. All calls are static and
 * read data reloaded from baseconfig.json before each test.
 */
package kd.tdc.tjga.business.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.tdc.tjga.business.TestData;
import kd.tdc.tjga.common.entity.DimParamInfo;
import kd.tdc.tjga.common.entity.ItemRefParamInfo;
import standin.Store;

/** Competency dimensions of items (groups A > B > C; D's parent is missing; E is not status C). */
class CapacityServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("baseconfig.json");
    }

    @Test
    void firstLevelDimsKeepFirstAppearanceWithoutRepeats() {
        // Items in the order 93, 91, 94, 92 give 84 from 93 and then 81 from 91. Item 94 adds
        // nothing, and 92's first level 81 is already present, so first appearance order is kept.
        assertEquals(Arrays.asList(84L, 81L), CapacityService.getAllFirstDimIdsByItemIds(Arrays.asList(93L, 91L, 94L, 92L)));
    }

    @Test
    void treeLinksChildrenSortedBeforeTheirParents() {
        // The tree has root id "-1". Its children are E and A, and getChildPath walks from the
        // root to 83 through 81 and 82.
        TreeNode root = CapacityService.buildAllDimTreeRoot(true, true);
        assertEquals(Arrays.asList("E", "A"), root.getChildren().stream().map(TreeNode::getText).collect(Collectors.toList()));
        assertEquals(Arrays.asList("-1", "81", "82", "83"), root.getChildPath("83"));
        assertNull(root.getTreeNode("84"), "parent not loaded: left out");
        // With both flags false, no dimension qualifies and the list is empty.
        assertEquals(0, CapacityService.buildTreeRoot(false, false).size(), "enable and status C required");
    }

    @Test
    void dimensionPathNameAndFirstLevel() {
        // Item 94 is absent from the map. The item ids are the keys, each holding its dimension
        // info.
        Map<Long, ItemRefParamInfo> infos = CapacityService.getDimInfoByItems(Arrays.asList(91L, 92L, 93L, 94L));
        assertNull(infos.get(94L), "group not status C");
        DimParamInfo deep = infos.get(91L).getDimParamInfo();
        // The path joins ids from the first level down with "-", while the display name skips the
        // first level, so 81-82-83 shows as "B/C".
        assertEquals("81-82-83", deep.getDimPath());
        assertEquals("B/C", deep.getShowCapacityDimName());
        assertEquals(81L, deep.getFirstLevelDimId());
        DimParamInfo first = infos.get(92L).getDimParamInfo();
        assertEquals("81", first.getDimPath());
        // An item placed directly on a first-level dimension shows that dimension's own name.
        assertEquals("A", first.getShowCapacityDimName());
        DimParamInfo outside = infos.get(93L).getDimParamInfo();
        // D's parent is not loaded, so D counts as its own first level, with path "84" and
        // first-level id 84.
        assertEquals("84", outside.getDimPath());
        assertEquals("D", outside.getShowCapacityDimName());
        assertEquals(84L, outside.getFirstLevelDimId());
    }
}
