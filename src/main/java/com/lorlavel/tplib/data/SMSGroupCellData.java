/*
 * Holds the data for one selectable SMS group cell: its gid, name, member count and checked flag.
 * Instances come only from the static factory, since the constructor is private; name and checked
 * can be changed afterwards, while gid and member count stay fixed.
 */
package com.lorlavel.tplib.data;

public class SMSGroupCellData {
    private String gid;
    private String name;
    private long memberCount;
    private boolean checked;
    
    private SMSGroupCellData() {

    }

    /**
     * Stores every argument as given, with no null or range checks, so a null name or a negative
     * memberCount is kept unchanged.
     */
    public static SMSGroupCellData groupCell(String gid, String name, long memberCount, boolean checked) {
        SMSGroupCellData groupCell = new SMSGroupCellData();

        groupCell.gid = gid;
        groupCell.name = name;
        groupCell.memberCount = memberCount;
        groupCell.checked = checked;

        return groupCell;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }
    
    public long getMemberCount() {
    	return memberCount;
    }

    public boolean getChecked() {
        return checked;
    }
}
