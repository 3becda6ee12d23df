/*
 * Holds a course's metadata plus its chapter tree of Knowledge nodes, teachers, articles and
 * classes. parseJsonData fills the lists from JSON. When chapters exist, sortKnowledge links each
 * chapter to its parent, orders siblings by indexorder and flattens the tree depth-first back into
 * chapterList. calShowStatus, closeStatus and justSeeStatus then walk that flattened list to set
 * each chapter's display status and the course's job counters. countJobs caches a total taken from
 * the root chapters. The Parcel write and read order must match field for field.
 */
package com.elnoren.misavio.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.misavio.json.JsonBeanParser;
import com.elnoren.mobile.attachment.Attachment;
import app.log.Logger;
import app.net.http2.StringUtils3;
import json.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 课程
 */
public class Course extends BaseGearBean implements Parcelable {
	public static final long serialVersionUID = -7256814249329496276L;
	public String name; // 课程名
	public String schools; // 学校名
	public int    expandreadstate;
	public String imageurl; // 封面地址
	public String state; // 课程状态
	public String provideschool; // 所属学校id
	public long lastmodifytime;
	public long createtime; // 创建时间
	public long recomtime; // 推荐时间
	public int studycount; // 学习次数
	public String department; // 教研室
	public String studymoudle;
	public String major; // 专业
	public String description; // 课程描述
	public int chapterCount; // 章节数量
	public long lastedittime; // 最后编辑时间
	public int viewtimes; // 预览次数
	public String belongschoolid; // 学校id
	public int origincourseid; // 原课程id
	public String appinfo;  // app信息
	public String teacherfactor;
	public boolean selected = false; // 是否被选择
	public boolean showWork; // 是否显示作业
	public boolean showExam; // 是否显示考试
	public int isMirror; // 1 --测试课程，0 --非镜像课程
	public String fid;   // 所属的folderid
	public String createrid; // 老师id
	public int mappingcourseid;  // 镜像课程id
	public String bulletformat;
	public String creator;
	public int classscore; //是否显示课程教学活动评价
	
	public int jobcount;   //课程的总测验数量
	public int unfinishedJobcount; //课程尚未完成的测验数量
	public int jobFinishCount;//已经完成的测验任务点的数量
	
	/**
	 * Pre-order depth-first append: each node goes in before its children. Roots A (children A1,
	 * A2) and B give A, A1, A2, B. Every childList must be non-null, since isEmpty is called on
	 * it.
	 */
	public static void listKnowledge(ArrayList<Knowledge> knowledgeList,ArrayList<Knowledge> allList){
		for(Knowledge k:knowledgeList){
			allList.add(k);
			if(!k.childList.isEmpty()){
				listKnowledge(k.childList, allList);
			}
		}
	}

	/**
	 * Sorts in place by ascending indexorder, then recurses into every child list, so each level
	 * of the tree ends up ordered. For example, indexorder values 3, 1, 2 become 1, 2, 3.
	 */
	public static void sortKnowledge(ArrayList<Knowledge> knowledgeList){

		Collections.sort(knowledgeList, new Comparator<Knowledge>() {

			@Override
			public int compare(Knowledge arg0, Knowledge arg1) {
				return arg0.indexorder-arg1.indexorder;
			}
		});
		
		for(Knowledge k:knowledgeList){
			sortKnowledge(k.childList);
		}
	}
	
	public Course() {
	}
	
	public ArrayList<Teacher> teacherList = new ArrayList<Teacher>();
	public ArrayList<Article> articleList = new ArrayList<Article>();
	public ArrayList<Attachment> attachmentOtherList = new ArrayList<Attachment>();
	/**
	 * After sortKnowledge, this holds the whole tree flattened in pre-order, not the raw server
	 * order.
	 */
	public ArrayList<Knowledge> chapterList = new ArrayList<Knowledge>();
	//只有根章节页内容
	public ArrayList<Knowledge> chapterRootList = new ArrayList<Knowledge>();
	
