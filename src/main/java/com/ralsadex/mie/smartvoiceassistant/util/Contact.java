/*
 * Plain holder for a contact's name, pinyin and phone number. The fields start null and are filled
 * only through the setters, which do not check the values.
 */
package com.ralsadex.mie.smartvoiceassistant.util;

public class Contact {
	private String name;
	private String pinyin;
	private String phone;
	
	public Contact(){
		
	}
	
	public void setContactName(String name){
		this.name = name;
	}
	
	public void setPinyin(String pinyin){
		this.pinyin = pinyin;
	}
	
	public void setPhoneNumber(String number){
		this.phone = number;
	}
	
	public String getContactName(){
		return this.name;
	}
	
	public String getPinyin(){
		return this.pinyin;
	}
	
	public String getPhoneNumber(){
		return this.phone;
	}
}
