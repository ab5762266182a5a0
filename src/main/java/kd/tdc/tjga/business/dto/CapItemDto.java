/*
 * Holds an item id and its root group id, plus the ids of the previous and next item with their
 * root groups; those four stay null until setPrev or setNext fills them in.
 */
package kd.tdc.tjga.business.dto;

public class CapItemDto {

    public String itemId;

    public String rootGroupId;

    public String prevItemId;

    public String prevRootGroupId;

    public String nextItemId;

    public String nextRootGroupId;

    public CapItemDto(String itemId, String rootGroupId) {
        this.itemId = itemId;
        this.rootGroupId = rootGroupId;
    }

    public void setPrev(String prevItemId, String prevRootGroupId){
        this.prevItemId = prevItemId;
        this.prevRootGroupId = prevRootGroupId;
    }

    public void setNext(String nextItemId, String nextRootGroupId){
        this.nextItemId = nextItemId;
        this.nextRootGroupId = nextRootGroupId;
    }

}
