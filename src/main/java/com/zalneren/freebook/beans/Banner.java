/*
 * Holds one banner entry: id, title, description, a download flag, a link and an icon, with string
 * constants named after these fields. The link and icon are stored already rewritten. The
 * constructor and both setters pass them through converturl, so every entry point keeps the same
 * form. converturl uses getname to pick a folder from the file suffix, and builds the address from
 * a fixed server prefix, the separator and that folder plus the file's name.
 */
package com.zalneren.freebook.beans;

import java.io.File;

public class Banner {
    public static final String ICON = "icon";
    public static final String LINK = "link";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String DOWNLOAD = "download";
    public static final String BANNER = "banners";
    public static final String ID = "id";
    private static final String TAG = Banner.class.getSimpleName();
    private int id;
    private String title;
    private String desc;
    /**
     * Read through isdownload() and set through setIsdownload, unlike the get/set pairs of the
     * other fields.
     */
    private boolean isdownload;
    private String link;
    private String icon;

    /**
     * Link and icon are rewritten through converturl on construction, so getters return the
     * banner server's address of an apk or image file rather than the value passed in.
     */
    public Banner(int id,String title, String desc, boolean isdownload, String link, String icon) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.isdownload = isdownload;
        this.link = converturl(link);
        this.icon = converturl(icon);
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isdownload() {
        return isdownload;
    }

    public void setIsdownload(boolean isdownload) {
        this.isdownload = isdownload;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        // Rewritten like in the constructor, so a link set later has the same form as one passed
        // at construction.
        this.link = converturl(link);
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        // Rewritten for the same reason as the link.
        this.icon = converturl(icon);
    }

    @Override
    public String toString() {
        // Shows the stored link and icon, so the printed values are the rewritten addresses, not
        // the raw input.
        return "Banner{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", isdownload=" + isdownload +
                ", link='" + link + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }

    /**
     * Returns null for null input, the input unchanged when getname finds no known file type, and
     * otherwise the server prefix, a separator and the folder path. Example: ".../files/a.apk"
     * becomes the prefix followed by "/apks/a.apk".
     */
    private String converturl(String url){
        String new_url=null;
        if(url!=null){
            // A link that is no apk or image file, such as a web page, stays as it is.
            String name=getname(url);
            new_url=name==null?url:"http://pm.books.example:8092"+ File.separator+name;
        }
        return new_url;
    }

    /**
     * Returns the folder and file name for an apk, png or jpg url, or null for anything else.
     * Example: ".../covers/b.jpg" gives "image/b.jpg". When the url has no separator, lastIndexOf
     * gives -1 and substring(0) keeps the whole url.
     */
    private String getname(String url){
        String name=null;
        if(url!=null){
            // The suffix is matched as written, without a dot and case-sensitive. "x.PNG" and
            // "x.jpeg" therefore give null, while any url ending in "apk" counts.
            if(url.endsWith("apk")){
                name="apks"+File.separator+url.substring(url.lastIndexOf(File.separator)+1);
            }else if(url.endsWith("png")||url.endsWith("jpg")){
                name="image"+File.separator+url.substring(url.lastIndexOf(File.separator)+1);
            }
        }
        return name;
    }
}
