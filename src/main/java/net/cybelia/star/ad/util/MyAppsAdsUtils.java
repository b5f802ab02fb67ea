/*
 * Builds app-ad lists from two sources: attributes of an Android XML resource, giving MyAppAdData
 * with resolved string and drawable ids, and an XML document fetched over HTTP or passed in as a
 * stream, giving AppAdData. getAdApps fetches and delegates to analyzeXML, which AppsAdsUtils also
 * calls on its cached copy; analyzeXML reads the root's direct <app> children and their name,
 * desc, icon and url sub-elements through getNodeValue.
 */
package net.cybelia.star.ad.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.cybelia.star.ad.data.AppAdData;
import net.cybelia.star.ad.data.MyAppAdData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 应用广告(从xml资源文件或者网络读取)
 * 
 */
public class MyAppsAdsUtils {

	/**
	 * APP, NAME, DESC, ICON and URL serve both parsers, as attribute names in getMyAppsAds and as
	 * element names in analyzeXML; IMAGE is read only as an attribute.
	 */
	private static final String APP = "app";
	private static final String NAME = "name";
	private static final String DESC = "desc";
	private static final String ICON = "icon";
	private static final String IMAGE = "image";
	private static final String URL = "url";

	/**
	 * 〖解析本地xml资源中的应用广告信息〗<br/>
	 * <pre>
	 * ① name和desc若为字符串资源名，则取对应的字符串
	 * ② icon为drawable资源名
	 * </pre>
	 * @param context 上下文
	 * @param resId 资源ID
	 * @return 返回ArrayList<MyAppAdData>集合信息
	 */
	public static ArrayList<MyAppAdData> getMyAppsAds(Context context, int resId) {
		Resources resources = context.getResources();
		XmlResourceParser parser = resources.getXml(resId);
		ArrayList<MyAppAdData> myAppAdDatas = null;
		try {
			// The list is created before parsing, so a parse error returns the entries read so far
			// instead of null.
			myAppAdDatas = new ArrayList<MyAppAdData>();
			while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) { // 文档结束
				if ((parser.getEventType() == XmlResourceParser.START_TAG) // 事件的类型为开始标签
						&& (parser.getName().endsWith(APP))) { // 并且当前标签为app
					String name = parser.getAttributeValue(null, NAME); // 名称
					// A name that matches a string resource in this package is replaced by its
					// text; otherwise getIdentifier returns 0 and the raw attribute value is kept.
					int nameId = resources.getIdentifier(name, "string",
							context.getPackageName());
					if (nameId != 0) {
						name = resources.getString(nameId);
					}
					
					String description = parser.getAttributeValue(null, DESC); // 描述
					int descId = resources.getIdentifier(description, "string",
							context.getPackageName());
					if (descId != 0) {
						description = resources.getString(descId);
					}

					String strIconId = parser.getAttributeValue(null, ICON); // 图标
					// An icon name with no matching drawable yields 0, which is stored as the icon
					// id unchanged.
					int iconId = context.getResources().getIdentifier(strIconId, "drawable", context.getPackageName());
					
					String image = parser.getAttributeValue(null, IMAGE); // 图片
					String url = parser.getAttributeValue(null, URL); // URL
					myAppAdDatas.add(new MyAppAdData(image, name, description, url, iconId));
				}
				// next must advance past every event, not only app tags, or the loop would never
				// reach END_DOCUMENT.
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after both normal completion and caught parse errors, releasing the resource
			// parser.
			parser.close();
		}
		return myAppAdDatas;
	}
	
	/**
	 * 获取网络的App广告
	 * @param api 网络地址
	 * @return
	 */
	public static ArrayList<AppAdData> getAdApps(String api) {
		InputStream is = null;
		HttpURLConnection conn = null;
		ArrayList<AppAdData> datas;
		if (!TextUtils.isEmpty(api)) { // 如果不为空
			String lowerApi = api.toLowerCase(Locale.CHINESE); // api的小写形式，用于判断协议
			if (!lowerApi.startsWith("http://") && !lowerApi.startsWith("https://")) { // 如果不是http://或https://开头
				api = "http://" + api; // 为其添加http开头
			}
			try {
				URL url = new URL(api);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(6 * 1000);
				conn.setReadTimeout(6 * 1000);
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) { // 如果连接成功
					is = conn.getInputStream();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even when no stream was obtained; analyzeXML then returns null, which becomes
			// this method's result for an unreachable address or a non-200 status.
			datas = analyzeXML(is);
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		} else {
			datas = null;
		}
		return datas;
	}
	
	/**
	 * 解析XML文件，并把文件中内容转换为App广告信息
	 * @param is XML输入流
	 */
	public static ArrayList<AppAdData> analyzeXML(InputStream is) {
		ArrayList<AppAdData> datas = null;
		if (is != null) {
			datas = new ArrayList<AppAdData>();
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// 禁止解析外部实体
				try {
					// Turns off external entity resolution; a parser that does not support a
					// feature throws, which is ignored so parsing still proceeds.
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder builder = dbf.newDocumentBuilder();
				Document document = builder.parse(is);
				Element element = document.getDocumentElement(); // 获取到根节点
				if (element.getNodeType() == Node.ELEMENT_NODE) { // 如果为元素节点
					// 〖获取根下面的所有子节点〗
					NodeList cycleNodes = element.getChildNodes();
					int length = cycleNodes.getLength();
					for (int i = 0; i < length; i++) { // 遍历
						Node cycleNode = cycleNodes.item(i);
						if (cycleNode.getNodeType() == Node.ELEMENT_NODE // 如果为元素节点			
								&& cycleNode.getNodeName().equalsIgnoreCase(APP)) { // 如果节点名为app
							String icon = null;
							String name = null;
							String description = null;
							String url = null;
							
							NodeList fieldNodes = cycleNode.getChildNodes();
							int fLength = fieldNodes.getLength();
							for (int j = 0; j < fLength; j++) {
								Node fieldNode = fieldNodes.item(j);
								if (fieldNode.getNodeType() == Node.ELEMENT_NODE) {
									if (fieldNode.getNodeName().equalsIgnoreCase(NAME)) { // 名称
										name = getNodeValue(fieldNode);
									} else if (fieldNode.getNodeName().equalsIgnoreCase(DESC)) { // 描述
										description = getNodeValue(fieldNode);
									} else if (fieldNode.getNodeName().equalsIgnoreCase(ICON)) { // 图标
										icon = getNodeValue(fieldNode);
									} else if (fieldNode.getNodeName().equalsIgnoreCase(URL)) { // URL
										url = getNodeValue(fieldNode);
									}
								}
							}
							// The icon text is passed as AppAdData's image argument; missing
							// fields stay null, and one entry is added per <app> element, even an
							// empty one.
							datas.add(new AppAdData(icon, name, description, url));
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		// Null input gives null; a parse failure after the list is created gives an empty list.
		return datas;
	}

	/**
	 * 获取节点的值
	 * @param node 节点
	 * @return
	 */
	private static String getNodeValue(Node node) {
		StringBuffer sb = new StringBuffer();
		NodeList books = node.getChildNodes();
		int length = books.getLength();
		for (int i = 0; i < length; i++) {
			String nodeValue = books.item(i).getNodeValue();
			sb.append(nodeValue);
		}
		// Whitespace handling matches the carousel parser: each whitespace character becomes a
		// space, then the ends are trimmed.
		return sb.toString().replaceAll("\\s", " ").trim(); // 将空白字符替换为空格，并剪切掉首尾空格
	}
	
}
