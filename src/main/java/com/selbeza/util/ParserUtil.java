/*
 * Turns JSON strings into CustomInfo, CommentInfo and Plus18Info objects through one shared,
 * leniently configured Jackson mapper. The static initializer builds the mapper once when the
 * class loads, and each parse method then reads it through getParserMapper. Each parse method
 * returns null for null or empty input and for any exception thrown while reading. parserPlus18
 * prints the stack trace on failure, while the other two drop the exception without output.
 */
package com.selbeza.util;

import com.selbeza.data.CommentInfo;
import com.selbeza.data.CustomInfo;
import com.selbeza.data.Plus18Info;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.util.StdDateFormat;

public class ParserUtil {
	
	/**
	 * Shared by every parse method; a later initMapper call swaps in a fresh instance.
	 */
	private static ObjectMapper mapper;
	
	static {
		
		initMapper();
	}
	
	/**
	 * Calling this again replaces the mapper rather than changing the existing one.
	 */
	public static void initMapper() {
		mapper = new ObjectMapper();
		mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, false);
		mapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER,
				true);
		mapper.configure(
				JsonGenerator.Feature.AUTO_CLOSE_JSON_CONTENT,
				false);

		SerializationConfig sconfig = mapper.getSerializationConfig();
		// The with/without calls return new config objects, so each result is reassigned and
		// installed with setSerializationConfig at the end.
		sconfig = sconfig
				.withSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		sconfig = sconfig
				.withDateFormat(StdDateFormat
						.getBlueprintISO8601Format());
		// With timestamps disabled, dates are written as ISO-8601 strings in the format set just
		// above instead of numbers.
		sconfig = sconfig.without(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS);
		sconfig = sconfig.without(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES);
		sconfig = sconfig.without(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS);
		mapper.setSerializationConfig(sconfig);

		DeserializationConfig dconfig = mapper.getDeserializationConfig();
		// Unknown JSON fields are skipped, a JSON null for a primitive field does not throw, and
		// an empty string is read as a null object.
		dconfig = dconfig.without(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
		dconfig = dconfig.without(DeserializationConfig.Feature.FAIL_ON_NULL_FOR_PRIMITIVES);
		dconfig = dconfig
				.with(DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
		mapper.setDeserializationConfig(dconfig);
	}
	
	public static ObjectMapper getParserMapper() {
		return mapper;
	}
	
	/**
	 * 解析单张漫画的取页JSON
	 * {"code":1,"data":[{"pic":"1.jpg","location":[1,"x1",1,"y1",1,"x2",1,"y2"],"margin":"hit"}]}
	 * @param jsonStr
	 * @return
	 */
	public static CustomInfo parserImage(String jsonStr) {
		CustomInfo customInfo = null;
		// Empty input short-circuits to null without calling the mapper.
		if(jsonStr==null || jsonStr.length()==0) return customInfo;
		try {
			// On any parse exception customInfo stays null, so callers must check for null.
			customInfo = getParserMapper().readValue(jsonStr, CustomInfo.class);
		}catch (Exception e) {
		}
		return customInfo;
	}
	
	/**
	 {  "cid": "8f41b4f0da872ac424afc96d264e2c3b",  //评论主键md5
	    "comment_id": "8f41b4f0da872ac424afc96d264e2c3b", //评论编号
	    "catid": 0, //分类id
	    "userid": 0, //用户ID
	    "ding": 0, //顶的次数
	    "caid": 0, //原创作者ID
	    "sort_id": "8f41b4f0da872ac424afc96d264e2c3b", //评论排序序号
	    "sort_num": 998, //排序base值
	    "vote_num": 0, //投票次数
	    "vote_each": 5, //单次投票限制
	    "vote_limit": 3, //最终投票允许次数
	    "order_id": 0, //单元内排序充值序号
	    "username": "示例用户", //评论用户名
	    "created_at": 1458119521, //发布时间
	    "ip": "203.0.113.5", //IP数字形式
	    "ipadd": "示例地区", //IP地址
	    "content": "示例评论内容", //评论内容
	    "status": 1, //评论状态  0:隐藏  1:显示 2(待考证) 3:作者删除
	 }
	 */
	public static CommentInfo parserComment(String jsonStr) {
		CommentInfo commentInfo = null;
		if(jsonStr==null || jsonStr.length()==0) return commentInfo;
		try {
			commentInfo = getParserMapper().readValue(jsonStr, CommentInfo.class);
		}catch (Exception e) {
		}
		return commentInfo;
	}
	
	/**
	 * {"deadLine":1476235200}
	 * @param jsonStr
	 * @return
	 */
	public static Plus18Info parserPlus18(String jsonStr) {
		Plus18Info plus18Info = null;
		if(jsonStr==null || jsonStr.length()==0) return plus18Info;
		try {
			plus18Info = getParserMapper().readValue(jsonStr, Plus18Info.class);
		}catch (Exception e) {
			// Unlike the other parse methods, this one logs the failure before returning null.
			e.printStackTrace();
		}
		return plus18Info;
	}

}
