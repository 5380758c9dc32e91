/*
 * Holds one news article for NewsAdapter: id, image address, title and read count.
 */
package com.zenmerex.data;

/**
 * 资讯（文章）
 */
public class News {
	private int id;
	private String img; // 图片地址
	private String title;
	/**
	 * Shown as text in the list by NewsAdapter.
	 */
	private int viewNum; // 阅读数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getViewNum() {
		return viewNum;
	}

	public void setViewNum(int viewNum) {
		this.viewNum = viewNum;
	}
}
