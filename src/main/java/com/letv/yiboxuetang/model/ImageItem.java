/*
 * Serializable image record holding local thumbnail and source paths plus remote id, url and photo
 * cloud id, with two separate selection flags.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class ImageItem implements Serializable{

    private static final long serialVersionUID = -7188270558443739436L;

    public String    imageId;
    public String    thumbnailPath;
    public String    sourcePath;
    public boolean   isSelected     = false;
    public int       id;
    public String    url;
    public boolean   select;
    public int       photo_cloud_id;
}
