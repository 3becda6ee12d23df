/*
 * Turns JSON response strings into Result objects for tasks, plans, missions, contacts and cloud
 * objects. Every public parser starts with status 0 and returns that default for empty input,
 * overwriting status, message and data only when the expected keys are read. Caught exceptions are
 * printed, and whatever had been set before the throw is kept. Endpoints differ: some report
 * success in "status", others in "result", with text under "message", "messages", "msg" or
 * "errorMsg". parsePlanList passes its tasks and plan groups to groupTasks, which runs
 * distributeTasks for statuses 0, 1 and 2 and then attachTasksToGroups for the same statuses.
 * parseMissionList similarly pairs attachments with mission groups through buildMissionList.
 */
package api.response;

import com.elnoren.misavio.aphone.ui.course.CourseTopicLabel;
import com.elnoren.misavio.common.model.MissionGroup;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.misavio.ClassTask;
import com.elnoren.mobile.misavio.ClassTaskItem;
import com.elnoren.mobile.misavio.MissionListData;
import com.elnoren.mobile.misavio.TaskGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.Result;

import app.attachment.AttachmentParser;
import app.iclass.sync.ClassTaskCache;
import json.JsonParser;
import app.lifecycle.AppManager;
import app.util2.SharedPrefs;
import app.net.http2.StringUtils3;
import json.gson.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务
 */
public class TaskResultParser
{
	/**
	 * Wraps each task whose status equals the argument in a task-type ClassTaskItem, keeping input
	 * order. Tasks with any other status are left out.
	 */
	private List<ClassTaskItem> filterTasksByStatus(int status, List<ClassTask> tasks) {
		List<ClassTaskItem> classTaskItems = new ArrayList<>();
		for (ClassTask task: tasks) {
			if (task.getStatus() == status) {
				ClassTaskItem classTaskItem = new ClassTaskItem();
				classTaskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
				classTaskItem.setClassTask(task);
				classTaskItems.add(classTaskItem);
			}
		}
		return classTaskItems;
	}

