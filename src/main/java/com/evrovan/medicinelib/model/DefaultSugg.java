/*
 * Plain value holder for one suggestion row: the shown text, an optional type and an id, all set
 * once by the constructor and only read afterwards.
 */
package com.evrovan.medicinelib.model;

/**
 * 建议词条目：显示的内容、类型（可为空）以及对应的id
 */
public class DefaultSugg {
    private String content;
    private String type;
    private String id;

    public DefaultSugg(String content, String type, String id) {
        this.content = content;
        this.type = type;
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
