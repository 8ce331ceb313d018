/*
 * One module entry with its key, URL, parent and required attributes, plus a filter flag.
 * getExactNeed derives a single attribute from need.
 */
package com.zaldetor.core.common.security;

/**
 * SecurityRight.xml 中定义的一个安全模块.
 */
public class SecurityModule {

    /**
     * Caption, level and parentId have setters only, so this class stores them but does not expose
     * them.
     */
    private String key;
    private String caption;
    private String level;
    /** 访问 url 所需的权限 (ConfigAttribute 文本, 可有多个, 以逗号分隔) */
    private String need;
    private String url;
    private String parentId;
    /**
     * Modules are filtered unless setFilter(false) is called.
     */
    private boolean filter = true;

    /**
     * 拥有本模块权限的用户所得到的那一个权限: need 中的第一个.
     */
    public String getExactNeed() {
        // A module with no need yields null.
        if (need == null) {
            return null;
        }
        // " ROLE_A , ROLE_B" gives "ROLE_A". An empty need gives "" because splitting "" yields
        // one empty element.
        return need.split(",")[0].trim();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getNeed() {
        return need;
    }

    public void setNeed(String need) {
        this.need = need;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }
}