	/**
	 * Rebuilt from chapterList by each sortKnowledge call, keyed by chapter id.
	 */
	public HashMap<String, Knowledge> chapterMap = new HashMap<String, Knowledge>();
	public ArrayList<Clazz> clazzList = new ArrayList<Clazz>();
	public String cpi;
	
	/**
	 * -1 means the total has not been computed yet. countJobs() fills it once.
	 */
	public int totalCountJobs = -1;
	public boolean canStudy = false;
	
	public String bbsid;
	public int privately;
	
	public boolean isSelected() {return selected;}
	public void setSelected(boolean selected) {this.selected = selected;}
	@Override
	public String appendUrlParms() {
		// Requests the person's username plus the full field lists of knowledge, staticarticle and
		// clazz. Clazz.appendUrlParms asks for Course's fields in turn.
		JsonBeanParser<Knowledge> knowledgeParser = new JsonBeanParser<>(Knowledge.class);
		JsonBeanParser<Article> articleParser = new JsonBeanParser<>(Article.class);
		JsonBeanParser<Clazz> clazzParser = new JsonBeanParser<>(Clazz.class);
		return ",person.fields(username),knowledge.fields("+knowledgeParser.getFieldNames()
				+"),staticarticle.fields("+articleParser.getFieldNames()+"),clazz.fields("+clazzParser.getFieldNames()+")";
	}
	
	public int isfiled;
	public int roletype;
	public int chaptertype; //0表示非章节模式变化前或者章节模式废除，1表示任务模式
	public int role;  //班级的时候返回的role
	public String objectid;
	public int app;
	public String infocontent;
	
	public String roleid; //学生在这个班级的角色id
	public String personid; //老师Id 或者 学生Id
	
	/**
	 * chapterList, articleList, teacherList and clazzList are all replaced by the parser results.
	 * sortKnowledge runs only for a non-empty chapter list. creator takes the first team teacher's
	 * name, with "等" appended when there are more: teachers X and Y give "X等".
	 */
	@Override
	public void parseJsonData() {
		JsonBeanParser<Knowledge> knowledgeParser = new JsonBeanParser<>(Knowledge.class);
		JsonBeanParser<Article> articleParser = new JsonBeanParser<>(Article.class);
		JsonBeanParser<Clazz> clazzParser = new JsonBeanParser<>(Clazz.class);
		JsonBeanParser<Teacher> teacherParser = new JsonBeanParser<>(Teacher.class);
		JSONObject jsonObject = getJsonData();
		chapterList = knowledgeParser.parseListField(jsonObject, "knowledge");
		if(chapterList != null && !chapterList.isEmpty()){
			sortKnowledge();
		}
		if(jsonObject != null && jsonObject.has("coursesetting")){
			coursesetting =  JsonParser.getInstance().fromJson(jsonObject.optString("coursesetting").toString(), CourseSetting.class);
		}
		articleList = articleParser.parseListField(jsonObject, "staticarticle");
		teacherList = teacherParser.parseListField(jsonObject, "teamteacher");
		if(teacherList !=null &&!teacherList.isEmpty()){
			creator = teacherList.get(0).personname;
			if(teacherList.size()>1){
				creator = creator+"等";
			}
		}
		clazzList = clazzParser.parseListField(jsonObject, "clazz");
	}
	
