/*
 * Medical case record that holds both the raw fields with serialized names (the @Expose fields,
 * with show and prescription as JSON strings) and lists derived from them for display. The full
 * constructor stores the fields and then runs parseShowing and parsePrescription, which fill
 * showingItems, imgUrls, herbs and prescriptionImgs and may raise type to IMGTYPE; the no-argument
 * and (id, uid) constructors skip parsing, so those lists stay empty. The static createShowContent
 * and createPrescritionContent build the show and prescription JSON strings, and getEntryMRItem
 * rebuilds an item from a JSON object, marked SYNCED.
 */
package com.evrovan.medicalrecord.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.imageuploader.EntryItemPrescription;
import com.evrovan.medicalrecord.imageuploader.EntryItemShowing;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntryMRItem {
	/**
	 * 病例的基本显示类型和操作类型
	 */
	public static final int NORMALTYPE = 0;          // 普通，无图片
	public static final int IMGTYPE = 1;             // 有图片
	public static final int ADDTYPE = 0;             // 添加病例类型
	public static final int EDITTYPE = 1;            // 编辑病例类型
	public static final int DELETETYPE = 2;          // 删除病例类型
	public static final int FIRST = 0;               // 首次就诊
	public static final int SECOND = 1;              // 复诊
	public static final int SYNCED = 0;              // 病例是否已经同步到服务器
	public static final int UNSYNC = 1;              // 病例尚未同步到服务器
	public static final int IMGLENGTH = 3;           // 检索列表中的最大图片显示个数

	/**
	 * 内部字段
	 * bagName  医案包名称
	 * detailShow  病例详情页面显示
	 * pendingDeleteLocalFileUris  待删除的图片url
	 * showSummary  检索列表的显示内容
	 * type  病例展示内容所属的类型（IMGTYPE or NORMALTYPE）
	 * editType 病例编辑类型（ADDTYPE or EDITTYPE）
	 * imgUrls 病例展示内容中的图片地址（服务器地址）
	 * herbs  病例处方中的药方
	 * prescriptionImgs  处方图片（服务器图片地址）
	 * showingItems  病例描述内容
	 */
	private String bagName;
	private String detailShow;
	/**
	 * Starts as NORMALTYPE; parseShowing overwrites it from the JSON "type" field, and either
	 * parse step can set IMGTYPE once images are found.
	 */
	private int type = NORMALTYPE;
	private int editType = ADDTYPE;
	/**
	 * Created lazily by addPendingDeleteLocalFileUri, so it is null until the first call.
	 */
	private HashMap<String, String> pendingDeleteLocalFileUris;
	/**
	 * Text of the first show segment with every <...> tag removed; it stays null until
	 * parseShowing reaches that step, and getShowSummary turns null into "".
	 */
	private String showSummary;
	/**
	 * Within this class these four lists are only appended to, by the parse methods; nothing here
	 * clears them, so parsing twice adds a second set.
	 */
	private ArrayList<String> imgUrls = new ArrayList<String>();
	private ArrayList<InputHerb> herbs = new ArrayList<InputHerb>();
	private ArrayList<String> prescriptionImgs = new ArrayList<String>();
	private ArrayList<MRShowingItem> showingItems = new ArrayList<MRShowingItem>();

	/**
	 * 内部-外部字段
	 */
	@Expose
	@SerializedName("id")
	private String id;             // 唯一id（用于标志病例信息的唯一性）
	@Expose
	@SerializedName("uid")
	private String uid;          // 用户账户信息的id
	@Expose
	@SerializedName("subsequent")
	private int subSequent;            // 病例是否是复诊 0:首次就诊，1：复诊
	@Expose
	@SerializedName("own_dir")
	private String bagId;           // 医案包id
	@Expose
	@SerializedName("create_time")
	private long create_timestamp;    // 病例创建时间
	@Expose
	@SerializedName("update_time")
	private long update_timestamp;    // 病例更新时间
	@Expose
	@SerializedName("patient_name")
	private String name;          // 患者姓名
	@Expose
	@SerializedName("patient_sex")
	private int sex;             // 患者性别
	@Expose
	@SerializedName("patient_age")
	private int age;             // 患者年龄
	@Expose
	@SerializedName("disease_name")
	private String disease;         // 病症名称
	@Expose
	@SerializedName("disease_judge")
	private String judge;           // 辨证内容
	@Expose
	@SerializedName("disease_showing")
	private String show;         // 看诊内容（json格式）
	@Expose
	@SerializedName("prescription")
	private String prescription;          // 处方内容（json格式）

	/**
	 * sync 用于标志病例是否已经同步到服务器
	 * delete 用于标志病例是否已经作废
	 */
	private int sync;
	private int delete;
	public static final int UNDELETE = 0;
	public static final int DELETED = 1;

	@Expose
	@SerializedName("judge_time")
	private long judgeTime;           // 辨证时间

	public EntryMRItem() {
		super();
	}

	/**
	 * Stores only id and uid; no parsing runs and every other field keeps its default.
	 */
	public EntryMRItem(String id, String uid) {
		this.id = id;
		this.uid = uid;
	}

	/**
	 * 全参构造方法
	 * id  当前医案id
	 * uid  用户账户的id
	 * subSequent  0：非复诊，1：复诊
	 * bagId  所绑定的医案包的id
	 * create_timestamp  创建时间的时间戳
	 * update_timestamp  更新时间的时间戳
	 * judgeTime  辨证这一步的时间
	 * name 患者姓名，可以为空
	 * sex 患者性别
	 * disease 病症名称，可以为空
	 * judge  辨证编辑框内容
	 * show  看诊编辑框内容（图文混编）
	 * prescription  处方编辑框内容（图文混编）
	 * sync 病例是否同步到服务器，0：已经同步到服务器，1：没有同步到服务器
	 */
	public EntryMRItem(String id, String uid, int subSequent, String bagId,
	                   long create_timestamp, long update_timestamp, String name,
	                   int sex, int age, String disease, String judge, String show,
	                   String prescription, long judgeTime, int sync) {
		this.id = id;
		this.uid = uid;
		this.subSequent = subSequent;
		this.bagId = bagId;
		this.create_timestamp = create_timestamp;
		this.update_timestamp = update_timestamp;
		this.name = name;
		this.sex = sex;
		this.age = age;
		this.disease = disease;
		this.judge = judge;
		this.show = show;
		this.prescription = prescription;
		this.judgeTime = judgeTime;
		this.sync = sync;
		this.delete = UNDELETE;
		// parseShowing must run first: it assigns type from the JSON, whereas parsePrescription
		// only ever raises it to IMGTYPE, so a prescription image still wins when the show JSON
		// says NORMALTYPE.
		parseShowing();
		parsePrescription();
	}

	/**
	 * 创建尚未同步到服务器的病例
	 */
	public EntryMRItem(String id, String uid, int subSequent, String bagId,
	                   long create_timestamp, long update_timestamp, String name,
	                   int sex, int age, String disease, String judge, String show,
	                   String prescription, long judgeTime) {
		this(id, uid, subSequent, bagId, create_timestamp, update_timestamp,
				name, sex, age, disease, judge, show, prescription, judgeTime, UNSYNC);
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getAge() {
		return age;
	}

	public void setSubSequent(int subSequent) {
		this.subSequent = subSequent;
	}

	public int getSubSequent() {
		return this.subSequent;
	}

	public void setBagId(String bagId) {
		this.bagId = bagId;
	}

	public String getBagId() {
		// A missing bag id reads as "-1", the same default getEntryMRItem uses when own_dir is
		// absent.
		return bagId == null ? "-1" : bagId;
	}

	public void setBagName(String bagName) {
		this.bagName = bagName;
	}

	public String getBagName() {
		return bagName == null ? "" : bagName;
	}

	public void setCreateTimestamp(long create_timestamp) {
		this.create_timestamp = create_timestamp;
	}

	public long getCreateTimestamp() {
		return this.create_timestamp;
	}

	public void setUpdateTimestamp(long update_timestamp) {
		this.update_timestamp = update_timestamp;
	}

	public long getUpdateTimestamp() {
		return this.update_timestamp;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getSex() {
		return sex;
	}

	public void setDisease(String disease) {
		this.disease = disease;
	}

	public String getDisease() {
		return disease == null ? "" : disease;
	}

	public void setJudge(String judge) {
		this.judge = judge;
	}

	public String getJudge() {
		return judge == null ? "" : judge;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getShow() {
		return show == null ? "" : show;
	}

	public void setPrescription(String prescription) {
		this.prescription = prescription;
	}

	public String getPrescription() {
		return prescription == null ? "" : prescription;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

	public int getSync() {
		return this.sync;
	}

	public void setDelete(int delete) {
		this.delete = delete;
	}

	public int getDelete() {
		return this.delete;
	}

	/**
	 * Standalone check of the placeholder pattern: for "<1><2><3>" the lazy .*? stops at each
	 * first '>', printing 1h, 2h and 3h, while a greedy .* would match one group, "1><2><3".
	 */
	public static void main(String[] args) {
		String anchors = "<1><2><3>";
		Pattern pattern = Pattern.compile("<(.*?)>");
		Matcher matcher = pattern.matcher(anchors);
		while (matcher.find()) {
			System.out.println(matcher.group(1) + "h");
		}
	}

	//获取检索列表信息
	public String getShowSummary() {
		return showSummary != null ? showSummary : "";
	}

	public void setEditType(int editType) {
		this.editType = editType;
	}


	/**
	 * 获取当前病例的编辑类型（ADDTYPE or EDITTYPE）
	 */
	public int getEditType() {
		return this.editType;
	}

	public void setJudgeTime(long judgeTime) {
		this.judgeTime = judgeTime;
	}

	public long getJudgeTime() {
		return this.judgeTime;
	}

	// 获取所有图片信息
	public ArrayList<String> getImgUrls() {
		// Returns the live list, not a copy, so changes made by callers alter this item.
		return imgUrls;
	}

	// 获取所有处方药品信息
	public ArrayList<InputHerb> getHerbs() {
		return herbs;
	}

	// 获取处方图片
	public ArrayList<String> getPrescriptionImgs() {
		return prescriptionImgs;
	}

	// 获取该医案中描述看诊信息
	public ArrayList<MRShowingItem> getShowingItems() {
		return showingItems;
	}

	/**
	 * Expects show as {"type": n, "content": {"text": ..., "imgs": {key: url}}}; text is split on
	 * AppConfig.DEFAULTSPLIT, which String.split treats as a regular expression.
	 */
	public void parseShowing() {
		try {
			JsonParser parser = new JsonParser();
			// Any exception, such as one from a null, malformed or non-object show, lands in the
			// catch below and leaves the lists with whatever was added before it.
			JsonElement element = parser.parse(show);
			if (element != null) {
				JsonObject obj = element.getAsJsonObject();
				type = DefaultGsonUtil.getAsInt(obj, "type", NORMALTYPE);
				obj = DefaultGsonUtil.getAsJsonObject(obj, "content", null);
				if (obj != null) {
					String showContent = DefaultGsonUtil.getAsString(obj, "text", "");
					String[] showContents = showContent.split(AppConfig.DEFAULTSPLIT);
					detailShow = showContents[0];
					// The lazy <.*?> removes each tag separately, e.g. "a<0>b<1>" becomes "ab".
					showSummary = detailShow.replaceAll("<.*?>", "");
					obj = DefaultGsonUtil.getAsJsonObject(obj, "imgs", null);
					// 没有图片时只拼接文字
					if (obj == null) {
						// Without an imgs object every segment is stripped of tags and all are
						// joined into one NORMALTYPE item, e.g. "hi" and "<0>" give one item "hi";
						// an all-empty result adds nothing.
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < showContents.length; i++) {
							String s = showContents[i].replaceAll("<.*?>", "");
							if (s != null && !"".equals(s)) {
								builder.append(s);
							}
						}
						String builderStr = builder.toString();
						if (builderStr != null && !"".equals(builderStr)) {
							showingItems.add(new MRShowingItem(NORMALTYPE, builderStr));
						}
					} else {
						// With imgs present, a segment wrapped in < and > is read as image
						// placeholders and any other non-empty segment becomes a text item, so
						// text and images keep the order of the segments.
						for (int i = 0; i < showContents.length; i++) {
							String s = showContents[i];
							if (s.startsWith("<") && s.endsWith(">")) {
								Pattern pattern = Pattern.compile("<(.*?)>");
								Matcher matcher = pattern.matcher(s);
								while (matcher.find()) {
									String key = matcher.group(1);
									// A key with no entry in imgs is dropped, while a found key
									// adds both a showing item and an imgUrls entry. For text "x"
									// + split + "<0><1>" and imgs {"0":"a","1":"b"} the items are
									// text x, image a (key 0) and image b (key 1).
									String url = DefaultGsonUtil.getAsString(obj, key, null);
									if (url != null) {
										showingItems.add(new MRShowingItem(IMGTYPE, url, key));
										imgUrls.add(url);
									}
								}
							} else {
								if (s != null && !"".equals(s)) {
									showingItems.add(new MRShowingItem(NORMALTYPE, s));
								}
							}
						}
					}
					// This only raises type; when no image is found, the value read from the JSON
					// "type" field stays.
					if (imgUrls.size() > 0) {
						this.type = IMGTYPE;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects prescription as {"text": [{"title", "weight"}...], "imgs": [url...]}; absent arrays
	 * default to empty, and a missing title or weight becomes "" or 0.0.
	 */
	public void parsePrescription() {
		try {
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(prescription);
			if (element != null) {
				JsonObject obj = element.getAsJsonObject();
				if (obj != null) {
					// This local herbs shadows the field, hence the this.herbs below.
					JsonArray herbs = DefaultGsonUtil.getAsJsonArray(obj, "text", new JsonArray());
					JsonArray imgs = DefaultGsonUtil.getAsJsonArray(obj, "imgs", new JsonArray());
					for (JsonElement ele : herbs) {
						JsonObject herb = ele.getAsJsonObject();
						this.herbs.add(new InputHerb(DefaultGsonUtil.getAsString(herb, "title", ""), DefaultGsonUtil
								.getAsFloat(herb, "weight", 0.0f)));
					}
					for (JsonElement ele : imgs) {
						prescriptionImgs.add(ele.getAsString());
					}
					if (prescriptionImgs.size() > 0) {
						this.type = IMGTYPE;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 药方队列转化为json字符串
	public static String herbsToJson(ArrayList<InputHerb> herbs) {
		// Writes each herb as {"title", "weight"}, the same keys that jsonToHerbs and
		// parsePrescription read; herbs must not be null, since the loop dereferences it.
		JsonArray array = new JsonArray();
		for (InputHerb herb : herbs) {
			JsonObject object = new JsonObject();
			object.addProperty("title", herb.getHerbName());
			object.addProperty("weight", herb.getHerbWeight());
			array.add(object);
		}
		return array.toString();
	}

	// json字符串数据转化为药方数组
	public static ArrayList<InputHerb> jsonToHerbs(String json) {
		// Returns an empty list on bad input, or the herbs read before the first bad element, and
		// never null.
		ArrayList<InputHerb> herbs = new ArrayList<InputHerb>();
		try {
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(json);
			JsonArray array = element.getAsJsonArray();
			for (JsonElement ele : array) {
				JsonObject herb = ele.getAsJsonObject();
				herbs.add(new InputHerb(DefaultGsonUtil.getAsString(herb, "title", ""), DefaultGsonUtil
						.getAsFloat(herb, "weight", 0.0f)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return herbs;
	}

	public static EntryMRItem getEntryMRItem(JsonObject obj) {
		// Reads the keys named by the @SerializedName annotations; a missing judge_time defaults
		// to the current time and a missing own_dir to "-1". Returns null unless both id and uid
		// are present; otherwise the item is built through the full constructor, so it is parsed
		// and marked SYNCED.
		String id = DefaultGsonUtil.getAsString(obj, "id", null);
		String uid = DefaultGsonUtil.getAsString(obj, "uid", null);
		int subsequent = DefaultGsonUtil.getAsInt(obj, "subsequent", 0);
		String bagId = DefaultGsonUtil.getAsString(obj, "own_dir", "-1");
		long create_timestamp = DefaultGsonUtil.getAsLong(obj, "create_time", 0L);
		long update_timestamp = DefaultGsonUtil.getAsLong(obj, "update_time", 0L);
		String name = DefaultGsonUtil.getAsString(obj, "patient_name", "");
		int sex = DefaultGsonUtil.getAsInt(obj, "patient_sex", 0);
		int age = DefaultGsonUtil.getAsInt(obj, "patient_age", 0);
		String disease = DefaultGsonUtil.getAsString(obj, "disease_name", "");
		String judge = DefaultGsonUtil.getAsString(obj, "disease_judge", null);
		String show = DefaultGsonUtil.getAsString(obj, "disease_showing", null);
		String prescription = DefaultGsonUtil.getAsString(obj, "prescription", null);
		long judge_time = DefaultGsonUtil.getAsLong(obj, "judge_time", System.currentTimeMillis());
		if (id != null && uid != null) {
			return new EntryMRItem(id, uid, subsequent, bagId, create_timestamp,
					update_timestamp, name, sex, age, disease, judge,
					show, prescription, judge_time, SYNCED);
		}
		return null;
	}

	/**
	 * 待删除的图片url的map
	 */
	public void addPendingDeleteLocalFileUri(String uri, String url) {
		// A later call with the same uri replaces its url, since the map is keyed by uri.
		if (pendingDeleteLocalFileUris == null) {
			pendingDeleteLocalFileUris = new HashMap<String, String>();
		}
		pendingDeleteLocalFileUris.put(uri, url);
	}

	/**
	 * 获取待删除图片列表
	 */
	public HashMap<String, String> getPendingDeleteLocalFileUris() {
		// Returns null if nothing was ever added, not an empty map.
		return pendingDeleteLocalFileUris;
	}


	/**
	 * 创建本地显示内容的json字符串
	 * 每一张图片的占位均是以尖括号包裹的序号
	 */
	public static String createShowContent(String show, ArrayList<String> showImgs) {
		// Image i is written as the placeholder <i> and stored under key "i", the form
		// parseShowing looks up; e.g. show "abc" with [u0, u1] gives "abc" + DEFAULTSPLIT +
		// "<0><1>" and {"0": u0, "1": u1}. A null or empty list leaves show unchanged, with an
		// empty map and NORMALTYPE.
		HashMap<String, String> imgUrls = new HashMap<String, String>();
		int type = NORMALTYPE;
		if (showImgs != null && showImgs.size() > 0) {
			type = IMGTYPE;
			// A null show becomes the text "null" here through string concatenation.
			show = show + AppConfig.DEFAULTSPLIT;
			for (int i = 0, len = showImgs.size(); i < len; i++) {
				show = show + "<" + i + ">";
				imgUrls.put("" + i, showImgs.get(i));
			}
		}
		EntryItemShowing entryItemShowing = new EntryItemShowing(show, imgUrls, type);
		return AppUtil.toJson(entryItemShowing);
	}

	// 创建处方内容
	public static String createPrescritionContent(ArrayList<InputHerb> herbs, ArrayList<String> prescriptionImgs) {
		// Null lists are replaced with empty ones, so EntryItemPrescription never receives null.
		if (herbs == null)
			herbs = new ArrayList<InputHerb>();
		if (prescriptionImgs == null)
			prescriptionImgs = new ArrayList<String>();
		EntryItemPrescription entryItemPrescription = new EntryItemPrescription(herbs, prescriptionImgs);
		return AppUtil.toJson(entryItemPrescription);
	}
}
