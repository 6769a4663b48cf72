/*
 * Holds two parallel groups of string fields, one prefixed mc and one prefixed mr, plus name, with
 * plain getters and setters. strForBundle joins ten of these fields into one comma-separated
 * string through setForBundle. getForBundle splits such a string back into a new Model by
 * position, so the two methods must keep the same field order.
 */
package com.talvovia.ftx;

public class Model {
/**
 * name and the two pos fields are not part of the bundle string and stay null in a Model built by
 * getForBundle.
 */
private String name;
private String tv_mrpos;//职务
private String tv_mrname;//人员
private String tv_mrclubname;//俱乐部名称
private String tv_mrval;//余额 
private String tv_mrpoint;//点数
private String iv_mrstatus;//状态
private String tv_mcpos;//职务
private String tv_mcname;//人员
private String tv_mcclubname;//俱乐部名称
private String tv_mcval;//余额 
private String tv_mcpoint;//点数
private String iv_mcstatus;//状态

public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public String getTv_mrpos() {
	return tv_mrpos;
}
public void setTv_mrpos(String tv_mrpos) {
	this.tv_mrpos = tv_mrpos;
}
public String getTv_mrname() {
	return tv_mrname;
}
public void setTv_mrname(String tv_mrname) {
	this.tv_mrname = tv_mrname;
}
public String getTv_mrclubname() {
	return tv_mrclubname;
}
public void setTv_mrclubname(String tv_mrclubname) {
	this.tv_mrclubname = tv_mrclubname;
}
public String getTv_mrval() {
	return tv_mrval;
}
public void setTv_mrval(String tv_mrval) {
	this.tv_mrval = tv_mrval;
}
public String getTv_mrpoint() {
	return tv_mrpoint;
}
public void setTv_mrpoint(String tv_mrpoint) {
	this.tv_mrpoint = tv_mrpoint;
}
public String getIv_mrstatus() {
	return iv_mrstatus;
}
public void setIv_mrstatus(String iv_mrstatus) {
	this.iv_mrstatus = iv_mrstatus;
}
public String getTv_mcpos() {
	return tv_mcpos;
}
public void setTv_mcpos(String tv_mcpos) {
	this.tv_mcpos = tv_mcpos;
}
public String getTv_mcname() {
	return tv_mcname;
}
public void setTv_mcname(String tv_mcname) {
	this.tv_mcname = tv_mcname;
}
public String getTv_mcclubname() {
	return tv_mcclubname;
}
public void setTv_mcclubname(String tv_mcclubname) {
	this.tv_mcclubname = tv_mcclubname;
}
public String getTv_mcval() {
	return tv_mcval;
}
public void setTv_mcval(String tv_mcval) {
	this.tv_mcval = tv_mcval;
}
public String getTv_mcpoint() {
	return tv_mcpoint;
}
public void setTv_mcpoint(String tv_mcpoint) {
	this.tv_mcpoint = tv_mcpoint;
}
public String getIv_mcstatus() {
	return iv_mcstatus;
}
public void setIv_mcstatus(String iv_mcstatus) {
	this.iv_mcstatus = iv_mcstatus;
}
public String strForBundle(){
	return setForBundle(tv_mcname,tv_mcval,tv_mcpoint,tv_mcclubname,iv_mcstatus,tv_mrname,tv_mrval,tv_mrpoint,tv_mrclubname,iv_mrstatus);

}
/**
 * The order is mc name, val, point, clubname and status, then the same five for mr; a null
 * argument becomes the text null and comes back as the string "null".
 */
public  static String setForBundle(String mcName,String mcVal,String mcPoint,String mcClubname,String mcStatus,String mrName,String mrVal,String mrPoint,String mrClubname,String mrStatus){
	return mcName+","+mcVal+","+mcPoint+","+mcClubname+","+mcStatus+","+mrName+","+mrVal+","+mrPoint+","+mrClubname+","+mrStatus;
			
}
public static Model getForBundle(String strForBundle){
	// Values are positional: the string from
	// setForBundle("A","10","3","C","1","B","5","2","D","0") puts "1" at strs[4] as mc status and
	// "0" at strs[9] as mr status. A comma inside any value shifts every later field. Because
	// split drops trailing empty strings, empty last fields leave fewer than ten entries and the
	// indexing throws.
	String strs[]=strForBundle.split(",");
	Model m=new Model();
	m.setTv_mcname(strs[0]);
	m.setTv_mcval(strs[1]);
	m.setTv_mcpoint(strs[2]);
	m.setTv_mcclubname(strs[3]);
	m.setIv_mcstatus(strs[4]);
	m.setTv_mrname(strs[5]);
	m.setTv_mrval(strs[6]);
	m.setTv_mrpoint(strs[7]);
	m.setTv_mrclubname(strs[8]);
	m.setIv_mrstatus(strs[9]);
	return m;
}

}
