package com.zennomex.hrms.im.model;

/**
 * What the app knows locally about a conversation partner or group: its name and portrait, and
 * for a group whether it is a secret home and whether it is an inside (company) group ("Y"/"N").
 */
public class ConversationInfo {
    private String targetName;
    private String targetUrl;
    private String isSecretGroup;
    private String isInsideGroup;

    public ConversationInfo(String targetName, String targetUrl, String isSecretGroup, String isInsideGroup) {
        this.targetName = targetName;
        this.targetUrl = targetUrl;
        this.isSecretGroup = isSecretGroup;
        this.isInsideGroup = isInsideGroup;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getIsSecretGroup() {
        return isSecretGroup;
    }

    public String getIsInsideGroup() {
        return isInsideGroup;
    }
}
