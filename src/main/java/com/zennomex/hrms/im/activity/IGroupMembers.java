/*
 * Callback that receives a loaded or filtered member list.
 */
package com.zennomex.hrms.im.activity;

import com.zennomex.hrms.im.model.StaffInfo;

import java.util.ArrayList;

public interface IGroupMembers {

  void onGroupMembers(ArrayList<StaffInfo> staffInfos, String search);
}
