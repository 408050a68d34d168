/*
 * Simple XML model of the library list: a theme root with inline group elements, each holding
 * inline subcat entries with five string attributes. Screens reach the subcats through the static
 * getSubcats, which turns every missing level into an empty list.
 */
package com.zalneren.phone.params.persists;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * librarylist.action: &lt;theme&gt; with groups of &lt;subcat/&gt;
 */
@Root(name = "theme", strict = false)
public class Theme {
    /**
     * Null when the answer has no group element.
     */
    @ElementList(inline = true, entry = "group", required = false)
    private List<Group> groups;

    /**
     * The subcats of group index, or an empty list when there is no such group.
     */
    public static List<Subcat> getSubcats(Theme theme, int index) {
        // The tests run left to right, so each null check guards the next access. For example,
        // with two groups an index of 2 fails the size test and yields an empty list. index must
        // be zero or more; a negative one passes these tests and get throws.
        if (theme == null || theme.groups == null || index >= theme.groups.size()
                || theme.groups.get(index).subcats == null) {
            // A new empty list each time, so adding to it changes nothing in the theme.
            return new ArrayList<Subcat>();
        }
        // Returns the parsed list itself, so changes to it show in the theme.
        return theme.groups.get(index).subcats;
    }

    @Root(name = "group", strict = false)
    public static class Group {
        /**
         * Null when a group has no subcat, a case getSubcats handles.
         */
        @ElementList(inline = true, entry = "subcat", required = false)
        private List<Subcat> subcats;
    }

    @Root(name = "subcat", strict = false)
    public static class Subcat {
        @Attribute(required = false)
        private String id;
        @Attribute(required = false)
        private String name;
        @Attribute(required = false)
        private String coverid;
        @Attribute(required = false)
        private String topspot;
        @Attribute(required = false)
        private String focuson_num;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCoverid() {
            return coverid;
        }

        public String getTopspot() {
            return topspot;
        }

        public String getFocuson_num() {
            return focuson_num;
        }
    }
}
