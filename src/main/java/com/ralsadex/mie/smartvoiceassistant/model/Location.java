/*
 * Plain holder for one place's display and contact details and its map coordinates. Each setter
 * stores its argument as given and each getter returns it, with no checks or conversion.
 */
package com.ralsadex.mie.smartvoiceassistant.model;

import com.baidu.mapapi.model.LatLng;

/**
 * @ClassName: Location.java 
 * @Description: 数据模式
 */
public class Location {
    private String mName;// 地点名字
    private String mImagePath;// 图片路径
    private int mStars;// 星级
    private double mPrice;// 价格
    private String mStreet;// 街道
    /**
     * Distance is kept as text, so any unit or formatting is whatever the caller put in.
     */
    private String mDistance;// 距离
    private String mPhoneNum;// 手机号
    /**
     * Coordinates use the map SDK's LatLng type, held by reference.
     */
    private LatLng mLatLng;// 经纬度
    private String mAddress;//详细地址
    
    /**
     * Fields start as null or zero until set; nothing here fills defaults.
     */
    public Location() {
    }
    
    public void setName(String name) {
		this.mName = name;
	}

	public String getName() {
    	return mName;
    }
    
    public void setImagePath(String path) {
		this.mImagePath = path;
	}
    
    public String getImagePath() {
    	return mImagePath;
    }
    
    public void setStars(int stars) {
        this.mStars = stars;
    }
    
    public int getStars() {
    	return mStars;
    }

    public void setPrice(double price) {
        this.mPrice = price;
    }
    
    public double getPrice() {
    	return mPrice;
    }
    
    public void setStreet(String street) {
        this.mStreet = street;
    }
    
    public String getStreet() {
    	return mStreet;
    }
    
    public void setDistance(String distance) {
        this.mDistance = distance;
    }
    
    public String getDistance() {
    	return mDistance;
    }

    public void setPhoneNum(String phoneNum) {
        this.mPhoneNum = phoneNum;
    }
    
    public String getPhoneNum() {
    	return mPhoneNum;
    }

    public void setLatLng(LatLng latLng) {
        this.mLatLng = latLng;
    }
    
    public LatLng getLatLng() {
    	return mLatLng;
    }

	public void setAddress(String address) {
		this.mAddress = address;
	}
	
	public String getAddress() {
		return mAddress;
	}	
}
