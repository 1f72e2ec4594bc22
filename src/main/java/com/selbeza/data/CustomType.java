/*
 * Describes one joke item as persisted by ORMLite and passed around as a Serializable: server
 * fields such as id, author, content, image and the vote and comment strings, plus local fields
 * for its list kind, page, image height and the collectTime, dingTime and caiTime stamps. Two
 * setters keep a numeric copy in step with a string field, so id and datetime also exist as longs.
 * DatabaseProvider finds rows by id and by kind, and treats a nonzero collectTime as collected.
 */
package com.selbeza.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selbeza.util.TimeUtil;

import java.io.Serializable;

@DatabaseTable
public class CustomType extends Type implements Serializable{
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 6183094381798266104L;
	
	/**
	 * findCustomByKind and cleanCustomByKind filter on this column, and collectImage pairs it with
	 * image to find the matching image row.
	 */
	@DatabaseField
	private String kind;		//fragment的种类
	@DatabaseField
	private long timestamp;		//本地时间戳
	@DatabaseField
	private String label;		//段子的种类
	
	/**
	 * DatabaseProvider matches rows on this text column, and setId also fills longid from it.
	 */
	@DatabaseField
	private String id;			//服务器ID
	@DatabaseField
	private long longid;		//id的数值形式
	@DatabaseField
	private String author;		//作者
	@DatabaseField
	private String icon;		//作者头像
	@DatabaseField
	private String comment_uri;	//获取评论的URI
	@DatabaseField
	private String datetime;	//时间
	@DatabaseField
	private long longdatetime;	//时间的数值形式
	@DatabaseField
	private String content;		//内容
	@DatabaseField
	private String image;		//图片
	@DatabaseField
	private int imageHeight;	//图片高度
	@DatabaseField
	private String approve;		//顶
	@DatabaseField
	private String disapprove;	//踩
	@DatabaseField
	private String comment;		//评论

	/**
	 * Zero means not collected: notCollectCustom resets it to 0, and the collection query selects
	 * rows where it is nonzero.
	 */
	@DatabaseField
	private long collectTime;	//收藏的时间
	@DatabaseField
	private long dingTime;		//顶的时间
	@DatabaseField
	private long caiTime;		//踩的时间
	@DatabaseField
	private int page;			//页数
	
	/**
	 * Starts with the inherited localId entry; collectTime, dingTime and caiTime are not listed.
	 */
	@Override
	public String toString() {
		return super.toString()+
				",[id:"+id+"]"+
				",[longid"+longid+"]"+
				",[icon:"+icon+"]"+
				",[author:"+author+"]"+
				",[comment_uri:"+comment_uri+"]"+
				",[datetime:"+datetime+"]"+
				",[longdatetime:"+longdatetime+"]"+
				",[content:"+content+"]"+
				",[image:"+image+"]"+
				",[approve:"+approve+"]"+
				",[disapprove:"+disapprove+"]"+
				",[comment:"+comment+"]"+
				",[label:"+label+"]"+
				",[timestamp:"+timestamp+"]"+
				",[kind:"+kind+"]"+
				",[imageHeight:"+imageHeight+"]"+
				",[page:"+page+"]";
	}
	

	public void setCaiTime(long caiTime) {
		this.caiTime = caiTime;
	}

	public long getCaiTime() {
		return caiTime;
	}

	public void setDingTime(long dingTime) {
		this.dingTime = dingTime;
	}

	public long getDingTime() {
		return dingTime;
	}

	public void setCollectTime(long collectTime) {
		this.collectTime = collectTime;
	}

	public long getCollectTime() {
		return collectTime;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getImageHeight() {
		return imageHeight;
	}


	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getKind() {
		return kind;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setId(String id) {
		this.id = id;
		// Long.valueOf parses the text, so an id of "42" gives longid 42, while a null or
		// non-numeric id throws NumberFormatException after id has already been assigned.
		setLongId(Long.valueOf(id));
	}

	public String getId() {
		return id;
	}
	
	public void setLongId(long longid) {
		this.longid = longid;
	}

	public long getLongId() {
		return longid;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}
	public void setComment_uri(String comment_uri) {
		this.comment_uri = comment_uri;
	}

	public String getComment_uri() {
		return comment_uri;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
		// The numeric form comes from TimeUtil.getLongTime on every assignment, so the two fields
		// change together.
		setLongDatetime(TimeUtil.getLongTime(datetime));
	}

	public String getDatetime() {
		return datetime;
	}

	public void setLongDatetime(long longdatetime) {
		this.longdatetime = longdatetime;
	}

	public long getLongDatetime() {
		return longdatetime;
	}
	
	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setApprove(String approve) {
		this.approve = approve;
	}

	public String getApprove() {
		return approve;
	}

	public void setDisapprove(String disapprove) {
		this.disapprove = disapprove;
	}

	public String getDisapprove() {
		return disapprove;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}
	
	
}
