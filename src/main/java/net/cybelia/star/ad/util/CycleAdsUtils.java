/*
 * Loads carousel ad entries either from a bundled asset XML or from an HTTP address and turns them
 * into CycleAdData lists. Both loaders hand their stream to analyzeXML, which walks the root's
 * direct <ad> children and reads their title, description, image and url sub-elements through
 * getNodeValue. A null result means no stream was obtained; an empty list means the stream was
 * read but held no <ad> entries or failed to parse.
 */
package net.cybelia.star.ad.util;

import android.content.Context;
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

import net.cybelia.star.ad.data.CycleAdData;
import net.cybelia.star.util.LogUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 从网络上或者从本地获取轮播图片
 * 
 */
public class CycleAdsUtils {

	/**
	 * Tag names are compared case-insensitively against element names in analyzeXML.
	 */
	private static final String AD = "ad";
	private static final String IMAGE = "image";
	private static final String TITLE = "title";
	private static final String DESCCRIPTION = "description";
	private static final String URL = "url";

	/**
	 * 〖获取本地默认的轮播图片〗<br/>
	 * <pre>
	 * ① 注意：默认的轮播图片文件，放在assets目录下cycle_ads子目录下
	 * </pre>
	 * @param context 上下文
	 * @return 
	 */
	public static ArrayList<CycleAdData> getDefaultCycleAds(Context context) {
		ArrayList<CycleAdData> cycleAdDatas = null;
		InputStream is = null;
		try {
			// 获取本地默认文件
			String api = "cycle_ads/default_cycle_ads.xml";
			LogUtils.i("TAG", "local cycle ads api:" + api);
			is = context.getAssets().open(api);
			// An IOException from opening the asset skips parsing, so null is returned.
			if (is != null) {
				cycleAdDatas = analyzeXML(is);
			}
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cycleAdDatas;
	}
	
	/**
	 * 〖获取网络中的轮播图片〗<br/>
	 * @param api 网络地址
	 * @return
	 */
	public static ArrayList<CycleAdData> getCycleAds(String api) {
		InputStream is = null;
		ArrayList<CycleAdData> cycleAdDatas;
		if (!TextUtils.isEmpty(api)) { // 如果不为空
			String lowerApi = api.toLowerCase(Locale.CHINESE); // 取api的小写副本用于判断协议头
			if (!lowerApi.startsWith("http://") && !lowerApi.startsWith("https://")) { // 如果不是http://或https://开头
				api = "http://" + api; // 为其添加http开头
			}
			HttpURLConnection conn = null;
			try {
				URL url = new URL(api);
				conn = (HttpURLConnection) url.openConnection();
				// Connect and read each give up after 6000 ms; a timeout surfaces as an
				// IOException caught below and leaves the stream null.
				conn.setConnectTimeout(6 * 1000);
				conn.setReadTimeout(6 * 1000);
				int responseCode = conn.getResponseCode();
				// Any status other than 200 leaves the stream null, so analyzeXML returns null
				// instead of parsing an error page.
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
			// The finally below releases the stream and the connection even if parsing throws.
			try {
				cycleAdDatas = analyzeXML(is);
			} finally {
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
			}
		} else { // 如果写的地址为空
			cycleAdDatas = null;
		}
		return cycleAdDatas;
	}
	
	/**
	 * 解析XML文件，并把文件中内容转换为轮播图片信息
	 * @param is XML输入流
	 */
	public static ArrayList<CycleAdData> analyzeXML(InputStream is) {
		if (is != null) {
			ArrayList<CycleAdData> datas = new ArrayList<CycleAdData>();
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// 禁止解析外部实体
				try {
					// These features turn off external general and parameter entities; a parser
					// that rejects them throws here, and that is ignored so parsing goes on with
					// its defaults.
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder builder = dbf.newDocumentBuilder();
				// A parse failure jumps to the catches before any entry is added, so the method
				// returns an empty list.
				Document document = builder.parse(is);
				Element element = document.getDocumentElement(); // 获取到根节点
				if (element.getNodeType() == Node.ELEMENT_NODE) { // 如果为元素节点
					// 〖获取根下面的所有子节点〗
					NodeList cycleNodes = element.getChildNodes();
					int length = cycleNodes.getLength();
					for (int i = 0; i < length; i++) { // 遍历
						Node cycleNode = cycleNodes.item(i);
						if (cycleNode.getNodeType() == Node.ELEMENT_NODE // 如果为元素节点			
								&& cycleNode.getNodeName().equalsIgnoreCase(AD)) { // 如果节点名为ad
							String image = null;
							String title = null;
							String description = null;
							String url = null;
							
							NodeList fieldNodes = cycleNode.getChildNodes();
							int fLength = fieldNodes.getLength();
							for (int j = 0; j < fLength; j++) {
								Node fieldNode = fieldNodes.item(j);
								if (fieldNode.getNodeType() == Node.ELEMENT_NODE) {
									// Fields missing from an <ad> stay null; unknown child
									// elements are ignored, and a repeated field keeps its last
									// value.
									if (fieldNode.getNodeName().equalsIgnoreCase(TITLE)) { // 标题
										title = getNodeValue(fieldNode);
									} else if (fieldNode.getNodeName().equalsIgnoreCase(DESCCRIPTION)) { // 描述
										description = getNodeValue(fieldNode);
									} else if (fieldNode.getNodeName().equalsIgnoreCase(IMAGE)) { // 图片
										image = getNodeValue(fieldNode);
									} else if (fieldNode.getNodeName().equalsIgnoreCase(URL)) { // URL
										url = getNodeValue(fieldNode);
									}
								}
							}
							// Every <ad> element yields one entry, even one with no recognised
							// fields.
							datas.add(new CycleAdData(image, title, description, url));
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
			return datas;
		}
		return null;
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
		// Each whitespace character becomes one space before trimming, so inner runs are not
		// collapsed: "\n  Title\tOne \n" gives "Title One", while "a\n\nb" gives "a  b".
		return sb.toString().replaceAll("\\s", " ").trim(); // 将空白字符替换为空格，并剪切掉首尾空格
	}
}
