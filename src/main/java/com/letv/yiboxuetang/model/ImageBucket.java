/*
 * Groups ImageItem entries under a bucket name, with a separate count field and a selection flag.
 */
package com.letv.yiboxuetang.model;

import java.util.List;

public class ImageBucket {

    public int                count          = 0;
    public String             bucketName;
    public List<ImageItem>    imageList;
    public boolean            selected       = false;
}
