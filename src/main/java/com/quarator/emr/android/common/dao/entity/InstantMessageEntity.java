/*
 * Wraps an InstantMessage with a server id, a create time, a target id and two file paths. It also
 * holds a display flag that says whether to show the time.
 */
package com.quarator.emr.android.common.dao.entity;

import com.quarator.emr.android.common.entity.InstantMessage;

public class InstantMessageEntity extends  BaseDataEntity{

	/**
	 * Defaults to true and no constructor changes it. Because it is a Boolean, setIsShowTime(null)
	 * would make the getter return null.
	 */
	private Boolean isShowTime = true;
	
	public Boolean getIsShowTime() {
		return isShowTime;
	}

	public void setIsShowTime(Boolean isShowTime) {
		this.isShowTime = isShowTime;
	}

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public InstantMessage getInstantMessage() {
		return messageData;
	}

	public void setInstantMessage(InstantMessage data) {
		this.messageData = data;
	}

	/**
	 * id and state go to the base constructor. The server id, create time, both paths and the
	 * target are kept as fields of this class, next to the message.
	 */
	public InstantMessageEntity(  int id,
							int state,
							long serverId,
							long createTime,
							String filePath,
							String thumFilePath,
							long to,
                            InstantMessage data
	) {
        super(id, state);
        this.messageData = data;
        this.createTime = createTime;
		this.filePath = filePath;
		this.serverId = serverId;
		this.to = to;
        this.thumFilePath = thumFilePath;
	}

	/**
	 * The long fields stay 0 and the paths and message stay null. isShowTime keeps its default of
	 * true.
	 */
	public InstantMessageEntity()
	{
	}

	private long serverId;
	private InstantMessage messageData;
	private long createTime;
	private String thumFilePath;
	private String filePath;

	public String getThumFilePath() {
		return thumFilePath;
	}

	public void setThumFilePath(String thumFilePath) {
		this.thumFilePath = thumFilePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getTo() {
		return to;
	}

	public void setTo(long to) {
		this.to = to;
	}

	private long to;
}