	/**
	 * Every id is put into the map before any linking, because a child may come before its parent
	 * in the server order. parentnodeid "0" marks a root. A chapter whose parent id is missing is
	 * logged and is neither linked nor a root, so it drops out of chapterList after flattening.
	 * listPosition ends up as each chapter's index in the flattened list.
	 */
	public void sortKnowledge() {
		chapterMap.clear();
		for(Knowledge knowledge : chapterList) {
			chapterMap.put(knowledge.id, knowledge);
		}
		for(Knowledge knowledge : chapterList) {
			if("0".equals(knowledge.parentnodeid)) continue;
			Knowledge parentKnowledge = chapterMap.get(knowledge.parentnodeid);
			if(parentKnowledge==null) {
				Logger.error("Course", "sortKnowledge error!parentnode not exist!parentnodeid="+knowledge.parentnodeid);
				continue;
			}
			knowledge.parentKnowledge = parentKnowledge;
			parentKnowledge.childList.add(knowledge);
		}
		chapterRootList.clear();
		for(Knowledge knowledge : chapterList) {
			if("0".equals(knowledge.parentnodeid)) {
				chapterRootList.add(knowledge);
			}
		}
		sortKnowledge(chapterRootList);
		chapterList.clear();
		listKnowledge(chapterRootList, chapterList);
		int index = 0;
		for(Knowledge knowledge : chapterList) {
			Knowledge tmp = knowledge.parentKnowledge;
			while(tmp!=null) {
				tmp = tmp.parentKnowledge;
			}
			knowledge.listPosition = index;
			index++;
		}
	}
	
	/**
	 * Post-order sum that overwrites each node's jobUnfinishedCount with its own count plus all
	 * its descendants' totals. A parent with 1 and children with 2 and 3 becomes 6, and 6 is added
	 * to the result. calShowStatus later reads these rolled-up values.
	 */
	private int countJobs(ArrayList<Knowledge> knList){
		if(knList==null) return 0;
		int count = 0;
		for(Knowledge k:knList){
			int totalJobCount = k.jobUnfinishedCount;
			if(k.childList!=null){
				totalJobCount+=countJobs(k.childList);
			}
			k.jobUnfinishedCount = totalJobCount;
			count+=totalJobCount;
		}
		return count;
	}

	/** 计算一门课程的所有测验数  */
	public synchronized int countJobs(){
		if(totalCountJobs == -1){
			totalCountJobs = countJobs(chapterRootList);
		}
		return totalCountJobs;
	}
	
	/** 标记该展示状态的显示状态  */
	public void calShowStatus(Clazz clazz){
		unfinishedJobcount = 0;
		jobcount = 0;
		jobFinishCount = 0;
		boolean firstFound = false;
		for(Knowledge knowledge:chapterList){
			if(knowledge.layer<=1){
				continue;
			}
			jobcount+=knowledge.jobcount;
			if(firstFound){//后面章节要判断当前班级是否加锁，锁状态不关注测验完成情况
				// After firstFound, only chapters with no unfinished jobs add their jobcount to
				// the finished total.
				if(knowledge.jobUnfinishedCount>0){
				}else{
					jobFinishCount+=knowledge.jobcount;
				}
				if(clazz.isfiled==1){//已归档，解锁
					knowledge.setShowStatus(KnowledgeShowStatus.OPEN);
				}else{
					knowledge.setShowStatus(KnowledgeShowStatus.LOCK);
				}
			}else{
				//该课程是否被关闭了
				if("close".equals(knowledge.status)||"time".equals(knowledge.status)){
					if(clazz.isfiled==1){//已归档，解锁
						knowledge.setShowStatus(KnowledgeShowStatus.OPEN);
					}else{
						knowledge.setShowStatus(KnowledgeShowStatus.LOCK);
						//如果该章节的测验已经完成也算做是完成了给用户看
						if(knowledge.jobUnfinishedCount<=0){
							jobFinishCount+=knowledge.jobcount;
						}
					}
				}
				else if("open".equals(knowledge.status)||"task".equals(knowledge.status)){
					if(knowledge.jobUnfinishedCount>0){
						knowledge.setShowStatus(KnowledgeShowStatus.JOB_NOT_OVER);
						unfinishedJobcount+=knowledge.jobUnfinishedCount;
						int lockCount = knowledge.jobcount-knowledge.jobUnfinishedCount;
						jobFinishCount += lockCount;
						if("task".equals(knowledge.status)){
							if(knowledge.openlock==0){
								firstFound = true;
							}
						}
					}else if(knowledge.clickcount!=0){
						knowledge.setShowStatus(KnowledgeShowStatus.ALREADY_READ);
						jobFinishCount+=knowledge.jobcount;
					}else{
						knowledge.setShowStatus(KnowledgeShowStatus.OPEN);
						//任务点模式下，从这个章节之后的章节都要加锁
						if("task".equals(knowledge.status)){
							if(knowledge.openlock==0){
								firstFound = true;
							}
						}
					}
				}
			}
		}
	}
	
