/*
 * One on-demand category, with id, name and summary, filled by OnDemandCategoryList.parse; a field
 * stays null when its row lacks the key or holds JSON null.
 */
package com.sydavex.bean;

public class OnDemandCategory extends Base {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String summary;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
