package com.ralbefen.common.util;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* @Class ItemName : Mapper
* @Description : 주어진 map의 key값과 일치하는 token position의 값을 치환하여 원하는 결과를 얻습니다. 
* 	사용자가 begin delimeter와 end delimeter를 직접 정의하여 사용할 수 있습니다.
*  <br>*** sample code ***
*  <pre> 
*	HashMap map = new HashMap();
*	map.put("NAME", "홍 길동");
*	map.put("SEX", "MALE");
*	map.put("BIRTH", "1900년 1월 1일");
*	String str = Mapper.mapping("고객님의 성명은 <NAME>이고 성별은 <SEX> 생년월일은 <BIRTH>입니다.", map, "<", ">");
*	--->
*	"고객님의 성명은 홍 길동이고 성별은 MALE 생년월일은 1900년 1월 1일입니다."
*	</pre>
*/
public class Mapper {
	private static final Logger logger = LoggerFactory.getLogger(Mapper.class);

	/**
	* 주어진 map의 key값과 일치하는 token position의 값을 치환하여 원하는 결과를 얻어 옵니다. 
	* map 객체안에 key에 대응하는 list객체를 포함하고 있을 경우 [index]를 사용하면 해당 index의 value값을 가져옵니다. 위 사용 예를 참조하십시오.
	* 예를 들어 "WEB웹메일안내 <MAIL[0].MAIL_LINK> $BTNL8$" 문자열이고 map객체 안의 MAIL name에 mapping되는 
	* List 객체 3개의 map을 포함하고 있으면 List객체는 아래와 같이 mapping되어 있어야 합니다.
	* "MAIL[0].MAIL_LINK"의 의미는 list객체 3개 중에 첫번째 list(0)번째 mapping정보 중 "MAIL_LINK"라는 key에 대응하는 value를 가져옵니다.
	* <pre>{@code
	* List[MAIL]
	* List[0] --> HashMap(3) {"MAIL_LINK":"aaa", "MAIL1":"bbb", "MAIL2":"ccc"}
	* List[1] --> HashMap(3) {"MAIL_LINK":"ddd", "MAIL1":"eee", "MAIL2":"fff"}
	* List[2] --> HashMap(3) {"MAIL_LINK":"ggg", "MAIL1":"hhh", "MAIL2":"iii"}
	 * }</pre>
	* @param str 입력문자열. mapping할 변수는 "begin delimeter + 변수명 + end delementer" 형태로 입력.
	* @param map 문자열 변환하기 위해 변수명과 변수값의 정보를 갖고 있는 map 객체
	* @param beginDelim 변수명 시작을 표시하는 begin delimeter
	* @param endDelim 변수명 끝을 표시하는 end delimeter
	* @return 변환 후 문자열
	*/
	public static String mapping(String str, Map<String, Object> map, String beginDelim, String endDelim) {

		StringWriter out               = null;
		Tokenizer tokenizer            = null;
		String lineBuf                 = null;

		try {
			// Literal text is copied as is. Each key between the delimiters is replaced by its
			// value's toString(), trimmed.
			tokenizer = new Tokenizer(str, beginDelim, endDelim);
			out = new StringWriter();
			while (tokenizer.hasMoreTokens()) {
				Token token = tokenizer.nextToken();
				if (token.isToken()) {
					try {
						String key = token.getValue();
						int openIndex = key.indexOf('[');

						if (openIndex == -1) {
							// Plain key: a missing key or null value throws here and falls to the
							// catch below.
							lineBuf = StringUtil.defaultString(map.get(key).toString()).trim();
						} else {
							int closeIndex = key.indexOf(']');
							int dotIndex = key.lastIndexOf('.');
							// "NAME[i]" with no dot writes list element i itself. "NAME[i].ATTR"
							// reads ATTR from the map at index i; the attribute is taken after the
							// last dot.
							if (dotIndex == -1) {
								String nameKey = key.substring(0, openIndex);
								String indexNo = key.substring(openIndex + 1, closeIndex);
								@SuppressWarnings("unchecked")
                                List<Object> list = (List<Object>)map.get(nameKey);
								// 앞,뒤 공백 제거
								lineBuf = StringUtil.defaultString(list.get(NumberUtil.toInt(indexNo)).toString()).trim();
							} else {
								String nameKey = key.substring(0, openIndex);
								String indexNo = key.substring(openIndex + 1, closeIndex);
								String attrKey = key.substring(dotIndex + 1);
								@SuppressWarnings("unchecked")
								List<Map<String, Object>> list = (List<Map<String, Object>>)map.get(nameKey);
								Map<String, Object> subMap = list.get(NumberUtil.toInt(indexNo));
								// 앞,뒤 공백 제거
								lineBuf = StringUtil.defaultString(subMap.get(attrKey).toString()).trim();
							}
						}
					} catch (Exception e) {
						// Any lookup failure writes the bare key without its delimiters, e.g.
						// "<AGE>" with no AGE entry becomes "AGE".
						lineBuf = token.getValue();
					}
				} else {
					lineBuf = token.getValue();
				}
				out.write(lineBuf);
			}
			return out.toString();
		} catch (Exception e) {
			// If tokenizing itself fails, the input string is returned unchanged.
			return str;
		}
	}
}
