/*
 * Plain holder that Gson fills by field name; the getters only read.
 */
package com.zalneren.phone.params.persists;

/**
 * One entry of the ad service's INSERTSCREEN answer (JSON, read with Gson).
 */
public class InsertScreen {
    /**
     * Gson matches JSON keys to field names, so this field is filled from the key aggreGate with
     * that casing, even though its getter is getAggregate.
     */
    private Id aggreGate;
    private int count;
    private String imgUrl;
    private String title;
    private String link;
    /**
     * Missing keys leave objects null and count 0, so callers must check aggreGate and linkType
     * before calling getId.
     */
    private Id linkType;

    public Id getAggregate() {
        return aggreGate;
    }

    public int getCount() {
        return count;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public Id getLinkType() {
        return linkType;
    }

    /**
     * Nested object with only an id, used for both aggreGate and linkType.
     */
    public static class Id {
        private int id;

        public int getId() {
            return id;
        }
    }
}
