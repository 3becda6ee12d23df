/*
 * Holds one notice record (its text, counters, recipient lists, approval data and draft metadata)
 * and passes it between Android components through the Parcelable contract. Most members are plain
 * accessors, but a few derive values on demand. Editor data is loaded through the editor
 * controller when only its id is known. The attachment list is parsed from the attachment JSON
 * text. Several string getters re-serialize a list into its companion JSON field on each call.
 * writeToParcel and the Parcel constructor share one fixed field order, so they must be changed
 * together. Equality and hashing look only at the id field.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.bean.ApproveFlow;
import com.elnoren.mobile.notify.bean.ApproveNotice;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.google.gson.JsonSyntaxException;

import app.registry.ServiceRegistry;
import json.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NoticeInfo implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor. The same creator also restores the nested
     * reply list, because replies are themselves NoticeInfo objects.
     */
    public static final Parcelable.Creator<NoticeInfo> CREATOR = new Parcelable.Creator<NoticeInfo>() {
        public NoticeInfo createFromParcel(Parcel in) {
            return new NoticeInfo(in);
        }

        public NoticeInfo[] newArray(int size) {
            return new NoticeInfo[size];
        }
    };
    /**
     * This is the only field that equals and hashCode compare, so two objects with the same id
     * count as one in sets and maps even when their other fields differ.
     */
    public int id;// id
    public String logo;// 公告头像
    public String title;// 公告标题
    public String content;// 公告内容
    public int send_sign;// 是否发送成功
    public int sendTag;// 标记公告的发送状态
    public int createrId;// 公告发布者
    public int createrPuid;// 公告发布者puid
    public int proposer;// 提出人
    public int count_all;// 总发送人
    public int count_read;// 已读人数
    public long insertTime;
    public String createrName;// 发布者名称
    public List<String> toNames;// 可见人名称列表
    public int isread;// 是否已读
    public int readStatus;// 是否已读
    public int isPraise;// 是否已赞
    public int praise_count;// 赞人数
    public int reply_count;// 点评人数
    public List<PraiseUser> praise_users;
    /**
     * Travels through the parcel as one byte: 1 for true and 0 for false.
     */
    public boolean praiseing;// 是否正在请求点赞，true-是，否则为false
    /**
     * Filled lazily by getList_attachment from the attachment JSON text while it is still null. A
     * list set here or read from a parcel stops that parsing.
     */
    public ArrayList<Attachment> list_attachment;// 添加的资料信息
    public String attachment;//添加的资料信息
    public String tag;//自定义TAG
    public int sourceType;//0:粘贴文本 其他：文件类型（查看原文）
    public String shareUrl;//原文分享链接
    public int status;// 是否是草稿
    public int top;// 是否置顶
    public ArrayList<NoticeInfo> reply;// 点评内容
    public ArrayList<NoticePersonnelInfo> receiverArray;//发布对象
    public ArrayList<NoticePersonnelInfo> tocc;//抄送人
    public String toclazzs;// 班级
    public List<ApproveFlow> approveFlow;// 流程节点
    public int approveStatus;// 审批状态
    public ApproveNotice approveNotice;// 审批详情
    public String sourceUrl;
    public int isProcess;
    public int folderId;
    public String issuingDeptId;///发文目录部门id
    public String issuingId;//公文发送编号
    public String course_name;//课程名称
    public String idCode;//当前登陆用户对应的doi码
    /**
     * Each of these JSON string fields pairs with a list field. getPraise_userStr,
     * getReceiverArrayStr, getToccStr and getIssuingArrayStr overwrite theirs from the list
     * whenever the list is non-null. getImgStr, getToNameStr and getReplyStr only return what was
     * stored.
     */
    public String praise_userStr;//赞用户列表的json字符串
    public String imgStr;//图片列表的json字符串
    public String receiverArrayStr;//发布对象列表的json字符串
    public String toccStr;//抄送人列表的json字符串
    public String toNameStr;//可见人列表的json字符串
    public String replyStr;//点评内容列表的json字符串
    public int allowComments;//评论状态 0打开 1禁止
    public int draft_type;//草稿类型 0默认 1调查模板
    public int send_status;//通知发送类型 0截止时间 1立即收回
    public int isNormalSave;//是否是保存草稿
    public String remindInfo;// 公告 提醒对象
    public String editorId;//存储id
    /**
     * Cached result of the editor lookup. getEditorData fills it only when it is null and editorId
     * is non-empty.
     */
    public EditorData editorData;
    public int isRtf;//RTF存储类型 0 默认 1 新版本RTF编辑器
    public String rtf_content;//新版本RTF编辑器存储数据
    public ExtendParam extendParam;
    /**
     * getExtendParamStr serializes extendParam as a fallback only while this stays null, and it
     * does not store that result.
     */
    public String extendParamStr;
    public String type_notice;
    public String letterMode;
    public int personStatus;
    
    public String selPersonInfo;//选中人员
    public String selPersonInfoCs;//抄送人列表
    
    public List<IssuingArray> issuingArray; // 发文目录集合数据
    public String issuingArrayStr; // 发文目录参数 Json字符串
    
    public String uu_id;//公告id

    public int delete;//删除
    public int isSync;// 是否同步 1：是 0：否

    // 草稿相关字段
    public long topTime;// 草稿 置顶时间戳
    public String updateText;// 草稿 修改时间显示的文字
    public long updateTime;// 草稿 修改时间

	/**
	 * Requires exactly the same class, so a subclass instance never equals a NoticeInfo. Beyond
	 * that only id is compared, which matches hashCode.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || NoticeInfo.class != o.getClass())
			return false;
		return id == ((NoticeInfo) o).id;
	}

	public int getAllowComments() {
		return allowComments;
	}
	
	public List<ApproveFlow> getApproveFlow() {
        return approveFlow;
    }

	public ApproveNotice getApproveNotice() {
		return approveNotice;
	}

	public int getApproveStatus() {
		return approveStatus;
	}

	public String getAttachment() {
		return attachment;
	}

	public String getContent() {
		return content;
	}

	public int getCount_all() {
		return count_all;
	}

	public int getCount_read() {
		return count_read;
	}

	public String getCreaterName() {
		return createrName;
	}

	public int getCreaterId() {
		return createrId;
	}
	public int getCreaterPuid() {
		return createrPuid;
	}

	public int getDraft_type() {
		return draft_type;
	}
	
	public EditorData getEditorData() {
	    // Loads at most once per object: after a non-null result is stored, the controller is not
	    // asked again. With a null or empty editorId nothing is loaded and the current value,
	    // possibly null, is returned.
	    if (editorData == null && !TextUtils.isEmpty(editorId)) {
            editorData = ServiceRegistry.getEditorController().loadEditorData(editorId, false);
		}
		return editorData;
	}

	public String getEditorId() {
		return editorId;
	}
	
	public ExtendParam getExtendParam() {
		return extendParam;
	}

	public String getExtendParamStr() {
	    // An explicitly set string wins over extendParam. The fallback is serialized anew on every
	    // call because it is returned without being assigned.
	    if (extendParamStr == null && extendParam != null) {
            return JsonParser.getInstance().toJson(extendParam);
	    }
		return extendParamStr;
	}
	
	public int getId() {
		return id;
	}
	
	public String getIdCode() {
		return idCode;
	}
	
	public String getImgStr() {
		return imgStr;
	}
	
	/**
	 * Returns the imgs field declared further down the class. It is not derived from imgStr.
	 */
	public List<TopicImage> getImgs() {
		return imgs;
	}

	public long getInsertTime() {
		return insertTime;
	}
	
	public int getIsNormalSave() {
		return isNormalSave;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public int getIsRtf() {
		return isRtf;
	}

	public int getIsread() {
		return isread;
	}

	public String getLetterMode() {
		return letterMode;
	}

	public String getLogo() {
		return logo;
	}
	
	/**
	 * Joins toNames with the 、 separator. For example, ["A", "B"] first builds "A、B、", and the
	 * trailing separator is then dropped to give "A、B". A null or empty list gives an empty
	 * string.
	 */
	public String getNames() {
		StringBuilder names = new StringBuilder();
		if (toNames != null && !toNames.isEmpty()) {
			for (String name : toNames) {
				names.append(name);
				names.append("、");
			}
		}
		// Removes one char, which is the trailing separator because 、 is a single UTF-16 char.
		// This step is skipped when nothing was appended.
		if (names.length() > 0) {
			names.deleteCharAt(names.length() - 1);
		}
		return names.toString();
	}

	public int getPersonStatus() {
		return personStatus;
	}

	public int getPraise_count() {
		return praise_count;
	}
	
	public String getPraise_userStr() {
		// Refreshes the cached JSON from the list on every call while the list exists, so a value
		// from setPraise_userStr only survives while praise_users is null.
		if (praise_users != null) {
			praise_userStr = JsonParser.getInstance().toJson(praise_users);
		}
		return praise_userStr;
	}

	public List<PraiseUser> getPraise_users() {
		return praise_users;
	}

	public int getProposer() {
		return proposer;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public ArrayList<NoticePersonnelInfo> getReceiverArray() {
		return receiverArray;
	}
	
    public String getReceiverArrayStr() {
	    if (receiverArray != null) {
            receiverArrayStr = JsonParser.getInstance().toJson(receiverArray);
	    	
	    }
		return receiverArrayStr;
	}
    
    /**
     * Joins receiverArray the same way getNames joins toNames, but skips null entries and entries
     * whose getName returns null. For example, entries named "A", null and then a null entry give
     * "A".
     */
    public String getReceiverStr() {
		StringBuilder names = new StringBuilder();
		if (receiverArray != null && receiverArray.size() > 0) {
			NoticePersonnelInfo noticePersonnelInfo;
			for (int i = 0; i < receiverArray.size(); i++) {
				noticePersonnelInfo = receiverArray.get(i);
				if (noticePersonnelInfo != null) {
					// Reads the element again by index; it is the same non-null object checked
					// just above.
					String name = receiverArray.get(i).getName();
					if (name != null) {
						names.append(name);
						names.append("、");
					}
				}
			}
		}

		if (names.length() > 0) {
			names.deleteCharAt(names.length() - 1);
		}
		return names.toString();
	}

	public String getRemindInfo() {
        return remindInfo;
    }
	
	public ArrayList<NoticeInfo> getReply() {
		return reply;
	}

	public String getReplyStr() {
		return replyStr;
	}

	public int getReply_count() {
		return reply_count;
	}

	public String getRtf_content() {
		return rtf_content;
	}

	public String getSelPersonInfo() {
        return selPersonInfo;
    }
	
	public String getSelPersonInfoCs() {
        return selPersonInfoCs;
    }

	public int getSendTag() {
		return sendTag;
	}

	public int getSend_sign() {
		return send_sign;
	}

	public int getSend_status() {
		return send_status;
	}
	
	public String getShareUrl() {
		return shareUrl;
	}

	public int getSourceType() {
		return sourceType;
	}

	public String getSourceUrl() {
        return sourceUrl;
    }
	
	public int getStatus() {
		return status;
	}

	public String getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

    public String getToNameStr() {
		return toNameStr;
	}

	public List<String> getToNames() {
		return toNames;
	}

	public ArrayList<NoticePersonnelInfo> getTocc() {
		return tocc;
	}
	
	/**
	 * Joins the cc list the same way getReceiverStr joins receivers, skipping null entries and
	 * null names.
	 */
	public String getToccName() {
		StringBuilder names = new StringBuilder();
		if (tocc != null && tocc.size() > 0) {
			NoticePersonnelInfo noticePersonnelInfo;
			for (int i = 0; i < tocc.size(); i++) {
				noticePersonnelInfo = tocc.get(i);
				if (noticePersonnelInfo != null) {
					String name = tocc.get(i).getName();
					if (name != null) {
						names.append(name);
						names.append("、");
					}
				}
			}
		}

		if (names.length() > 0) {
			names.deleteCharAt(names.length() - 1);
		}
		return names.toString();
	}

	public String getToccStr() {
		// Re-serializes tocc into toccStr on each call while tocc is non-null, replacing any value
		// set through setToccStr.
		if (tocc != null) {
			toccStr = JsonParser.getInstance().toJson(tocc);
			
		}
		return toccStr;
	}

	public String getToclazzs() {
		return toclazzs;
	}

	public int getTop() {
		return top;
	}

	public String getType_notice() {
		return type_notice;
	}

	/**
	 * Uses id alone, so objects that equals treats as equal always hash alike.
	 */
	public int hashCode() {
		return id;
	}

	public boolean isPraiseing() {
		return praiseing;
	}

	public void setAllowComments(int allowComments) {
		this.allowComments = allowComments;
	}
	
	public void setApproveFlow(List<ApproveFlow> approveFlow) {
        this.approveFlow = approveFlow;
    }

	public void setApproveNotice(ApproveNotice approveNotice) {
		this.approveNotice = approveNotice;
	}

	public void setApproveStatus(int approveStatus) {
		this.approveStatus = approveStatus;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCount_all(int count_all) {
		this.count_all = count_all;
	}

	public void setCount_read(int count_read) {
		this.count_read = count_read;
	}

	public void setCreaterId(int createrId) {
		this.createrId = createrId;
	}
	
	public void setCreaterPuid(int createrPuid) {
		this.createrPuid = createrPuid;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public void setDraft_type(int draft_type) {
		this.draft_type = draft_type;
	}

	public void setEditorData(EditorData editorData) {
		// Keeps editorId in step with the data's own id. Passing null clears editorData but leaves
		// editorId, so a later getEditorData call reloads from that id.
		if (editorData != null) {
			editorId = editorData.getId();
		}
		this.editorData = editorData;
	}
	
	public void setEditorId(String editorId) {
		this.editorId = editorId;
	}
	
	public void setExtendParam(ExtendParam extendParam) {
		this.extendParam = extendParam;
	}
	
	public void setExtendParamStr(String extendParamStr) {
		this.extendParamStr = extendParamStr;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
	
	public void setImgStr(String imgStr) {
		this.imgStr = imgStr;
	}
	public void setImgs(List<TopicImage> imgs) {
		this.imgs = imgs;
	}

	public void setSendTag(int sendTag) {
		this.sendTag = sendTag;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public void setIsNormalSave(int isNormalSave) {
		this.isNormalSave = isNormalSave;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public void setIsRtf(int isRtf) {
		this.isRtf = isRtf;
	}
	
	public void setIsread(int isread) {
		this.isread = isread;
	}

	public void setLetterMode(String letterMode) {
		this.letterMode = letterMode;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setPersonStatus(int personStatus) {
		this.personStatus = personStatus;
	}

	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}

	public void setPraise_userStr(String praise_userStr) {
		this.praise_userStr = praise_userStr;
	}

	public void setPraise_users(List<PraiseUser> praise_users) {
		this.praise_users = praise_users;
	}

	public void setPraiseing(boolean praiseing) {
		this.praiseing = praiseing;
	}

	public void setProposer(int proposer) {
		this.proposer = proposer;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public void setReceiverArray(ArrayList<NoticePersonnelInfo> receiverArray) {
		this.receiverArray = receiverArray;
	}
	
	public void setReceiverArrayStr(String receiverArrayStr) {
		this.receiverArrayStr = receiverArrayStr;
	}
	
	public void setRemindInfo(String remindInfo) {
        this.remindInfo = remindInfo;
    }

	public void setReply(ArrayList<NoticeInfo> reply) {
		this.reply = reply;
	}

	public void setReplyStr(String replyStr) {
		this.replyStr = replyStr;
	}

	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}

	public void setRtf_content(String rtf_content) {
		this.rtf_content = rtf_content;
	}

	public void setSelPersonInfo(String selPersonInfo) {
        this.selPersonInfo = selPersonInfo;
    }
	
	public void setSelPersonInfoCs(String selPersonInfoCs) {
        this.selPersonInfoCs = selPersonInfoCs;
    }

	public void setSend_sign(int send_sign) {
		this.send_sign = send_sign;
	}

	public void setSend_status(int send_status) {
		this.send_status = send_status;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
	
	public void setStatus(int status) {
		this.status = status;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setToNameStr(String toNameStr) {
		this.toNameStr = toNameStr;
	}

	public void setToNames(List<String> toNames) {
		this.toNames = toNames;
	}
	
    public void setTocc(ArrayList<NoticePersonnelInfo> tocc) {
		this.tocc = tocc;
	}

	public void setToccStr(String toccStr) {
		this.toccStr = toccStr;
	}

	public void setToclazzs(String toclazzs) {
		this.toclazzs = toclazzs;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setType_notice(String type_notice) {
		this.type_notice = type_notice;
	}

	/**
	 * Declared here, but written to and read from the parcel right after content.
	 */
	public List<TopicImage> imgs;
	
    public ArrayList<Attachment> getList_attachment() {
        // Parses only once. The step is skipped when a list already exists or when the attachment
        // text is null or empty.
        if(list_attachment == null && !TextUtils.isEmpty(attachment)){
            // The TypeToken captures the generic ArrayList<Attachment> type so the parser can
            // build typed Attachment elements.
            Type type = new TypeToken<ArrayList<Attachment>>() {}.getType();
            try {
                list_attachment = JsonParser.getInstance().fromJson(attachment,type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            //若解析json数组格式出错，则按json对象解析
            if(list_attachment == null){
                // The fallback treats the text as a single attachment object. The list is created
                // before parsing, so if this parse throws, an empty non-null list is kept and
                // later calls do not retry.
                list_attachment = new ArrayList<Attachment>();
                Attachment attachment;
                try {
                	// The this prefix is required because the local variable named attachment
                	// shadows the JSON text field.
                	attachment = JsonParser.getInstance().fromJson(this.attachment,Attachment.class);
                    list_attachment.add(attachment);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return list_attachment;
    }
    
	public void setList_attachment(ArrayList<Attachment> list_attachment) {
		this.list_attachment = list_attachment;
	}
	
	public String getUu_id() {
		return uu_id;
	}

	public void setUu_id(String uu_id) {
		this.uu_id = uu_id;
	}
	public int getDelete() {
		return delete;
	}


	public void setDelete(int aDelete) {
		delete = aDelete;
	}
	
	public long getTopTime() {
		return topTime;
	}


	public void setTopTime(long topTime) {
		this.topTime = topTime;
	}


	public String getUpdateText() {
		return updateText;
	}


	public void setUpdateText(String updateText) {
		this.updateText = updateText;
	}


	public long getUpdateTime() {
		return updateTime;
	}


	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}


	public String getCourse_name() {
		return course_name;
	}
	

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	
	public int getIsProcess() {
        return isProcess;
    }

    public void setIsProcess(int isProcess) {
        this.isProcess = isProcess;
    }
	
	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public List<IssuingArray> getIssuingArray() {
		return issuingArray;
	}

	public void setIssuingArray(List<IssuingArray> issuingArray) {
		this.issuingArray = issuingArray;
	}

	public String getIssuingDeptId() {
		return issuingDeptId;
	}

	public void setIssuingDeptId(String issuingDeptId) {
		this.issuingDeptId = issuingDeptId;
	}

	public String getIssuingId() {
		return issuingId;
	}

	public void setIssuingId(String issuingId) {
		this.issuingId = issuingId;
	}
	
	public String getIssuingArrayStr() {
		// Overwrites the stored string from issuingArray whenever the list is non-null, like the
		// other list-to-JSON getters.
		if (issuingArray != null) {
			issuingArrayStr = JsonParser.getInstance().toJson(issuingArray);
	    	
	    }
		return issuingArrayStr;
	}

	public void setIssuingArrayStr(String issuingArrayStr) {
		this.issuingArrayStr = issuingArrayStr;
	}
	
	public int getIsSync() {
		return isSync;
	}

	public void setIsSync(int isSync) {
		this.isSync = isSync;
	}

	/**
	 * Returning 0 means the written contents hold no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor exactly, because parcels hold values
	 * without names; adding a field in only one place shifts every later read. writeTypedList and
	 * writeParcelable accept null, and the reader restores it as null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(logo);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeTypedList(imgs);
		dest.writeInt(send_sign);
		dest.writeInt(sendTag);
		dest.writeInt(createrId);
		dest.writeInt(createrPuid);
		dest.writeInt(proposer);
		dest.writeInt(count_all);
		dest.writeInt(count_read);
		dest.writeLong(insertTime);
		dest.writeString(createrName);
		dest.writeStringList(toNames);
		dest.writeInt(isread);
		dest.writeInt(readStatus);
		dest.writeInt(isPraise);
		dest.writeInt(praise_count);
		dest.writeInt(reply_count);
		dest.writeTypedList(praise_users);
		dest.writeByte(praiseing ? (byte) 1 : (byte) 0);
		// The list is written as it stands, without running the lazy parse first, so an unparsed
		// attachment travels only as the text written next.
		dest.writeTypedList(list_attachment);
		dest.writeString(attachment);
		dest.writeString(tag);
		dest.writeInt(sourceType);
		dest.writeString(shareUrl);
		dest.writeInt(status);
		dest.writeInt(top);
		// Replies are NoticeInfo objects, so each reply's fields are written by this same method,
		// recursively.
		dest.writeTypedList(reply);
		dest.writeTypedList(receiverArray);
		dest.writeTypedList(tocc);	
		dest.writeTypedList(approveFlow);
		dest.writeInt(approveStatus);
		// Nested parcelable objects are written with their class name so the reader can create the
		// right type.
		dest.writeParcelable(approveNotice, flags);
		dest.writeString(sourceUrl);
		dest.writeInt(isProcess);
		dest.writeInt(folderId);
		
		dest.writeString(idCode);
		dest.writeString(praise_userStr);
		dest.writeString(imgStr);
		dest.writeString(receiverArrayStr);
		dest.writeString(toccStr);
		dest.writeString(toNameStr);
		dest.writeString(replyStr);
		dest.writeString(uu_id);
		dest.writeString(selPersonInfo);
		dest.writeString(selPersonInfoCs);
		dest.writeString(type_notice);
		dest.writeString(letterMode);
		dest.writeInt(allowComments);
		dest.writeInt(draft_type);
		dest.writeInt(send_status);
		dest.writeInt(isNormalSave);
		dest.writeString(editorId);
		dest.writeParcelable(editorData, flags);
		dest.writeInt(isRtf);
		dest.writeString(rtf_content);
		dest.writeParcelable(extendParam, flags);
		dest.writeString(extendParamStr);
		dest.writeString(issuingDeptId);
		dest.writeInt(personStatus);
		dest.writeTypedList(issuingArray);
		dest.writeString(issuingArrayStr);
		dest.writeString(issuingId);
		dest.writeInt(delete);
		dest.writeInt(isSync);
		dest.writeString(remindInfo);
		dest.writeString(course_name);
		dest.writeLong(topTime);
		dest.writeString(updateText);
		dest.writeLong(updateTime);
		dest.writeString(toclazzs);
	}

	/**
	 * Leaves every field at its default value: 0, false or null.
	 */
	public NoticeInfo() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Each createTypedArrayList call needs the
	 * element type's CREATOR.
	 */
	public NoticeInfo(Parcel in) {
		id = in.readInt();
		logo = in.readString();
		title = in.readString();
		content = in.readString();
		imgs = in.createTypedArrayList(TopicImage.CREATOR);
		send_sign = in.readInt();
		sendTag = in.readInt();
		createrId = in.readInt();
		createrPuid = in.readInt();
		proposer = in.readInt();
		count_all = in.readInt();
		count_read = in.readInt();
		insertTime = in.readLong();
		createrName = in.readString();
		toNames = in.createStringArrayList();
		isread = in.readInt();
		readStatus = in.readInt();
		isPraise = in.readInt();
		praise_count = in.readInt();
		reply_count = in.readInt();
		praise_users = in.createTypedArrayList(PraiseUser.CREATOR);
		// Any non-zero byte counts as true, which matches the 1 written for true.
		praiseing = in.readByte() != 0;
		list_attachment = in.createTypedArrayList(Attachment.CREATOR);
		attachment = in.readString();
		tag = in.readString();
		sourceType = in.readInt();
		shareUrl = in.readString();
		status = in.readInt();
		top = in.readInt();
		// Uses this class's own CREATOR, so nested replies are rebuilt recursively.
		reply = in.createTypedArrayList(CREATOR);
		receiverArray = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
		tocc = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
		approveFlow = in.createTypedArrayList(ApproveFlow.CREATOR);
		approveStatus = in.readInt();
		// The class loader of the expected type lets the parcel resolve the class named in the
		// data.
		approveNotice = in.readParcelable(ApproveNotice.class.getClassLoader());
		sourceUrl = in.readString();
		isProcess = in.readInt();
		folderId = in.readInt();
		
		idCode = in.readString();
		praise_userStr = in.readString();
		imgStr = in.readString();
		receiverArrayStr = in.readString();
		toccStr = in.readString();
		toNameStr = in.readString();
		replyStr = in.readString();
		uu_id = in.readString();
		selPersonInfo = in.readString();
		selPersonInfoCs = in.readString();
		type_notice = in.readString();
		letterMode = in.readString();
		allowComments = in.readInt();
		draft_type = in.readInt();
		send_status = in.readInt();
		isNormalSave = in.readInt();
		editorId = in.readString();
		editorData = in.readParcelable(EditorData.class.getClassLoader());
		isRtf = in.readInt();
		rtf_content = in.readString();
		extendParam = in.readParcelable(ExtendParam.class.getClassLoader());
		extendParamStr = in.readString();
		issuingDeptId = in.readString();
		personStatus = in.readInt();
		issuingArray = in.createTypedArrayList(IssuingArray.CREATOR);
		issuingArrayStr = in.readString();
		issuingId = in.readString();
		delete = in.readInt();
		isSync = in.readInt();
		remindInfo = in.readString();
		course_name = in.readString();
		topTime = in.readLong();
		updateText = in.readString();
		updateTime = in.readLong();
		// This is the last value read. A field appended to writeToParcel must also be appended
		// here, in the same position.
		toclazzs = in.readString();
	}

}
