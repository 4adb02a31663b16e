package com.letv.yiboxuetang.model;

import java.io.Serializable;

/**
 * 爱情故事游戏分类信息集合
 */
public class LoveGameListInfo implements Serializable{

}
