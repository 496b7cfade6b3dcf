/*
 * Orders staff entries by their index letter. Entries whose letter is "@" come first, then entries
 * whose letter consists only of ASCII letters, ordered by String.compareTo, then all others, which
 * compare as equal among themselves. For example "@" < "A" < "b" < "#", and "B" sorts before "a"
 * because the comparison is case-sensitive. getLetter must be non-null for both arguments, or a
 * NullPointerException is thrown.
 */
package com.zennomex.hrms.utils;

import com.zennomex.hrms.im.model.StaffInfo;

import java.util.Comparator;

public class CompareSortStaffInfo implements Comparator<StaffInfo> {
    @Override
    public int compare(StaffInfo staffInfo, StaffInfo staffInfo2) {
        int flag;
        // The "@" check runs first. If only the second is "@" the result is 1, so the second goes
        // first; if both are "@" it is 0; if only the first is "@" it is -1.
        if (staffInfo.getLetter().equals("@") || staffInfo2.getLetter().equals("@")) {
            if(!staffInfo.getLetter().equals("@")) {
                flag = 1;
            }else{
                flag = staffInfo2.getLetter().equals("@") ? 0 : -1;
            }
        } else {
            //字母开头的排在前面并按字母排序，其余排在后面
            boolean isStartWith = staffInfo.getLetter().matches("[A-Za-z]+");
            // matches requires the whole string to be letters, so a letter such as "A1" is grouped
            // with the non-letter entries.
            if (!isStartWith){
                flag = staffInfo2.getLetter().matches("[A-Za-z]+") ? 1 : 0;
            }else if(!staffInfo2.getLetter().matches("[A-Za-z]+")){
                flag = -1;
            }else {
                flag =  staffInfo.getLetter().compareTo(staffInfo2.getLetter());
            }
        }
        return flag;
    }
}
