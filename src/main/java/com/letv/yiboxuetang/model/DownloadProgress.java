/*
 * Serializable progress report carrying a type, resource id, progress, two status fields and a
 * machine id.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class DownloadProgress implements Serializable{

    private static final long serialVersionUID = 1L;

    public String type;
    public int rsid;
    public int progress;
    public int status;
    public int state;
    public String macid;
}
