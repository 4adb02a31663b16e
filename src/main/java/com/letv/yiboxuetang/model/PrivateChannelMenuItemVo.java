/*
 * Groups LePrivateChannelItem entries under one menu group with a string id, name and imgurl.
 */
package com.letv.yiboxuetang.model;

import java.util.ArrayList;

public class PrivateChannelMenuItemVo
{
	/**
	 * 分组的ID
	 */
    public String id;
    
    /**
     * 对应的图标名称
     */
    public String imgurl;
    
    /**
     * 分组的命名
     */
    public String name;
    
    /**
     * 频道列表
     */
    public ArrayList<LePrivateChannelItem> list;
}