	/** 将课程章节设置为关闭状态，该课程章节不能看  */
	public void closeStatus(){
		for(Knowledge knowledge:chapterList){
			if(knowledge.layer<=1){
				continue;
			}
			knowledge.setShowStatus(KnowledgeShowStatus.CAN_NOT_LOOK);
		}
	}
	
	/** 查看课程章节的阅读状态  */
	public void justSeeStatus(){
		for(Knowledge knowledge:chapterList){
			if(knowledge.layer<=1){
				continue;
			}
			if(StringUtils3.isEqual("close", knowledge.status)){
				knowledge.setShowStatus(KnowledgeShowStatus.CAN_NOT_LOOK);
			}else{
				knowledge.setShowStatus(KnowledgeShowStatus.ALREADY_READ);
			}
		}
	}
	
	/** 根据id获取knowledge  */
	public Knowledge getKnowledgeById(String id){
		if(StringUtils3.isEmpty(id)) return null;
		for(Knowledge k:chapterList){
			if(id.equals(k.id)) return k;
		}
		return null;
	}
	
	public static final Parcelable.Creator<Course> CREATOR = new Creator<Course>() {

		@Override
		public Course createFromParcel(Parcel source) {
			return new Course(source);
		}

		@Override
		public Course[] newArray(int size) {
			return new Course[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the Parcel constructor. Chapter and other lists go through
	 * writeList, chapterMap through Java serialization, and clazzList as a typed list read back
	 * with Clazz.CREATOR.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.schools);
		dest.writeInt(this.expandreadstate);
		dest.writeString(this.imageurl);
		dest.writeString(this.state);
		dest.writeString(this.provideschool);
		dest.writeLong(this.lastmodifytime);
		dest.writeLong(this.createtime);
		dest.writeLong(this.recomtime);
		dest.writeInt(this.studycount);
		dest.writeString(this.department);
		dest.writeString(this.studymoudle);
		dest.writeString(this.major);
		dest.writeString(this.description);
		dest.writeInt(this.chapterCount);
		dest.writeLong(this.lastedittime);
		dest.writeInt(this.viewtimes);
		dest.writeString(this.belongschoolid);
		dest.writeInt(this.origincourseid);
		dest.writeString(this.appinfo);
		dest.writeString(this.teacherfactor);
		dest.writeByte(selected ? (byte) 1 : (byte) 0);
		dest.writeByte(showWork ? (byte) 1 : (byte) 0);
		dest.writeByte(showExam ? (byte) 1 : (byte) 0);
		dest.writeInt(this.isMirror);
		dest.writeString(this.fid);
		dest.writeString(this.createrid);
		dest.writeInt(this.mappingcourseid);
		dest.writeString(this.bulletformat);
		dest.writeString(this.creator);
		dest.writeInt(classscore);
		dest.writeInt(jobcount);
		dest.writeInt(unfinishedJobcount);
		dest.writeInt(jobFinishCount);
		dest.writeList(this.teacherList);
		dest.writeList(this.articleList);
		dest.writeList(this.attachmentOtherList);
		dest.writeList(this.chapterList);
		dest.writeList(this.chapterRootList);
		dest.writeSerializable(this.chapterMap);
		dest.writeTypedList(this.clazzList);
		dest.writeInt(this.totalCountJobs);
		dest.writeInt(this.privately);
		dest.writeByte(this.canStudy ? (byte) 1 : (byte) 0);
		dest.writeInt(this.isfiled);
		dest.writeString(this.bbsid);
		dest.writeString(this.id);
		dest.writeInt(this.roletype);
		dest.writeInt(this.chaptertype);
		dest.writeInt(this.role);
		dest.writeString(this.objectid);
		dest.writeInt(this.app);
		dest.writeString(this.infocontent);
		dest.writeString(this.roleid);
		dest.writeString(this.personid);
		dest.writeInt(this.isCourseSquare);
		dest.writeString(this.courseSquareUrl);
		dest.writeParcelable(this.coursesetting, flags);
	}

	/**
	 * Each list is created fresh before readList, because readList appends into the list it is
	 * given. The map comes back through an unchecked cast from readSerializable.
	 */
	public Course(Parcel in) {
		this.name = in.readString();
		this.schools = in.readString();
		this.expandreadstate = in.readInt();
		this.imageurl = in.readString();
		this.state = in.readString();
		this.provideschool = in.readString();
		this.lastmodifytime = in.readLong();
		this.createtime = in.readLong();
		this.recomtime = in.readLong();
		this.studycount = in.readInt();
		this.department = in.readString();
		this.studymoudle = in.readString();
		this.major = in.readString();
		this.description = in.readString();
		this.chapterCount = in.readInt();
		this.lastedittime = in.readLong();
		this.viewtimes = in.readInt();
		this.belongschoolid = in.readString();
		this.origincourseid = in.readInt();
		this.appinfo = in.readString();
		this.teacherfactor = in.readString();
		this.selected = in.readByte() != 0;
		this.showWork = in.readByte() != 0;
		this.showExam = in.readByte() != 0;
		this.isMirror = in.readInt();
		this.fid = in.readString();
		this.createrid = in.readString();
		this.mappingcourseid = in.readInt();
		this.bulletformat = in.readString();
		this.creator = in.readString();
		this.classscore = in.readInt();
		this.jobcount = in.readInt();
		this.unfinishedJobcount = in.readInt();
		this.jobFinishCount = in.readInt();
		this.teacherList = new ArrayList<Teacher>();
		in.readList(this.teacherList, Teacher.class.getClassLoader());
		this.articleList = new ArrayList<Article>();
		in.readList(this.articleList, Article.class.getClassLoader());
		this.attachmentOtherList = new ArrayList<Attachment>();
		in.readList(this.attachmentOtherList, Attachment.class.getClassLoader());
		this.chapterList = new ArrayList<Knowledge>();
		in.readList(this.chapterList, Knowledge.class.getClassLoader());
		this.chapterRootList = new ArrayList<Knowledge>();
		in.readList(this.chapterRootList, Knowledge.class.getClassLoader());
		this.chapterMap = (HashMap<String, Knowledge>) in.readSerializable();
		this.clazzList = in.createTypedArrayList(Clazz.CREATOR);
		this.totalCountJobs = in.readInt();
		this.privately = in.readInt();
		this.canStudy = in.readByte() != 0;
		this.isfiled = in.readInt();
		this.bbsid = in.readString();
		this.id = in.readString();
		this.roletype = in.readInt();
		this.chaptertype = in.readInt();
		this.role = in.readInt();
		this.objectid = in.readString();
		this.app = in.readInt();
		this.infocontent = in.readString();
		this.roleid = in.readString();
		this.personid = in.readString();
		this.isCourseSquare = in.readInt();
		this.courseSquareUrl = in.readString();
		this.coursesetting = in.readParcelable(CourseSetting.class.getClassLoader());
	}

	/**
	 * These three fields are parceled last, after personid, in this order on both the write and
	 * read sides.
	 */
	public int isCourseSquare;
	public String courseSquareUrl;
	public CourseSetting coursesetting;
}
