package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class SocketMachineInfo implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	public String macid; //机器ID	
	public String type; //机器型号
	public String version; //软件版本
	public int update; //硬件近期是否需要升级，0：不需要 1：需要
	public int charge; //充电状态 0：未充电；1：充电中
	public long discsize; //剩余硬盘空间，单位M
	public long usesize; //硬盘使用空间，单位M，该可使用空间是指应用的数据文件存储所使用的空间，应用安装和缓存所使用的空间不计入该数值中
	/**
	 * The optional fields here are ints, so an absent value and 0 look alike; power 0 means off.
	 */
	public int volume;//可选 音量（设备的媒体音量大小系统），带上该属性则表明是要设置设备的媒体音量大小，怎么控制大小呢？从0到100，0是最小，音量最小设置值为0，100是最大，音量最大设置值为100
	/**
	 * No code here clamps volume or brightness to their stated ranges.
	 */
	public int brightness;//可选 亮度，带上该属性则表明是要设置设备的媒体音量大小，怎么控制大小呢？从1到100，0是最小，音量最小设置值为1，100是最大，音量最大设置值为100
	public int power;//可选 修改设备电源全局设置状态，也就是设备电源状态，带该字段则表明要修改设备电源全局状态，0是关电，1是开电
	public int lightopen;//可选 是否灯光全局控制开关，0关1开，带上该属性表示开启或者者关闭设备灯光全局控制，但值修改该值，单个LED灯的控制开关不进行修改。

}