	/**
	 * With status 1, builds a TaskGroup from the root's "name" and "id" and stores it as data; any
	 * other status copies only status and message. For example, {"status":1,"name":"A","id":5}
	 * yields a TaskGroup named A with id 5 and an empty message, because optString returns "" for
	 * a missing key.
	 */
	public Result parseTaskGroup(String jsonStr)
	{
		Result result = new Result();
		result.setStatus(0);
		if (StringUtils3.isEmpty(jsonStr))
			return result;
		try {
			JSONObject root = new JSONObject(jsonStr);
			int status = root.optInt("status");
			if (status == 1) {
				TaskGroup taskGroup = new TaskGroup();
				String message = root.optString("messages");
				String name = root.optString("name");
				long id = root.optLong("id");
				taskGroup.setName(name);
				taskGroup.setId(id);
				result.setStatus(status);
				result.setMessage(message);
				result.setData(taskGroup);
			}
			else {
				String message = root.optString("messages");
				result.setStatus(status);
				result.setMessage(message);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Copies "status" and "message" as given; a missing status becomes 0 through optInt.
	 */
	public Result parseMessage(String jsonStr)
	{
		Result result = new Result();
		result.setStatus(0);
		if (StringUtils3.isEmpty(jsonStr))
			return result;
		try {
			JSONObject root = new JSONObject(jsonStr);
			int status = root.optInt("status");
			String message = root.optString("message");
			result.setStatus(status);
			result.setMessage(message);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Like parseMessage, but also stores "result" as text in data. optString turns a non-string
	 * value into text, so a number 3 is stored as "3".
	 */
	public Result parseResultData(String jsonStr)
	{
		Result result = new Result();
		result.setStatus(0);
		if (StringUtils3.isEmpty(jsonStr))
			return result;
		try {
			JSONObject root = new JSONObject(jsonStr);
			int status = root.optInt("status");
			String data = root.optString("result");
			String message = root.optString("message");
			result.setStatus(status);
			result.setMessage(message);
			result.setData(data);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Success is read from "result" here, not "status". On 1, the "data" value is read as text and
	 * handed to Gson for GroupRecentData, and the message comes from "msg" instead of "errorMsg".
	 */
	public Result parseRecentGroup(String jsonStr) {
		Result result = new Result();
		result.setStatus(0);
		if (StringUtils3.isEmpty(jsonStr)) {
			return result;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			int code = json.optInt("result");
			if (code == 1) {
				result.setMessage(json.optString("msg"));
				result.setStatus(1);
				result.setData(GsonProvider.fromJson(json.optString("data"), CourseTopicLabel.GroupRecentData.class));
			} else {
				result.setMessage(json.optString("errorMsg"));
				result.setStatus(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Parses only the first element of "data"; any further elements are ignored. A missing or
	 * empty array leaves status 0, and since Exception is caught, a failure in JsonParser also
	 * leaves status 0.
	 */
	public Result parseCloudObject(String jsonStr)
	{
		Result result = new Result();
		result.setStatus(0);
		if (StringUtils3.isEmpty(jsonStr))
			return result;
		try {
			JSONObject root = new JSONObject(jsonStr);
			JSONArray array = root.optJSONArray("data");
			if (null != array && array.length() > 0) {
				CloudObject data = JsonParser.getParser().fromJson(array.get(0).toString(), CloudObject.class);
				result.setData(data);
				result.setStatus(1);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Uses isBlank where the other parsers use isEmpty. The "message" array holds attachments and
	 * "taskList" holds mission groups, each parsed one element at a time. Status and data are set
	 * only after both arrays are read, so a JSONException on a non-object taskList element leaves
	 * status 0 with no data.
	 */
	public Result<List<MissionListData>> parseMissionList(String jsonStr) {
		Result<List<MissionListData>> result = new Result<>();
		result.setStatus(0);
		if (StringUtils3.isBlank(jsonStr)) {
			return result;
		}
		try {
			JSONObject root = new JSONObject(jsonStr);
			int status = root.optInt("status");
			JSONArray messageArray = root.optJSONArray("message");
			JSONArray tasklist = root.optJSONArray("taskList");
			List<Attachment> attachments = new ArrayList<>();
			List<MissionGroup> groups = new ArrayList<>();
			if (messageArray != null) {
				attachments = AttachmentParser.parseAttachmentList(messageArray.toString());
			}
			if (tasklist != null) {
				for (int i = 0; i < tasklist.length(); i++) {
					JSONObject json = tasklist.getJSONObject(i);
					groups.add(JsonParser.getParser().fromJson(json.toString(), MissionGroup.class));
				}
			}
			List<MissionListData> data = buildMissionList(attachments, groups);

			result.setStatus(status);
			result.setData(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Same as parseMessage, except the text comes from "messages".
	 */
	public Result parseMessages(String jsonStr)
	{
		Result result = new Result();
		result.setStatus(0);
		if (StringUtils3.isEmpty(jsonStr))
			return result;
		try {
			JSONObject root = new JSONObject(jsonStr);
			int status = root.optInt("status");
			String message = root.optString("messages");
			result.setStatus(status);
			result.setMessage(message);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Success is read from "result". Status is reset to 0 and raised to 1 only after the ClassTask
	 * parses, so a failure in between leaves 0. On failure, the "errorMsg" text becomes the
	 * message.
	 */
	public Result parseClassTask(String jsonStr)
	{

		Result result = new Result();
		result.setStatus(0);
		if (StringUtils3.isEmpty(jsonStr))
			return result;
		try {
			JSONObject root = new JSONObject(jsonStr);
			int code = root.optInt("result");
			if (code == 1){
				result.setStatus(0);
				JSONObject data = root.optJSONObject("data");
				// A missing "data" object throws here and is caught below, leaving status 0
				// without data.
				ClassTask classTask = JsonParser.getParser().fromJson(data.toString(), ClassTask.class);
				result.setData(classTask);
				result.setStatus(1);
			} else {
				String msg = root.optString("errorMsg");
				result.setStatus(0);
				result.setMessage(msg);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Reads the same two keys as parseMessage and gives the same result.
	 */
	public Result parseStatusMessage(String jsonStr)
	{
		Result result = new Result();
		result.setStatus(0);
		if (StringUtils3.isEmpty(jsonStr))
			return result;
		try {
			JSONObject root = new JSONObject(jsonStr);
			int status = root.optInt("status");
			String message = root.optString("message");
			result.setStatus(status);
			result.setMessage(message);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * On result 1, keeps the raw JSON in rawData, parses "data" into ClassTask objects and
	 * "planList" into TaskGroup objects, and stores the Map from groupTasks as data. An absent
	 * array stays an empty list, so groupTasks still runs.
	 */
	public Result parsePlanList(String jsonStr)
	{

		Result result = new Result();
		result.setStatus(0);
		if (StringUtils3.isEmpty(jsonStr))
			return result;
		try {
			JSONObject root = new JSONObject(jsonStr);
			int code = root.optInt("result");
			if (code == 1){
				String msg = root.optString("msg");
				result.setRawData(jsonStr);
				result.setMessage(msg);
				result.setStatus(1);
				// 返回任务列表和任务组列表
				JSONArray groupArray = root.optJSONArray("planList");
				JSONArray taskArray = root.optJSONArray("data");
				List<ClassTask> data = new ArrayList();
				List<TaskGroup> groups = new ArrayList();
				if (taskArray != null) {
					data = (List<ClassTask>) JsonParser.getParser().fromJson(taskArray.toString(), (new TypeToken<List<ClassTask>>() {}).getType());
				}
				if (groupArray != null) {
					groups = (List<TaskGroup>) JsonParser.getParser().fromJson(groupArray.toString(), (new TypeToken<List<TaskGroup>>() {}).getType());
				}
				result.setData(groupTasks(data, groups));
			} else {
				String msg = root.optString("errorMsg");
				result.setStatus(0);
				result.setMessage(msg);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Wraps every group in a group-type item. No tasks are attached and the fold state is left
	 * untouched.
	 */
	private List<ClassTaskItem> toTaskGroupItems(List<TaskGroup> taskGroups) {
		List<ClassTaskItem> classTaskItems = new ArrayList<>();
		for
		(TaskGroup taskGroup : taskGroups) {
			ClassTaskItem classTaskItem = new ClassTaskItem();
			classTaskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
			classTaskItem.setTaskGroup(taskGroup);
			classTaskItems.add(classTaskItem);
		}
		return classTaskItems;
	}

	/**
	 * Only ever targets the first entry of allGroupTaskItems. If that entry is a group item, each
	 * task with the given status is appended to classTaskItems and to that group's matching status
	 * list, and the group is unfolded. With leftover statuses 0, 1, 0 and status 0, two items are
	 * added. An empty allGroupTaskItems makes the method return before placing anything.
	 */
	private void attachTasksToGroups(List<ClassTask> classTasks, List<ClassTaskItem> classTaskItems, List<ClassTaskItem> allGroupTaskItems, int status) {
		for (ClassTask classTask: classTasks) {
			if (allGroupTaskItems.isEmpty()) {
				return;
			}
			ClassTaskItem common = allGroupTaskItems.get(0);
			if (common.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP && classTask.getStatus() == status) {
				ClassTaskItem classTaskItem = new ClassTaskItem();
				classTaskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
				classTaskItem.setClassTask(classTask);
				classTaskItems.add(classTaskItem);
				if
				(status == 0) {
					common.getTaskGroup().getUnStartList().add(classTaskItem);
				} else if (status == 1) {
					common.getTaskGroup().getStartList().add(classTaskItem);
				} else {
					// Every status other than 0 and 1, not just 2, goes to the end list.
					common.getTaskGroup().getEndList().add(classTaskItem);
				}
				common.setFold(false);
			}
		}
	}

	/**
	 * 任务分组
	 * @param tasks
	 * @param groups
	 * @return
	 */
	private Map<Integer, List<ClassTaskItem>> groupTasks(List<ClassTask> tasks, List<TaskGroup> groups)  {
		//开始的任务组
		List<ClassTaskItem> startGroups = new ArrayList();
		//未开始的任务组
		List<ClassTaskItem> unStartedGroups = new ArrayList();
		//结束的任务组
		List<ClassTaskItem> endGroups = new ArrayList();
		//全部的任务组
		List<ClassTaskItem> allGroups = new ArrayList();
		Map<Integer, List<ClassTaskItem>> datas = new HashMap<>();

		//尚未分配到任务组的任务
		List<ClassTask> taskList = new ArrayList<>();
		// Matched tasks are removed from this copy while distributeTasks loops over the original
		// tasks list. Removing from the list being iterated would throw
		// ConcurrentModificationException. What is left after the three passes are the tasks whose
		// plan id matches no group.
		taskList.addAll(tasks);
		// Only the status-0 pass adds group items to allGroups, so it must run for allGroups to be
		// filled. Each pass creates new item objects, but the TaskGroup objects are shared, so
		// each group collects all three of its status lists.
		distributeTasks(groups, tasks, taskList, allGroups, unStartedGroups, 0);
		distributeTasks(groups, tasks, taskList, allGroups, startGroups, 1);
		distributeTasks(groups, tasks, taskList, allGroups, endGroups, 2);
		//将任务分别放到对应的任务组中
		attachTasksToGroups(taskList, unStartedGroups, allGroups, 0);
		attachTasksToGroups(taskList, startGroups, allGroups, 1);
		attachTasksToGroups(taskList, endGroups, allGroups, 2);
		// allGroups holds only group items, never task items; the per-status lists hold group
		// headers followed by their tasks.
		datas.put(ClassTaskCache.UNSTARED, unStartedGroups);
		datas.put(ClassTaskCache.STARED, startGroups);
		datas.put(ClassTaskCache.ENDED, endGroups);
		datas.put(ClassTaskCache.ALL, allGroups);
		return datas;
	}

	/**
	 * 给所有的组分配任务
	 * @param groups 任务组
	 * @param taskList 全部任务
	 * @param copyList 未分配的任务
	 * @param allList 全部任务列表(转为任务Item用于列表展示)
	 * @param selectList 相同状态的任务列表+列表
	 * @param searchStatus 任务状态
	 */
	private void distributeTasks(List<TaskGroup> groups, List<ClassTask> taskList, List<ClassTask> copyList,
								 List<ClassTaskItem> allList, List<ClassTaskItem> selectList, int searchStatus) {
		// 循环任务组列表，并将其转为可展示的列表（selectList)
		for (TaskGroup taskGroup : groups) {
			// A fresh group item is built for every group on every pass. Within one pass it is the
			// same object across the inner loop, so the contains check below adds the header at
			// most once per pass, before that group's first matching task.
			ClassTaskItem taskGroupItem = new ClassTaskItem();
			taskGroupItem.setGroups(groups);
			taskGroupItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
			taskGroupItem.setTaskGroup(taskGroup);
			if (searchStatus == 0) {
				allList.add(taskGroupItem);
			}
			for (ClassTask classTask: taskList) {
				ClassTaskItem taskItem = new ClassTaskItem();
				taskItem.setGroups(groups);
				taskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
				taskItem.setClassTask(classTask);
				// A task matches only when its plan id equals the group's id and its status equals
				// searchStatus. A matching task also unfolds the group item, while groups without
				// a match keep ClassTaskItem's default fold state.
				if (classTask.getPlanId() == taskGroup.getId() && classTask.getStatus() == searchStatus) {
					if (searchStatus == 0) {
						taskGroup.getUnStartList().add(taskItem);
						taskGroupItem.setFold(false);
					} else if (searchStatus == 1) {
						taskGroup.getStartList().add(taskItem);
						taskGroupItem.setFold(false);
					} else {
						taskGroup.getEndList().add(taskItem);
						taskGroupItem.setFold(false);
					}
					//selectList不包含该任务组
					if (!selectList.contains(taskGroupItem)) {
						selectList.add(taskGroupItem);
					}
					selectList.add(taskItem);
					// copyList is a separate list from taskList, so this removal does not disturb
					// the loop over taskList.
					copyList.remove(classTask);
				}
			}
		}
	}
	
	/**
	 * Reads only the first element of "data" and then its "person" object. The person's "count" is
	 * saved to SharedPrefs under "count" before its "data" list is checked, so it is stored even
	 * when that list is missing. Each friend is built from "username", "userid" and "avatarurl".
	 * Status becomes 1 only after all friends are read, so an empty friend array gives status 1
	 * with an empty list.
	 */
	public Result<List<ContactPersonInfo>> parseContacts(String jsonStr) {
		Result<List<ContactPersonInfo>> result = new Result<>();
		result.setStatus(0);
		if (StringUtils3.isEmpty(jsonStr)) {
			return result;
		}
		try {
			JSONObject root = new JSONObject(jsonStr);
			JSONArray jsonArray = root.optJSONArray("data");
			if (null != jsonArray) {
				JSONObject friends = jsonArray.optJSONObject(0);
				JSONObject father = friends == null ? null : friends.optJSONObject("person");
				if (father == null) {
					return result;
				}
				String count = father.optString("count");
				SharedPrefs.save(AppManager.getInstance().getApp(), "count",
						count);
				JSONArray friendsList = father.optJSONArray("data");
				if (friendsList == null) {
					return result;
				}
				List<ContactPersonInfo> contactPersonInfos = new ArrayList<>();
				for (int i = 0; i < friendsList.length(); i++) {
					JSONObject tempJson = friendsList.optJSONObject(i);
					ContactPersonInfo friendInfo = new ContactPersonInfo();
					friendInfo.setName(tempJson.optString("username"));
					friendInfo.setPuid(tempJson.optString("userid"));
					friendInfo.setPic(tempJson.optString("avatarurl"));
					contactPersonInfos.add(friendInfo);
				}
				result.setStatus(1);
				result.setData(contactPersonInfos);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Produces one MissionListData per mission group, in group order, each holding the attachments
	 * whose att_chat_course plan id equals the group id under StringUtils3.isEqual. Attachments
	 * without att_chat_course are skipped. For groups g1 and g2 and attachments with plan ids g1,
	 * none and g1, g1 gets two attachments and g2 gets an empty list.
	 */
	private List<MissionListData> buildMissionList(List<Attachment> attachments, List<MissionGroup> taskList) {
		List<MissionListData> data = new ArrayList<>();
		for (MissionGroup missionGroup: taskList) {
			MissionListData missionListData = new MissionListData();
			missionListData.setMissionGroup(missionGroup);
			List<Attachment> attachmentList = new ArrayList<>();
			for (Attachment attachment: attachments) {
				AttChatCourse attChatCourse = attachment.getAtt_chat_course();
				if (attChatCourse != null) {
					if (StringUtils3.isEqual(missionGroup.getId(), attChatCourse.getPlanId())) {
						attachmentList.add(attachment);
					}
				}
			}
			missionListData.setMissionList(attachmentList);
			data.add(missionListData);
		}
		return data;
	}

}
