/*
 * Stand-in for the host platform's tree node: an id, a text, a parent id and child nodes.
 */
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TreeNode {
    private String id;
    private String text;
    private String parentid;
    private boolean leaf;
    private boolean isOpened;
    private List<TreeNode> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    /** null when the node has no children. */
    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChildren(List<TreeNode> nodes) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.addAll(nodes);
    }

    /** The node with the id in this node's subtree (this node included), or null. */
    public TreeNode getTreeNode(String nodeId) {
        if (id != null && id.equals(nodeId)) {
            return this;
        }
        for (TreeNode child : children == null ? new ArrayList<TreeNode>() : children) {
            TreeNode found = child.getTreeNode(nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The ids from this node down to the node with the id, this node's first; empty when not found. */
    public List<String> getChildPath(String nodeId) {
        LinkedList<String> path = new LinkedList<>();
        if (id != null && id.equals(nodeId)) {
            path.add(id);
            return path;
        }
        if (children != null) {
            for (TreeNode child : children) {
                List<String> below = child.getChildPath(nodeId);
                if (!below.isEmpty()) {
                    path.addAll(below);
                    path.addFirst(id);
                    return path;
                }
            }
        }
        return path;
    }
}
