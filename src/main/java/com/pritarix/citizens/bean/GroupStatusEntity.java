/*
 * One step in the case-flow list drawn by StatusExpandAdapter: a name for the group row and the
 * child entries under it, where a null child list is treated as empty.
 */
package com.pritarix.citizens.bean;

import java.util.List;

public class GroupStatusEntity {

    private String groupName;
    private List<ChildStatusEntity> childList;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<ChildStatusEntity> getChildList() {
        return childList;
    }

    public void setChildList(List<ChildStatusEntity> childList) {
        this.childList = childList;
    }
}
