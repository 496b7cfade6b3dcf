package com.zennomex.hrms.bean;

/**
 * A row under an organisation on the contact home list: a department (type 5) or the
 * organisation chart entry ("组织架构").
 */
public class AdDeptInfoBean {
    public static final int TYPE_DEPT = 5;

    private int type;
    private int id;
    private String jointName;

    public AdDeptInfoBean(int type, int id, String jointName) {
        this.type = type;
        this.id = id;
        this.jointName = jointName;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getJointName() {
        return jointName;
    }
}
